package camerasource

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.cylerex.PhotoTranslateController
import com.cylerex.translate.camera.view.CameraView
import java.io.ByteArrayOutputStream

/**
 * The back camera (android.hardware.Camera) shown on a CameraView. start() opens it and starts the
 * preview, and throws when the camera cannot be opened; takePicture() hands a JPEG to the listener.
 * With PhotoTranslateController.mAnalyzerCompat the picture is the next preview frame.
 */
@Suppress("DEPRECATION")
class CameraSource : SurfaceHolder.Callback {
    private lateinit var context: Context
    private lateinit var view: CameraView
    private lateinit var listener: CameraListener
    private var camera: Camera? = null
    private var previewing = false

    fun initialize(context: Context, view: CameraView, listener: CameraListener) {
        this.context = context
        this.view = view
        this.listener = listener
        view.holder.addCallback(this)
    }

    fun bindLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) release()
        })
    }

    fun start() {
        val camera = camera ?: (Camera.open() ?: throw RuntimeException("No back camera")).also { camera = it }
        camera.setDisplayOrientation(rotation())
        camera.setPreviewDisplay(view.holder)
        setPaused(false)
    }

    /** true stops the preview; false (re)starts it and reports status 1. */
    fun setPaused(paused: Boolean) {
        val camera = camera ?: return
        if (paused && previewing) {
            camera.stopPreview()
            previewing = false
        } else if (!paused && !previewing) {
            camera.startPreview()
            previewing = true
            listener.onStatusChange(1)
        }
    }

    /** Stops the preview and frees the camera for other apps; start() opens it again. */
    fun stop() {
        setPaused(true)
        camera?.release()
        camera = null
    }

    fun release() {
        stop()
    }

    fun takePicture() {
        val camera = camera
        try {
            if (camera == null) throw IllegalStateException("The camera is not open")
            val rotation = rotation()
            if (PhotoTranslateController.mAnalyzerCompat) {
                camera.setOneShotPreviewCallback { data, cam ->
                    val size = cam.parameters.previewSize
                    val jpeg = ByteArrayOutputStream()
                    YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                        .compressToJpeg(Rect(0, 0, size.width, size.height), 90, jpeg)
                    listener.onPicturetaked(jpeg.toByteArray(), rotation)
                }
            } else {
                camera.takePicture(null, null) { data, _ ->
                    // The preview stops with the capture.
                    previewing = false
                    listener.onPicturetaked(data, rotation)
                }
            }
        } catch (e: RuntimeException) {
            listener.onPicturetakeFail(e)
        }
    }

    /** The back camera's sensor orientation less the display's rotation. */
    private fun rotation(): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(0, info)
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val degrees = when (display.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return (info.orientation - degrees + 360) % 360
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
