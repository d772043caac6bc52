package com.cylerex.translate.photo.ocr

import com.cylerex.translate.photo.utils.nonFreeOcrLanguages

/** Chooses the OCR engine for a language: Google only when enabled and the language needs it. */
object OcrDispatcher {
    @JvmField
    var googleOcrEnable = false

    @JvmStatic
    fun setGoogleOcrEnable(enable: Boolean) {
        googleOcrEnable = enable
    }

    @JvmStatic
    fun dispatchOcrTranslator(language: String): OcrTranslator =
        OcrTranslator(if (googleOcrEnable && language in nonFreeOcrLanguages) "google" else "free", language)
}
