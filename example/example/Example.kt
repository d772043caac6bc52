// The README's example: it does what a host app does (starts the stand-in server, sets the server
// credentials and calls PhotoTranslateController from its own Activity) and what the device gives
// (camera permission, free storage, a Spanish locale, the camera stand-in, the MediaStore image).
// Robolectric runs the camera screen from the intent that the host sent; taps are the user's part.
// It prints what the screen shows and writes it to target/example.png.
package example

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cylerex.PhotoTranslateController
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.camera.CameraFragment
import com.photo.translation.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import stubs.StandInCamera
import stubs.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es", shadows = [StandInCamera::class, StandInCamera.Frames::class])
class Example {
    @Test
    fun run() {
        val server = StandInServer("example-key", "example-secret").start()
        PhotoTranslateController.serverAppKey = "example-key"
        PhotoTranslateController.serverAppSecret = "example-secret"

        val app = RuntimeEnvironment.getApplication()
        val image = System.getProperty("image")?.let { File(it).absoluteFile }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        StandInCamera.sees(image ?: File("src/test/resources/sign.png"))

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (image == null) {
            PhotoTranslateController.startCameraCollection(host)
        } else {
            val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { image.inputStream() }
            PhotoTranslateController.startTranslateFromUri(host, image.path, 1)
        }
        val activity = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as CameraFragment
        val end = System.currentTimeMillis() + 60_000
        do {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = activity.supportFragmentManager.findFragmentByTag("result") as DialogFragment?
        } while (image != null && sheet?.view == null && ShadowToast.getTextOfLatestToast() == null &&
            fragment.binding.failToastLayout.visibility != View.VISIBLE && System.currentTimeMillis() < end)

        val sheet = activity.supportFragmentManager.findFragmentByTag("result") as DialogFragment?
        println("Languages: ${fragment.binding.sourceLanguageText.text} -> ${fragment.binding.targetLanguageText.text}")
        sheet?.view?.let {
            println("Recognised: ${it.findViewById<TextView>(R.id.tv_source_text).text}")
            println("Translation: ${it.findViewById<TextView>(R.id.tv_target_text).text}")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        if (fragment.binding.failToastLayout.visibility == View.VISIBLE) println("Message: ${fragment.binding.failToastText.text}")

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        sheet?.dialog?.window?.decorView?.let {
            canvas.translate(0f, (screen.height - it.height).toFloat())
            it.draw(canvas)
        }
        File("target/example.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/example.png")
        activity.finish()
        server.stop()
    }
}
