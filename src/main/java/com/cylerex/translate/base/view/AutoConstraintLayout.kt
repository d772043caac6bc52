package com.cylerex.translate.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat

/**
 * A ConstraintLayout that reports the soft keyboard: the block is called with its visibility and
 * height whenever the keyboard (IME inset) shows, hides or changes height.
 */
open class AutoConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var block: ((visible: Boolean, height: Int) -> Unit)? = null
    private var lastVisible = false
    private var lastHeight = 0

    fun setBlock(block: (visible: Boolean, height: Int) -> Unit) {
        this.block = block
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val compat = WindowInsetsCompat.toWindowInsetsCompat(insets, this)
        val visible = compat.isVisible(WindowInsetsCompat.Type.ime())
        val height = compat.getInsets(WindowInsetsCompat.Type.ime()).bottom
        if (visible != lastVisible || height != lastHeight) {
            lastVisible = visible
            lastHeight = height
            block?.invoke(visible, height)
        }
        return super.onApplyWindowInsets(insets)
    }
}
