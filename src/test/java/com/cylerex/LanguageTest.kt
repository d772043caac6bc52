/*
 * Checks the source and target language labels on the camera screen of a device in Spanish. Each
 * side is changed through a list picker AlertDialog, through onActivityResult or through the
 * exchange control. The tests compare the label texts with Locale display names and the codes
 * saved in the "prefer_camera" SharedPreferences under key_source_lang and key_target_lang.
 * tearDown switches the static Google OCR flag back off, since it changes how many languages the
 * picker lists in later tests.
 */
package com.cylerex

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.cylerex.translate.camera.CameraFragment
import com.cylerex.translate.photo.ocr.OcrDispatcher
import com.cylerex.translate.photo.utils.freeOcrLanguages
import com.cylerex.translate.photo.utils.nonFreeOcrLanguages
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es")
class LanguageTest {
    @After
    fun tearDown() {
        OcrDispatcher.setGoogleOcrEnable(false)
        Host.tearDown()
    }

    /**
     * Gives null when the key was never saved, so a missing save shows up as a failed comparison.
     */
    private fun saved(key: String) = Host.app.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE).getString(key, null)

    /**
     * The same Locale display name that the labels and picker items are matched against, e.g. "fr"
     * gives the French name in the default locale.
     */
    private fun name(code: String) = Locale.forLanguageTag(code).displayLanguage

    private fun labels(fragment: CameraFragment) =
        fragment.binding.sourceLanguageText.text.toString() to fragment.binding.targetLanguageText.text.toString()

    /** Taps a label (past the click guard) and gives the picker that opens. */
    private fun picker(fragment: CameraFragment, source: Boolean): AlertDialog {
        // Idles past the click guard so that consecutive pickers in one test each open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        (if (source) fragment.binding.sourceLanguageText else fragment.binding.targetLanguageText).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.choose(code: String) {
        // first throws if no item shows that name, so a language missing from the list fails the
        // test instead of choosing a wrong row.
        val position = (0 until listView.count).first { listView.getItemAtPosition(it) == name(code) }
        // No item view is passed; the position is also given as the row id.
        listView.performItemClick(null, position, position.toLong())
        // Runs the main looper so the choice is applied to the label and saved before the test
        // reads them.
        Host.idle()
    }

    private fun AlertDialog.checked() = listView.getItemAtPosition(listView.checkedItemPosition)

    @Test
    fun firstLaunchDefaultsThenThePickerChangesAndSavesEachSide() {
        Host.device()
        val fragment = Host.fragment(Host.open().get())
        // On first launch the source is English and the target is the device's language, and both
        // are saved straight away.
        assertEquals(name("en") to name("es"), labels(fragment))
        assertEquals("en" to "es", saved("key_source_lang") to saved("key_target_lang"))

        picker(fragment, source = true).choose("fr")
        picker(fragment, source = false).choose("de")
        assertEquals(name("fr") to name("de"), labels(fragment))
        assertEquals("fr" to "de", saved("key_source_lang") to saved("key_target_lang"))

        // Result code 0 is RESULT_CANCELED, and the test still expects each languageTag to be
        // saved for its request code.
        fragment.onActivityResult(CameraFragment.REQUEST_CODE_SELECT_SOURCE_LANGUAGE, 0, Intent().putExtra("languageTag", "it"))
        fragment.onActivityResult(CameraFragment.REQUEST_CODE_SELECT_TARGET_LANGUAGE, 0, Intent().putExtra("languageTag", "nl"))
        assertEquals("it" to "nl", saved("key_source_lang") to saved("key_target_lang"))
    }

    @Test
    fun exchangeSwapsLabelsSavedLanguagesAndThePicker() {
        Host.device()
        val fragment = Host.fragment(Host.open().get())
        assertTrue(fragment.binding.exchangeIcon.isEnabled)
        fragment.binding.exchangeClickArea.performClick()
        assertEquals(name("es") to name("en"), labels(fragment))
        assertEquals("es" to "en", saved("key_source_lang") to saved("key_target_lang"))
        // An animation left on the source label shows that the swap is animated.
        assertNotNull(fragment.binding.sourceLanguageText.animation)
        // After the swap the source picker has Spanish checked, so the picker follows the saved
        // languages.
        assertEquals(name("es"), picker(fragment, source = true).checked())
    }

    @Test
    @Config(qualifiers = "sw")
    fun exchangeIsDisabledWhenALanguageIsNotValidOnTheOtherSide() {
        Host.device()
        val fragment = Host.fragment(Host.open().get())
        assertEquals("en" to "sw", saved("key_source_lang") to saved("key_target_lang"))
        assertFalse(fragment.binding.exchangeIcon.isEnabled)
    }

    @Test
    fun thePickerOffersTheNonFreeLanguagesOnlyWithGoogleOcr() {
        Host.device()
        // Without Google OCR the source list holds exactly the free languages; the second count
        // assumes the two lists share no language.
        assertEquals(freeOcrLanguages.size, picker(Host.fragment(Host.open().get()), source = true).listView.count)
        PhotoTranslateController.googleOcrEnable(true)
        assertEquals((freeOcrLanguages + nonFreeOcrLanguages).size, picker(Host.fragment(Host.open().get()), source = true).listView.count)
    }
}
