package camerasource

/** What the camera reports to its screen. */
interface CameraListener {
    /** A JPEG picture and the clockwise rotation (degrees) that turns it upright. */
    fun onPicturetaked(data: ByteArray, rotation: Int)

    fun onPicturetakeFail(exception: Exception)

    /** 1: the preview has (re)started. */
    fun onStatusChange(state: Int)
}
