package com.cylerex.lib.language.viewModel

import android.app.Application
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** The current screen size in pixels. */
class ScreenViewModel(application: Application) : AndroidViewModel(application) {
    val screenSize = MutableLiveData<Size>()
}
