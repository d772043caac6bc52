package com.cylerex

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.camera.CameraFragment
import com.photo.translation.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import stubs.StandInCamera
import stubs.StandInServer
import java.io.File

/** The host app's and the device's part in the tests: permission, storage, camera, server. */
object Host {
    const val KEY = "test-key"
    const val SECRET = "test-secret"

    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A name that is not on the test classpath fails here with a NullPointerException.
     */
    fun image(name: String) = File(Host::class.java.classLoader!!.getResource(name).toURI())

    fun device(freeBlocks: Int = 100_000, permission: Boolean = true) {
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // freeBlocks is used as the total, free and available count. ScreenTest's 5 is low enough
        // for the storage alert; the default is not.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), freeBlocks, freeBlocks, freeBlocks)
        // sees() also sets available back to true and captureFails back to false, so each device()
        // call starts with a working camera.
        StandInCamera.sees(image("sign.png"))
        // These must match the pair that server() starts with. Tests change one of them afterwards
        // to get the server's rejections.
        PhotoTranslateController.serverAppKey = KEY
        PhotoTranslateController.serverAppSecret = SECRET
    }

    fun server() = StandInServer(KEY, SECRET).start()

    private var network: NetworkInfo? = null

    @Suppress("DEPRECATION")
    fun online(on: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The active network is saved only on going offline. Calling online(true) without an
        // earlier online(false) therefore leaves the device offline.
        if (!on) network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(if (on) network else null)
    }

    /** A content Uri that serves the image, as a gallery or the MediaStore does. */
    fun serve(uri: Uri, name: String = "sign.png") = uri.also {
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { image(name).inputStream() }
    }

    /** The camera screen as the host app opens it; the intent that it sent is changed by edit. */
    fun open(
        start: (Activity) -> Unit = { PhotoTranslateController.startCameraCollection(it) },
        edit: Intent.() -> Unit = {}
    ): ActivityController<CameraActivity> {
        // A plain activity plays the host app. The camera screen is built from the intent that it
        // actually started, so that intent's flags and extras are tested.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        // start must start an activity, or nextStartedActivity is null.
        return Robolectric.buildActivity(CameraActivity::class.java, shadowOf(host).nextStartedActivity.apply(edit)).setup()
            .also { idle() }
    }

    fun fragment(activity: CameraActivity) = activity.supportFragmentManager.findFragmentById(R.id.container) as CameraFragment

    /** The recognised text and the translation that the result sheet shows, once it shows. */
    fun sheet(activity: CameraActivity): Pair<String, String> {
        idleUntil { activity.supportFragmentManager.findFragmentByTag("result")?.view != null }
        val view = activity.supportFragmentManager.findFragmentByTag("result")!!.requireView()
        return view.findViewById<TextView>(R.id.tv_source_text).text.toString() to
            view.findViewById<TextView>(R.id.tv_target_text).text.toString()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (Glide and the server work on other threads). */
    fun idleUntil(condition: () -> Boolean) {
        // Wall-clock time, not looper time: the sleep lets the other threads move on between
        // idles.
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            idle()
        }
    }

    fun tearDown() = Glide.tearDown()
}
