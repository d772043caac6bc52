/*
 * Drives the camera screen's capture button under Robolectric, with StandInCamera shadowing
 * android.hardware.Camera and YuvImage, and a StandInServer answering the app's requests. Each
 * test calls Host.device to grant the camera permission, set free storage and point the camera at
 * sign.png, then opens CameraActivity through Host.open and takes the CameraFragment from its
 * container. captured() is the shared path: tap capture, wait for the result sheet, then check its
 * two texts and that currentStatus reached STATE_RESULT_FROM_CAMERA_SUCCESS. tearDown stops the
 * server, switches the static analyzer-compat flag back off and tears down Glide, so no state
 * carries into the next test.
 */
package com.cylerex

import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.camera.CameraFragment
import com.photo.translation.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandInCamera
import java.time.Duration

/** The capture button with the stand-in camera, on a device in Spanish. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es", shadows = [StandInCamera::class, StandInCamera.Frames::class])
class CameraTest {
    /**
     * JUnit 4 builds a new CameraTest for each test method, so each test gets its own server,
     * built with the key and secret that Host.device installs.
     */
    private val server = Host.server()

    @After
    fun tearDown() {
        server.stop()
        // The compat flag is static on PhotoTranslateController, so without this reset later tests
        // would keep running in the mode that compatCaptureTakesAPreviewFrame turns on.
        PhotoTranslateController.setAnalyzerCompat(false)
        Host.tearDown()
    }

    /** Waits past the camera's start and the click guard, then taps the capture button. */
    private fun capture(fragment: CameraFragment) {
        // idleFor advances the paused main looper's clock by 600 ms without the test really
        // sleeping, which moves time past the camera's start and the click guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        fragment.binding.captureButton.performClick()
    }

    /**
     * Host.sheet waits, for up to 60 s, until the "result" fragment has a view, so the assertions
     * run only after the server has answered; sign.png gives "The cat is black", which is
     * translated into Spanish for this es device.
     */
    private fun captured(): Pair<CameraActivity, CameraFragment> {
        val activity = Host.open().get()
        val fragment = Host.fragment(activity)
        capture(fragment)
        assertEquals("The cat is black" to "El gato es negro", Host.sheet(activity))
        assertEquals(CameraFragment.STATE_RESULT_FROM_CAMERA_SUCCESS, fragment.currentStatus)
        return activity to fragment
    }

    /**
     * Null when no fragment with the tag "result" exists; a dismissed sheet can still be found but
     * no longer added, which is why the check after onStatusChange accepts both.
     */
    private fun sheet(activity: CameraActivity) = activity.supportFragmentManager.findFragmentByTag("result") as DialogFragment?

    @Test
    fun captureGivesTheResultSheetAndNeedsNetwork() {
        Host.device()
        val fragment = captured().second
        // After a success the network goes off and the status is forced back to STATE_CAMERA, so
        // the second tap is handled as a capture and not as a way back from the result.
        Host.online(false)
        fragment.currentStatus = CameraFragment.STATE_CAMERA
        capture(fragment)
        assertEquals(fragment.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
        // Restores the NetworkInfo that Host.online(false) saved, so the shadow
        // ConnectivityManager reports a connection again.
        Host.online(true)
    }

    @Test
    fun compatCaptureTakesAPreviewFrame() {
        Host.device()
        // With compat on, the frame comes through setOneShotPreviewCallback: sign.png is turned
        // into NV21 and Frames turns it back into JPEG, so the same texts show that OCR still
        // reads the image after that lossy round trip.
        PhotoTranslateController.setAnalyzerCompat(true)
        captured()
    }

    @Test
    fun firstCameraFailureShowsTheGuideOnceThenToasts() {
        Host.device()
        // The server rejects the signature, and its message "Bad signature" is what the second
        // failure must toast.
        PhotoTranslateController.serverAppSecret = "wrong"
        val fragment = Host.fragment(Host.open().get())
        capture(fragment)
        // idleUntil keeps running the looper because the server's reply arrives on another thread.
        Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        // The second capture is tapped only once the fragment is back in STATE_CAMERA after the
        // guide is dismissed.
        Host.idleUntil { fragment.currentStatus == CameraFragment.STATE_CAMERA }
        capture(fragment)
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "Bad signature" }
        // The latest dialog is still the dismissed guide; if a new dialog had opened it would be
        // the latest one and showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun fromAResultTheButtonBackAndStatusOneReturnToTheCamera() {
        Host.device()
        val (activity, fragment) = captured()
        // Three ways back from a result: a second tap on capture, the back icon and system back.
        val returns = listOf<() -> Unit>(
            { capture(fragment) },
            { fragment.binding.backIcon.performClick() },
            { activity.onBackPressedDispatcher.onBackPressed() },
        )
        for (back in returns) {
            // Each route leaves STATE_CAMERA, so the result state is forced again before the next
            // one, and the guard time is idled because the routes run back to back.
            fragment.currentStatus = CameraFragment.STATE_RESULT_FROM_CAMERA_SUCCESS
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            back()
            assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
            // Going back from a result keeps the activity open, unlike
            // backIconAndSystemBackCloseTheCamera in ScreenTest, where the same back icon and
            // system back close it.
            assertFalse(activity.isFinishing)
        }
        fragment.currentStatus = CameraFragment.STATE_RESULT_FROM_CAMERA_SUCCESS
        // onStatusChange(1) is called directly; it must take down the sheet and return to
        // STATE_CAMERA.
        fragment.onStatusChange(1)
        Host.idle()
        assertTrue(sheet(activity) == null || !sheet(activity)!!.isAdded)
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
    }

    @Test
    fun aCameraThatCannotOpenOrCaptureShowsCameraUnavailableWhoseOkCloses() {
        // opens=false makes Camera.open throw; opens=true lets the camera open but makes
        // takePicture throw. Both cases must end in the same camera_unavailable alert.
        for (opens in listOf(false, true)) {
            Host.device()
            // The flags are set after Host.device, because StandInCamera.sees resets available to
            // true and captureFails to false.
            StandInCamera.available = opens
            StandInCamera.captureFails = true
            val activity = Host.open().get()
            capture(Host.fragment(activity))
            val alert = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(activity.getString(R.string.camera_unavailable), alert.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Host.idle()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun overlayHidesWhilePressedAndTheKeyboardResizesTheSheet() {
        Host.device()
        val (activity, fragment) = captured()
        // Pressing the overlay hides it and releasing it shows it again.
        val overlay = fragment.binding.overlayImage
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN))
        assertEquals(View.GONE, overlay.visibility)
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP))
        assertEquals(View.VISIBLE, overlay.visibility)

        val window = sheet(activity)!!.dialog!!.window!!
        // The window is shrunk to 1x1 between the two keyboard heights, so a height other than 1
        // proves that the 500 px inset resized it again.
        keyboard(fragment, 300)
        window.setLayout(1, 1)
        keyboard(fragment, 500)
        assertNotEquals(1, window.attributes.height)
    }

    /**
     * Builds insets with only an IME inset, at the bottom and marked visible, and sends them to
     * containerLayout as the system does when the keyboard opens.
     */
    private fun keyboard(fragment: CameraFragment, height: Int) = fragment.binding.containerLayout.dispatchApplyWindowInsets(
        WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, height))
            .setVisible(WindowInsetsCompat.Type.ime(), true).build().toWindowInsets()
    )

    /**
     * A one-pointer finger event whose coordinates are left at their defaults, with no buttons or
     * meta state and a precision of 1 on both axes.
     */
    private fun touch(action: Int): MotionEvent {
        val pointer = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_FINGER }
        val now = SystemClock.uptimeMillis()
        return MotionEvent.obtain(now, now, action, 1, arrayOf(pointer), arrayOf(MotionEvent.PointerCoords()), 0, 0, 1f, 1f, 0, 0, 0, 0)
    }
}
