package permission

import android.Manifest

object Permissions {
    @JvmField
    val required = arrayOf(Manifest.permission.CAMERA)
}
