package com.cylerex.translate.camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The round capture button: a white ring around a filled disc, grey while pressed and dimmed
 * while it cannot be clicked.
 */
class CameraCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(cx, cy)
        val ring = radius / 8
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ring
        paint.color = Color.WHITE
        canvas.drawCircle(cx, cy, radius - ring / 2, paint)
        paint.style = Paint.Style.FILL
        paint.color = when {
            !isClickable -> Color.DKGRAY
            isPressed -> Color.LTGRAY
            else -> Color.WHITE
        }
        canvas.drawCircle(cx, cy, radius - ring * 2, paint)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        invalidate()
    }
}
