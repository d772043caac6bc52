package com.cylerex.translate.photo.ocr

import android.graphics.Bitmap
import com.cylerex.translate.ocr.datasource.TranslateServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

/** An OCR engine of the server ("free" or "google") for one language. */
class OcrTranslator(val engine: String, val language: String) {
    suspend fun doOcr(bitmap: Bitmap): VisionRecognizeResult = withContext(Dispatchers.IO) {
        val jpeg = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
        VisionRecognizeResult(0, "success", ArrayList(TranslateServer.ocr(jpeg.toByteArray(), language, engine)))
    }
}
