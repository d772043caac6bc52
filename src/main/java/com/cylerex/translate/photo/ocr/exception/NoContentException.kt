package com.cylerex.translate.photo.ocr.exception

/** Nothing was recognised in the picture. */
class NoContentException(message: String) : Exception(message)
