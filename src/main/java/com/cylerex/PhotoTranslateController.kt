/*
 * Gives callers one static entry point to the photo-translation camera and to OCR alone. Camera
 * starts and screenshot handoffs are passed to CameraActivity's launcher. OCR settings and
 * recognition go through OcrDispatcher. The camera is closed through the static
 * CameraActivity.instance. The key, secret and analyzer flag are plain mutable fields that callers
 * set.
 */
package com.cylerex

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.Keep
import com.cylerex.datareport.report.DataAnalysisHelper
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.photo.ocr.OcrDispatcher
import com.cylerex.translate.photo.ocr.VisionRecognizeResult
import kotlinx.coroutines.runBlocking
import util.EventReporter
import java.util.Locale

@Keep
object PhotoTranslateController {
    var serverAppKey: String? = null
    var serverAppSecret: String? = null
    var mAnalyzerCompat = false

    const val SCREENSHOT_PATH = "screenshot_path"
    const val SCREENSHOT_ID = "screenshot_id"

    /**
     * Runs the first time the object is accessed, so analytics debug is switched off before any
     * method here runs.
     */
    init {
        DataAnalysisHelper.setDebug(false)
    }

    @JvmStatic
    fun googleOcrEnable(enable: Boolean) {
        OcrDispatcher.setGoogleOcrEnable(enable)
    }

    @JvmStatic
    fun setAnalyzerCompat(analyzerCompat: Boolean) {
        mAnalyzerCompat = analyzerCompat
    }

    /**
     * 打开相机
     * @param context  在哪个activity内，需要传入其activity
     * @param requestCode 打开相机需要使用startActivityForResult方法，
     */
    @JvmStatic
    @JvmOverloads
    fun startCameraCollection(context: Activity, requestCode: Int = 0) {
        CameraActivity.startCameraCollection(context, requestCode)
        EventReporter.report(context, "PT_enter")
    }

    /**
     * 打开相机
     * @param context  在哪个activity内，需要传入其activity
     * @param screenShotPath 图片路径
     * @param id 图片id 【路径和id二选一】
     */
    @JvmStatic
    fun startTranslateFromUri(context: Context, screenShotPath: String, id: Long) {
        CameraActivity.startFromScreenshot(context, screenShotPath, id)
    }


    @JvmStatic
    fun doOcrOnly(bitmap: Bitmap): VisionRecognizeResult {
        // The OCR engine is always requested for English, whatever the device locale is.
        val ocrTranslator = OcrDispatcher.dispatchOcrTranslator(language = Locale.ENGLISH.language)
        // runBlocking holds the calling thread until doOcr returns, so callers get the result
        // synchronously.
        return runBlocking {
            try {
                ocrTranslator.doOcr(bitmap)
            } catch (e: Exception) {
                // Any exception becomes a result with code 404, message "failure" and an empty
                // list, with success false and the exception in throws, so callers check success
                // instead of catching.
                val result = VisionRecognizeResult(404, "failure", arrayListOf())
                result.success = false
                result.throws = e
                result
            }
        }
    }

    /**
     * Acts only while a camera activity is registered. Clearing instance at once makes a repeat
     * call do nothing, even before onDestroy runs.
     */
    fun finishCameraCollection() {
        val activity = CameraActivity.instance
        if (activity != null) {
            activity.finish()
            CameraActivity.instance = null
        }
    }
}
