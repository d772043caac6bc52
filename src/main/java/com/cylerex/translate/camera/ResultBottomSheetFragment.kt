package com.cylerex.translate.camera

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.photo.translation.R

/** The recognised text and its translation, in a sheet at the bottom of the screen. */
class ResultBottomSheetFragment : DialogFragment() {
    interface OnDismissListener {
        fun onDismiss(di: DialogInterface)
    }

    private var completeResult: CompleteResult? = null
    private var onDismissListener: OnDismissListener? = null

    fun setCompleteResult(result: CompleteResult) {
        completeResult = result
    }

    fun setOnDismiss(listener: OnDismissListener) {
        onDismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_result, container, false).apply {
            findViewById<TextView>(R.id.tv_source_text).text = completeResult?.lines?.joinToString("\n")
            findViewById<TextView>(R.id.tv_target_text).text =
                completeResult?.transResponse?.result?.texts?.joinToString("\n")
        }

    override fun onStart() {
        super.onStart()
        updateWidthHeight()
    }

    /** Full width, at most half of the part of the screen that the keyboard leaves visible. */
    fun updateWidthHeight() {
        val window = dialog?.window ?: return
        val visible = Rect()
        requireActivity().window.decorView.getWindowVisibleDisplayFrame(visible)
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(visible.width(), visible.height() / 2)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }
}
