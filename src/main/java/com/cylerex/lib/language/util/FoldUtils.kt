package com.cylerex.lib.language.util

import android.content.Context

object FoldUtils {
    /** Tablets and unfolded foldables: a smallest width of 600dp or more. */
    @JvmStatic
    fun isTabletType(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
