package util

data class LanguageItem(val code: String, val name: String, val type: Int)
