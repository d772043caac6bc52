/*
 * Covers how the camera screen opens and closes, on a device left in English. Each test opens
 * CameraActivity from a bare host Activity, through PhotoTranslateController or Host.open, and
 * checks the permission request, the low-storage alert, the back routes, finishCameraCollection
 * and the user guide. Host.device sets permission, free storage and the camera for each case.
 * Calling it again partway through a test changes those conditions for the rest of that test.
 */
package com.cylerex

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.camera.CameraFragment
import com.photo.translation.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    @After
    fun tearDown() = Host.tearDown()

    @Test
    fun startCameraCollectionOpensTheCameraWithBothLabels() {
        Host.device()
        // A plain Activity acts as the caller, so its shadow records the intent and request code
        // that the controller starts.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhotoTranslateController.startCameraCollection(host, 7)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(CameraActivity::class.java.name, started.intent.component!!.className)
        // in the caller's task, so that the result comes back when the camera closes
        assertEquals(0, started.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        // Opening is logged under the tag DataAnalysis with a message starting PT_enter.
        assertTrue(ShadowLog.getLogsForTag("DataAnalysis").any { it.msg.startsWith("PT_enter") })

        // The activity is built from the exact intent that was recorded, as the system would
        // deliver it.
        val activity = Robolectric.buildActivity(CameraActivity::class.java, started.intent).setup().get()
        val binding = Host.fragment(activity).binding
        // a device in English: English is the target, so the source is Estonian
        assertEquals("Estonian", binding.sourceLanguageText.text.toString())
        assertEquals("English", binding.targetLanguageText.text.toString())
        assertEquals(View.VISIBLE, binding.captureButton.visibility)
        assertEquals(R.id.camera_layout, binding.containerLayout.id)
    }

    @Test
    fun withoutPermissionItIsAskedAndAGrantShowsTheScreenAndARefusalCloses() {
        Host.device(permission = false)
        val granted = Host.open().get()
        // The camera permission is requested with request code 100, and no CameraFragment is added
        // until it is granted.
        assertEquals(100, shadowOf(granted).lastRequestedPermission.requestCode)
        assertEquals(null, granted.supportFragmentManager.findFragmentById(R.id.container))
        // Grants CAMERA again before the result is delivered, so the permission is held as well as
        // reported granted.
        Host.device()
        granted.onRequestPermissionsResult(100, arrayOf(android.Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(Host.fragment(granted).isAdded)

        // Revoked so that the next screen asks again and can be refused.
        shadowOf(Host.app).denyPermissions(android.Manifest.permission.CAMERA)
        val refused = Host.open().get()
        refused.onRequestPermissionsResult(100, arrayOf(android.Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(refused.isFinishing)
    }

    @Test
    fun lowStorageShowsAnAlertThatCannotBeCancelledAndWhoseButtonCloses() {
        // Five free blocks on the data directory fall below what the screen accepts, while the
        // default of 100000 is enough.
        Host.device(freeBlocks = 5)
        val activity = Host.open().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The alert cannot be cancelled, so only its positive button dismisses it, and that closes
        // the activity.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun finishCameraCollectionClosesTheOpenScreen() {
        Host.device()
        val activity = Host.open().get()
        // The controller closes the open screen with no reference to the activity passed in.
        PhotoTranslateController.finishCameraCollection()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backIconAndSystemBackCloseTheCamera() {
        Host.device()
        val byIcon = Host.open().get()
        Host.fragment(byIcon).binding.backIcon.performClick()
        assertTrue(byIcon.isFinishing)
        val byBack = Host.open().get()
        byBack.onBackPressedDispatcher.onBackPressed()
        assertTrue(byBack.isFinishing)
    }

    @Test
    fun infoShowsTheUserGuideWhoseDismissalResets() {
        Host.device()
        val fragment = Host.fragment(Host.open().get())
        // A gallery-failure state is set first, so the return to STATE_CAMERA after dismissal
        // shows a real reset.
        fragment.currentStatus = CameraFragment.STATE_RESULT_FROM_GALLERY_FAIL
        fragment.binding.infoIcon.performClick()
        Host.idle()
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        guide.dismiss()
        // Waits with idleUntil because the reset may come from a callback posted after the
        // dismissal.
        Host.idleUntil { fragment.currentStatus == CameraFragment.STATE_CAMERA }
    }
}
