package viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.datasource.TransResponse
import com.cylerex.translate.ocr.datasource.TransResult
import com.cylerex.translate.ocr.datasource.TranslateServer
import com.cylerex.translate.photo.ocr.OcrDispatcher
import com.cylerex.translate.photo.ocr.exception.NoContentException
import com.photo.translation.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import state.CaptureState
import util.AppUtils
import java.io.IOException

/** The language codes of the camera screen, and the translation of a picture. */
class TranslateViewModel(application: Application) : AndroidViewModel(application) {
    private val source = MutableLiveData<String>()
    private val target = MutableLiveData<String>()
    private var resultObserver: Observer<Result<CompleteResult>>? = null

    fun sourceLabel(): MutableLiveData<String> = source

    fun targetLabel(): MutableLiveData<String> = target

    fun getSourceData(state: CaptureState): MutableLiveData<String> = source

    fun getTargetData(state: CaptureState): MutableLiveData<String> = target

    /** Keeps the observer for a result that translate cannot return. */
    fun observeTranslateResult(observer: Observer<Result<CompleteResult>>) {
        resultObserver = observer
    }

    /**
     * OCR of the picture turned by rotation, then translation of its lines. Without network it
     * returns null and hands the failure to the kept observer, once.
     */
    fun translate(bitmap: Bitmap, source: String, target: String, rotation: Int): LiveData<Result<CompleteResult>>? {
        val observer = resultObserver
        resultObserver = null
        val app = getApplication<Application>()
        if (!AppUtils.isNetworkConnected(app)) {
            observer?.onChanged(Result.failure(IOException(app.getString(R.string.network_unavailable))))
            return null
        }
        val result = MutableLiveData<Result<CompleteResult>>()
        viewModelScope.launch {
            result.value = runCatching { recognise(bitmap, source, target, rotation) }
        }
        return result
    }

    private suspend fun recognise(bitmap: Bitmap, source: String, target: String, rotation: Int): CompleteResult {
        val app = getApplication<Application>()
        val upright = if (rotation % 360 == 0) bitmap else Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(rotation.toFloat()) }, true
        )
        val lines = OcrDispatcher.dispatchOcrTranslator(source).doOcr(upright).list
        if (lines.isEmpty()) throw NoContentException(app.getString(R.string.no_text_found))
        val texts = withContext(Dispatchers.IO) { TranslateServer.translate(lines, source, target) }
        val fail = app.getString(R.string.translate_fail)
        return CompleteResult(lines, TransResponse(TransResult(texts.map { it ?: fail })))
    }
}
