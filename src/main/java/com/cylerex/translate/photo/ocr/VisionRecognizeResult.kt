package com.cylerex.translate.photo.ocr

/** An OCR answer: code 0 and the recognised lines, or an error code and its message. */
class VisionRecognizeResult(val code: Int, val msg: String, val list: ArrayList<String>) {
    var success = code == 0
    var throws: Throwable? = null
}
