package com.cylerex.translate.ocr.datasource

/** The recognised lines of a picture and their translation. */
class CompleteResult(val lines: List<String>, val transResponse: TransResponse?)

class TransResponse(val result: TransResult?)

/** One translated text for each recognised line, in order. */
class TransResult(val texts: List<String>?)
