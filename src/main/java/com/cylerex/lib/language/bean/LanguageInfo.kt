package com.cylerex.lib.language.bean

data class LanguageInfo(val code: String, val name: String)
