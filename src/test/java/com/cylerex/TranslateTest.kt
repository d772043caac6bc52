/*
 * Exercises translation from images that do not come from a live capture: a MediaStore screenshot,
 * a shared image and a gallery pick, as well as PhotoTranslateController.doOcrOnly and
 * OcrDispatcher's choice of engine. Host.serve registers test resources with the shadow
 * ContentResolver, and a StandInServer, built for each test, checks the key and secret that
 * Host.device installs. On this Spanish device sign.png comes back as "The cat is black" and "El
 * gato es negro". Failures show up as toasts, as text in the fragment's fail toast layout, or as
 * currentStatus going back to STATE_CAMERA.
 */
package com.cylerex

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.DialogFragment
import com.cylerex.translate.camera.CameraFragment
import com.cylerex.translate.photo.ocr.OcrDispatcher
import com.photo.translation.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Translation through the stand-in server, on a device in Spanish (English -> Spanish). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es")
class TranslateTest {
    /**
     * A fresh server for each test instance, stopped in tearDown.
     */
    private val server = Host.server()

    @After
    fun tearDown() {
        server.stop()
        // The Google OCR flag is static, so it is reset here after googleOcrEnable(true) in a
        // test.
        OcrDispatcher.setGoogleOcrEnable(false)
        Host.tearDown()
    }

    private fun gallery(name: String = "sign.png"): Uri = Host.serve(Uri.parse("content://gallery/$name"), name)

    @Test
    fun screenshotByMediaStoreIdIsTranslatedAndItsResetCloses() {
        Host.device()
        // Only the Uri built from MediaStore id 42 is registered, the same id that is passed to
        // startTranslateFromUri with the path.
        Host.serve(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42))
        val activity = Host.open({ PhotoTranslateController.startTranslateFromUri(it, "/sdcard/shot.png", 42) }).get()
        assertEquals("The cat is black" to "El gato es negro", Host.sheet(activity))
        (activity.supportFragmentManager.findFragmentByTag("result") as DialogFragment).dismiss()
        Host.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun doOcrOnlyGivesTheLinesOrTheFailureResult() {
        Host.device()
        val bitmap = BitmapFactory.decodeFile(Host.image("sign.png").path)
        // doOcrOnly is called directly and gives the recognised lines in list.
        assertEquals(listOf("The cat is black"), PhotoTranslateController.doOcrOnly(bitmap).list)
        // An unknown key makes the server answer 404, and its message is carried in throws.
        PhotoTranslateController.serverAppKey = "unknown"
        val failure = PhotoTranslateController.doOcrOnly(bitmap)
        assertEquals(404, failure.code)
        assertFalse(failure.success)
        assertEquals("Unknown app key", failure.throws!!.message)
    }

    @Test
    fun googleEngineOnlyWhenEnabledAndTheLanguageNeedsIt() {
        // This test needs no device setup: with Google OCR off even zh uses the free engine, and
        // with it on only zh moves to google while en stays free.
        assertEquals("free", OcrDispatcher.dispatchOcrTranslator("zh").engine)
        PhotoTranslateController.googleOcrEnable(true)
        assertEquals("google", OcrDispatcher.dispatchOcrTranslator("zh").engine)
        assertEquals("free", OcrDispatcher.dispatchOcrTranslator("en").engine)
    }

    @Test
    fun aWrongSecretEndsInTheServersMessage() {
        Host.device()
        PhotoTranslateController.serverAppSecret = "wrong"
        val fragment = Host.fragment(Host.open().get())
        // Sets the image directly, without going through the picker.
        fragment.setImageFromGallery(gallery())
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "Bad signature" }
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
    }

    @Test
    fun textThatCannotBeTranslatedGivesOnlyAToast() {
        Host.device()
        val activity = Host.open().get()
        val fragment = Host.fragment(activity)
        // The server can read nonsense.png but cannot translate it, so the sheet never appears and
        // the result fragment is never added.
        fragment.setImageFromGallery(gallery("nonsense.png"))
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.camera_translate_failed) }
        assertNull(activity.supportFragmentManager.findFragmentByTag("result"))
    }

    @Test
    fun aSharedImageIsTranslatedAndDismissingTheSheetReturnsToTheCamera() {
        Host.device()
        // edit turns the intent into an ACTION_SEND that carries the served gallery Uri in
        // EXTRA_STREAM.
        val activity = Host.open(edit = { setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, gallery()) }).get()
        assertEquals("The cat is black" to "El gato es negro", Host.sheet(activity))
        val fragment = Host.fragment(activity)
        (activity.supportFragmentManager.findFragmentByTag("result") as DialogFragment).dismiss()
        Host.idle()
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
        // INVISIBLE, not GONE: the preview image keeps its place in the layout.
        assertEquals(View.INVISIBLE, fragment.binding.previewImage.visibility)
    }

    @Test
    fun galleryPickNeedsNetworkAndAGalleryAppThenTranslatesThePick() {
        Host.device()
        val activity = Host.open().get()
        val fragment = Host.fragment(activity)
        // infoIcon serves only as the View that onRecordClick takes.
        val v = fragment.binding.infoIcon
        Host.online(false)
        fragment.onRecordClick(v)
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast())

        Host.online(true)
        // A second of looper time passes each click guard between the clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // checkActivities(true) makes starting an activity fail when nothing resolves the pick
        // intent, which leads to gallery_not_found in the fail toast layout.
        shadowOf(Host.app).checkActivities(true)
        fragment.onRecordClick(v)
        assertEquals(View.VISIBLE, fragment.binding.failToastLayout.visibility)
        assertEquals(activity.getString(R.string.gallery_not_found), fragment.binding.failToastText.text)

        // With the check off, the pick intent is only recorded, and its result can then be
        // delivered with receiveResult.
        shadowOf(Host.app).checkActivities(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        fragment.onRecordClick(v)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(gallery()))
        assertEquals("The cat is black" to "El gato es negro", Host.sheet(activity))
    }

    @Test
    fun anImageThatCannotLoadShowsLoadImageFailThenResets() {
        Host.device()
        val activity = Host.open().get()
        val fragment = Host.fragment(activity)
        // No resource is registered for this Uri, so the image cannot load.
        fragment.setImageFromGallery(Uri.parse("content://gallery/missing.png"))
        Host.idleUntil { fragment.binding.failToastLayout.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.load_image_fail), fragment.binding.failToastText.text)
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
        // Two seconds on, the fail toast layout has hidden itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, fragment.binding.failToastLayout.visibility)
    }
}
