package util

import android.os.Build
import android.os.Environment
import android.os.StatFs

object DeviceInfo {
    /** The Camera theme, except on XOS builds, which get CameraXOs. */
    @JvmStatic
    fun useDefaultTheme(): Boolean = !Build.DISPLAY.contains("XOS", ignoreCase = true)

    /** Free space of the data partition, in KB. */
    @JvmStatic
    fun availableSpaceKb(): Long = StatFs(Environment.getDataDirectory().path).availableBytes / 1024
}
