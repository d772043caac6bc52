package state

import android.graphics.Bitmap
import util.LanguageItem

/** A mode of the camera screen: what it observes, how it translates and how it resets. */
interface CaptureState {
    fun setObservers(active: Boolean)

    fun getType()

    fun translate(bitmap: Bitmap, sourceLanguage: String, targetLanguage: String, rotation: Int)

    fun reset()

    fun updateLanguages(sourceLocale: LanguageItem, targetLocale: LanguageItem)

    fun updateLanguageCodes(sourceCode: String? = null, targetCode: String? = null)
}
