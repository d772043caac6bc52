package com.cylerex.lib.language.util

import android.app.Activity
import android.util.Size
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.cylerex.lib.language.viewModel.ScreenViewModel

/** Keeps the view model's screen size current each time the fragment resumes. */
class ScreenHelper(activity: Activity, fragment: Fragment, viewModel: ScreenViewModel) {
    init {
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val metrics = activity.resources.displayMetrics
                viewModel.screenSize.value = Size(metrics.widthPixels, metrics.heightPixels)
            }
        })
    }
}
