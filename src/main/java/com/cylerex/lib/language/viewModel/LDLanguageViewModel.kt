package com.cylerex.lib.language.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cylerex.lib.language.bean.LanguageInfo

/** The languages that the picker offers, the labels shown and the languages chosen. */
class LDLanguageViewModel(application: Application) : AndroidViewModel(application) {
    var languageList: List<LanguageInfo> = emptyList()
        private set
    val sourceLang = MutableLiveData<String>()
    val targetLang = MutableLiveData<String>()
    private val source = MutableLiveData<LanguageInfo?>()
    private val target = MutableLiveData<LanguageInfo?>()
    val sourceLanguageLiveData: LiveData<LanguageInfo?> = source
    val targetLanguageLiveData: LiveData<LanguageInfo?> = target

    fun initLanguageList(list: List<LanguageInfo>) {
        languageList = list
    }

    fun updateSourceLanguage(info: LanguageInfo) {
        sourceLang.value = info.name
        source.value = info
    }

    fun updateTargetLanguage(info: LanguageInfo) {
        targetLang.value = info.name
        target.value = info
    }
}
