/*
 * Hosts the camera screen in a CameraFragment inside R.id.container. It checks runtime permissions
 * first. If they are granted it builds the fragment, otherwise it requests them with code 100 and
 * builds it in the result callback. It also warns on low disk, reports analytics by intent action,
 * and hands any screenshot from the launch intent to the fragment. A static instance, set in
 * onCreate and cleared in onDestroy, lets PhotoTranslateController close it.
 */
package com.cylerex.translate.activity

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.photo.translation.R
import com.cylerex.PhotoTranslateController.SCREENSHOT_ID
import com.cylerex.PhotoTranslateController.SCREENSHOT_PATH
import com.cylerex.lib.language.util.FoldUtils
import com.cylerex.translate.camera.CameraFragment
import dialog.DiskAlertDialogFragment
import permission.Permissions
import util.DeviceInfo
import util.EventReporter
import java.io.File
import java.util.Locale

/**
 * FinishListener lets the low-disk dialog close this activity through finishActivity.
 */
class CameraActivity : AppCompatActivity(), DiskAlertDialogFragment.FinishListener {

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // Set before any early return, so finishCameraCollection can close even an activity stuck
        // on the disk dialog or permission request.
        instance = this
        Log.d("Camera", "onCreate")
        if (DeviceInfo.useDefaultTheme()) {
            setTheme(R.style.Camera)
        } else {
            setTheme(R.style.CameraXOs)
        }
        // Devices FoldUtils treats as tablets follow the user's rotation, and all others are
        // locked to portrait.
        if (FoldUtils.isTabletType(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        //权限判断
        if (Permissions.required.all {
                ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
            }) {
            setContentView(R.layout.activity_camerax)
            // On recreation the fragment manager restores the existing fragment, and it is kept
            // rather than replaced.
            if (null == state) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, CameraFragment())
                    .commitNow()
            }
            // The screenshot is passed on once started: findFragmentById must return the camera
            // fragment, and its view, made after onCreate, must exist.
            lifecycleScope.launchWhenStarted { handleScreenshotIntent() }
            //检测内存
            val availableSpaceKb = DeviceInfo.availableSpaceKb()
            // 1024 * 30 = 30720 KB, about 30 MB. Below that a non-cancelable dialog appears and
            // onCreate returns, which skips the analytics below. The screenshot handler launched
            // above still runs.
            if (availableSpaceKb < 1024 * 30) {
                val dialog = DiskAlertDialogFragment()
                dialog.isCancelable = false
                dialog.show(supportFragmentManager, "DiskAlertDialog")
                return
            }
            // The notification action reports NT_notification_click with opt 3, and the menu
            // action reports FE_menu_tools with type pt. Any other action reports nothing.
            if (TextUtils.equals(
                    intent.action,
                    "com.cylerex.translate.CAMERA_PENDING"
                )
            ) {
                EventReporter.report(
                    this,
                    "NT_notification_click",
                    hashMapOf("opt" to "3")
                )
            } else if (TextUtils.equals(
                    intent.action,
                    "com.cylerex.translate.ACTION_FOR_CARMERA"
                )
            ) {
                EventReporter.report(
                    this,
                    "FE_menu_tools",
                    hashMapOf("type" to "pt")
                )
            }
        } else {
            ActivityCompat.requestPermissions(
                this,
                Permissions.required,
                100
            )
        }
    }

    override fun finishActivity() {
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Permissions are re-checked directly rather than read from grantResults. Any denial
        // finishes the activity.
        if (requestCode == 100) {
            val context = applicationContext
            val permissionsGranted = Permissions.required.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
            if (permissionsGranted) {
                setContentView(R.layout.activity_camerax)
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, CameraFragment())
                    .commitNow()
                // commitNow has already attached the fragment, so findFragmentById inside
                // handleScreenshotIntent can find it.
                handleScreenshotIntent()
            } else {
                finish()
            }
        }
        // Super is called for every request code, including 100.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies only the language of the current locale. For example, en_US gives "en", so
        // setLocale receives Locale "en" and the country is dropped.
        val language = resources.configuration.locale.language
        if (!TextUtils.isEmpty(language)) {
            val config = resources.configuration
            config.setLocale(Locale.forLanguageTag(language))
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
        Log.d("Camera", "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        Log.d("Camera", "onResume")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onPause() {
        super.onPause()
        Log.d("Camera", "onPause")
    }

    override fun finish() {
        super.finish()
        // Every finish logs its caller's stack trace under MOL_SDK, showing which path closed the
        // camera.
        Log.i("MOL_SDK", "camera_finish:" + Log.getStackTraceString(Throwable()))
    }

    /**
     * Android 10以下直接使用file路径获取
     * Android 10及以上需要使用shotId 转换为uri传递
     * screenshot_path
     * screenshot_id*/
    fun handleScreenshotIntent() {
        // An id of -1 means no id was passed. Otherwise the id is appended to the external images
        // URI, so id 42 becomes EXTERNAL_CONTENT_URI/42.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android 10及以上需要使用shotId 转换为uri传递
            val shotId = intent.getLongExtra(SCREENSHOT_ID, -1)
            if (shotId != -1L) {
                // If the container holds no CameraFragment, the screenshot is ignored silently.
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.container) as? CameraFragment
                if (fragment != null) {
                    val contentUri =
                        ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            shotId
                        )
                    fragment.setScreenShotMode(true)
                    fragment.setImageFromShot(contentUri)
                }
            }
        } else {
            val shotUri = intent.getStringExtra(SCREENSHOT_PATH)
            if (!TextUtils.isEmpty(shotUri)) {
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.container) as? CameraFragment
                if (fragment != null && shotUri != null) {
                    val file = File(shotUri)
                    // From Android N a file URI must go through FileProvider. getUriForFile needs
                    // a provider with authority packageName + ".fileProvider" whose paths cover
                    // this file.
                    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(this, "$packageName.fileProvider", file)
                    } else {
                        Uri.fromFile(file)
                    }
                    // Screenshot mode is set before the image is given, the same as in the Q
                    // branch.
                    fragment.setScreenShotMode(true)
                    fragment.setImageFromShot(uri)
                }
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    companion object Launcher {
        @JvmField
        var instance: CameraActivity? = null

        fun startCameraCollection(context: Activity, requestCode: Int) {
            // Started in the caller's task so the result arrives when the camera closes.
            val intent = Intent(context, CameraActivity::class.java)
            // Started in the caller's task: in a new task startActivityForResult would return a
            // cancelled result at once rather than when the camera closes.
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Both the path and the id are put on the intent, and handleScreenshotIntent picks one by
         * SDK level. NEW_TASK lets a non-Activity context start the activity.
         */
        fun startFromScreenshot(context: Context, screenShotPath: String, id: Long) {
            context.startActivity(
                Intent(
                    context,
                    CameraActivity::class.java
                ).putExtra(SCREENSHOT_PATH, screenShotPath)
                    .putExtra(SCREENSHOT_ID, id)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
