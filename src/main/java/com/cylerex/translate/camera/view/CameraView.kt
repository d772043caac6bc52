package com.cylerex.translate.camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/** The surface that the camera preview is drawn on. */
class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SurfaceView(context, attrs)
