package com.cylerex.translate.photo.utils

/** Languages that the free OCR engine reads. */
val freeOcrLanguages = listOf("en", "es", "fr", "de", "it", "pt", "nl", "et", "id", "tr")

/** Languages that only the Google OCR engine reads. */
val nonFreeOcrLanguages = listOf("zh", "ja", "ko", "ar", "hi", "ru")

/** Every language accepted as a source language. */
val ENG_SEQUENCE = freeOcrLanguages + nonFreeOcrLanguages
