/*
 * Runs the photo-translate camera screen: a live preview from CameraSource, a captured frame or a
 * picked, shared or screenshot image Uri, decoded by Glide into the preview image and handed as a
 * Bitmap to the active CaptureState. That state asks TranslateViewModel for a LiveData result and
 * routes it back to recognitionSuccess or recognitionFailure, which show a
 * ResultBottomSheetFragment, a toast or the user guide. The integer currentStatus records the
 * phase (live camera, translating, result) and decides what the capture button and Back do;
 * mState.reset() returns the UI to the live camera. Source and target language codes live in the
 * view model and are mirrored in the "prefer_camera" preferences, edited through the language
 * dialog or the exchange button.
 */
package com.cylerex.translate.camera

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.photo.translation.R
import app.camera.databinding.CameraBinding
import com.cylerex.lib.language.bean.LanguageInfo
import com.cylerex.lib.language.open.LanguageSelectDialog
import com.cylerex.lib.language.util.ScreenHelper
import com.cylerex.lib.language.viewModel.LDLanguageViewModel
import com.cylerex.lib.language.viewModel.ScreenViewModel
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.photo.ocr.OcrDispatcher
import com.cylerex.translate.photo.ocr.exception.NoContentException
import com.cylerex.translate.photo.utils.ENG_SEQUENCE
import com.cylerex.translate.photo.utils.freeOcrLanguages
import com.cylerex.translate.photo.utils.nonFreeOcrLanguages

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import camerasource.CameraListener
import camerasource.CameraSource
import guide.UserGuideDialog
import viewmodel.TranslateViewModel
import languagemodel.LanguageViewModel
import state.CaptureState
import util.AppUtils
import util.ClickGuard
import util.EventLogger
import util.LanguageItem
import util.StatusLogger
import display.DimenUtils
import locale.LocaleUtils

/**
 * Implements the click listener for every toolbar view and CameraListener for capture callbacks;
 * it is open so cameraInitializeFail, onRecordClick and onEventUp can be overridden.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@Keep
open class CameraFragment : Fragment(R.layout.fragment_camera), View.OnClickListener,
    CameraListener {

    /**
     * Assigned in onViewCreated; any earlier access throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: CameraBinding
    /**
     * Replaced each time the picker opens; dismissLanguageDialog only drops this reference.
     */
    private var mLanguageSelectDialog: LanguageSelectDialog? = null
    /**
     * Holds one of the companion STATE_ values; starts as live camera.
     */
    internal var currentStatus = STATE_CAMERA
    internal var mCompleteResult: CompleteResult? = null

    /**
     * Scoped to this fragment's ViewModelStore, so every access returns the same instance; the
     * first access needs an attached activity because of requireActivity().
     */
    internal val translateViewModel by lazy {
        ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(
                requireActivity().application
            )
        )[TranslateViewModel::class.java]
    }

    internal val languageViewModel by lazy {
        ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(
                requireActivity().application
            )
        )[LanguageViewModel::class.java]
    }

    /**
     * Cached by initLanguageDialog so its list setup and LiveData observers run only once.
     */
    private var mLDLanguageViewModel: LDLanguageViewModel? = null

    internal lateinit var mCameraSource: CameraSource

    /**
     * Built through the viewModels delegate and passed to ScreenHelper in onCreate.
     */
    private val screenViewModel: ScreenViewModel by viewModels {
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
    }

    private lateinit var screenHelper: ScreenHelper

    /**
     * Keyboard-height baseline: the first visible height reported by containerLayout, kept
     * unchanged afterwards.
     */
    private var mLastHeight = 0

    /**
     * Non-null while a result sheet exists; the sheet's dismiss listener sets it back to null.
     */
    private var resultDialog: ResultBottomSheetFragment? = null

    /**
     * Runs the delayed camera start posted in onStart; its callbacks are cleared in onStop and
     * onDestroy, and it is set to null in onDestroy so later safe calls do nothing.
     */
    private var handler: Handler? = Handler()

    private var userGuideDialog: UserGuideDialog? = null

    /**
     * Reuses one dialog instance; when it is already added the call returns, because showing the
     * same DialogFragment twice would throw.
     */
    private fun showUserGuide() {
        if (userGuideDialog != null) {
            if (userGuideDialog!!.isAdded) return
            userGuideDialog!!.show(parentFragmentManager, "user guide")
            return
        }
        userGuideDialog = UserGuideDialog(object : UserGuideDialog.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                // The guide replaces the error toast in recognitionFailure, so dismissing it has
                // to bring the capture UI back.
                mState.reset()
            }
        })
        userGuideDialog!!.show(parentFragmentManager, "user guide")
    }

    /**
     * Swapping the state moves the LiveData observers: the old state detaches its observers before
     * the new one attaches its own. The first assignment in onViewCreated replaces the
     * initializer's own PhotoTranslateState with photoTranslateState.
     */
    internal var mState : CaptureState = PhotoTranslateState()
        set(value) {
            field.setObservers(false)
            value.setObservers(true)
            field = value
        }


    /**
     * The only CaptureState implementation assigned to mState; onViewCreated installs it.
     */
    internal val photoTranslateState = PhotoTranslateState()

    //用于记录进入OCR之前的手电筒状态，OCR完成之后恢复
    internal var mPreTorchState = false

    /**
     * Set through setScreenShotMode; when true, reset ends the activity instead of returning to
     * the live camera.
     */
    internal var screenShotMode = false

    /**
     * Shared reset and onIdle logic; it is an inner class so it can reach the fragment's binding,
     * status and camera fields.
     */
    abstract inner class BaseCaptureState : CaptureState {
        @JvmField
        internal val fragment = this@CameraFragment

        /**
         * Returns every control to the live-camera state: clears the result, sets STATE_CAMERA,
         * shows the capture button, hides the overlay, preview and progress, and re-enables and
         * whitens the language controls.
         */
        override fun reset() {
            // In screenshot mode there is no camera screen to return to, so finishing the activity
            // ends the flow.
            if (screenShotMode){
                fragment.activity?.finish()
                return
            }
            mCompleteResult = null
            currentStatus = STATE_CAMERA
            fragment.binding.captureButton.visibility = View.VISIBLE
            fragment.binding.captureButton.isClickable = true
            fragment.binding.overlayImage.visibility = View.GONE
            fragment.binding.previewImage.visibility = View.INVISIBLE

            fragment.hideProgressBar()

            fragment.binding.sourceLanguageText.isClickable = true
            fragment.binding.targetLanguageText.isClickable = true
            fragment.binding.sourceLanguageText.setTextColor(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    android.R.color.white
                )
            )
            fragment.binding.targetLanguageText.setTextColor(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    android.R.color.white
                )
            )
            fragment.binding.exchangeIcon.alpha = 1f
            fragment.binding.exchangeClickArea.isClickable = true
            //恢复打开相机之前手电筒状态 保存在mPreTorchState
            mCameraSource.setPaused(mPreTorchState)
            // Removes the press-to-peek listeners that onIdle attaches, so touches on the image
            // views do nothing while the live camera is shown.
            fragment.binding.previewImage.setOnTouchListener(null)
            fragment.binding.overlayImage.setOnTouchListener(null)
        }

        /**
         * Re-enables the controls after a result arrives. Unlike reset, it leaves the preview and
         * overlay images as they are and does not change currentStatus.
         */
        open fun onIdle(flag: Boolean) {
            val binding = fragment.binding
            fragment.hideProgressBar()
            binding.sourceLanguageText.isClickable = true
            binding.targetLanguageText.isClickable = true
            binding.captureButton.isClickable = true
            binding.captureButton.visibility = View.VISIBLE
            binding.sourceLanguageText.setTextColor(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    android.R.color.white
                )
            )
            binding.targetLanguageText.setTextColor(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    android.R.color.white
                )
            )
            binding.exchangeIcon.alpha = 1f
            binding.exchangeClickArea.isClickable = true
        }
    }

    /**
     * Photo translation: binds the language label LiveData to the text views, starts translations
     * and persists language choices.
     */
    inner class PhotoTranslateState : BaseCaptureState() {
        /**
         * Observes with the fragment, not the view lifecycle, as owner; removal drops every
         * observer this fragment owns on those two LiveData, so a state swap always clears them
         * fully.
         */
        override fun setObservers(active: Boolean) {
            if (active) {
                fragment.translateViewModel.sourceLabel().observe(
                    fragment, ::setSourceLabel
                )
                fragment.translateViewModel.targetLabel().observe(
                    fragment, ::setTargetLabel
                )
            } else {
                fragment.translateViewModel.sourceLabel().removeObservers(
                    fragment
                )
                fragment.translateViewModel.targetLabel().removeObservers(
                    fragment
                )
            }
        }

        /**
         * Does nothing here, though the fragment calls it after capture, refresh and failure.
         */
        override fun getType() {}

        /**
         * The same observer is registered with the view model and, when translateImage returns a
         * LiveData, on that LiveData with the view lifecycle owner, so delivery stops once the
         * view is destroyed.
         */
        override fun translate(
            bitmap: Bitmap,
            sourceLanguage: String,
            targetLanguage: String,
            rotation: Int
        ) {
            fragment.translateViewModel.observeTranslateResult(observer)
            fragment.translateImage(bitmap, sourceLanguage, targetLanguage, rotation).also {
                it?.observe(fragment.viewLifecycleOwner, observer)
            }
            // Logs the pair as "source-target", for example "en-fr" for English to French.
            fragment.context?.let {
                EventLogger.log(
                    it,
                    "Trans_start_translate",
                    hashMapOf(
                        "language" to "${sourceLanguage}-${targetLanguage}",
                        "moduleType" to "modulePic"
                    )
                )
            }
        }

        /**
         * After the base reset it reloads the languages from preferences, because onActivityResult
         * saves picks only to preferences, then recomputes whether exchange is allowed.
         */
        override fun reset() {
            super.reset()
            fragment.readLanguage()
            // Both lists are built the same way, so exchange is enabled only when both the current
            // source and target tags are in the available OCR language list.
            fragment.binding.exchangeIcon.isEnabled = fragment.judgeExchangeEnable(
                Locale.forLanguageTag(
                    fragment.translateViewModel.getSourceData(this).value
                ),
                Locale.forLanguageTag(
                    fragment.translateViewModel.getTargetData(this).value
                ),
                buildLocaleList(),
                buildLocaleList()
            )
        }

        /**
         * Uses only the codes; the display names and numbers in LanguageItem are ignored here.
         */
        override fun updateLanguages(sourceLocale: LanguageItem, targetLocale: LanguageItem) {
            updateLanguageCodes(sourceLocale.code, targetLocale.code)
        }

        /**
         * A null or empty code leaves that side unchanged, which lets the dialog observers update
         * one side at a time; each non-empty code is saved to preferences before it is pushed to
         * the view model.
         */
        override fun updateLanguageCodes(sourceCode: String?, targetCode: String?) {
            // Without a context nothing is saved or changed.
            val context = fragment.context ?: return
            if (!sourceCode.isNullOrEmpty()) {
                AppUtils.saveLanguage(context, "key_source_lang", sourceCode)
                fragment.translateViewModel.getSourceData(fragment.mState).value = sourceCode
            }
            if (!targetCode.isNullOrEmpty()) {
                AppUtils.saveLanguage(context, "key_target_lang", targetCode)
                fragment.translateViewModel.getTargetData(fragment.mState).value = targetCode
            }
            fragment.binding.exchangeIcon.isEnabled = fragment.judgeExchangeEnable(
                Locale.forLanguageTag(
                    fragment.translateViewModel.getSourceData(this).value
                ),
                Locale.forLanguageTag(
                    fragment.translateViewModel.getTargetData(this).value
                ),
                buildLocaleList(),
                buildLocaleList()
            )
        }

        /**
         * Press-to-peek on the overlay is enabled only once a result is idle on screen.
         */
        override fun onIdle(flag: Boolean) {
            super.onIdle(flag)
            fragment.binding.overlayImage.setOnTouchListener(::onOverlayTouch)
        }

        /**
         * Turns the Result into success or failure. A success that carries null is treated as a
         * NoContentException failure, and onIdle runs after either path.
         */
        val observer = Observer<Result<CompleteResult>> { result ->
            Log.d("OCR", "onPictureTaken: ")
            if (result.isSuccess) {
                val complete = result.getOrNull()
                if (complete == null) {
                    fragment.recognitionFailure(NoContentException("unknown exception"))
                } else {
                    fragment.recognitionSuccess(complete)
                }
            } else {
                fragment.recognitionFailure(result.exceptionOrNull())
            }
            onIdle(result.isSuccess)
        }

        /**
         * The label is parsed as a language tag and shown by its display name in the default
         * locale, for example "fr" as "French" under an English locale.
         */
        private fun setSourceLabel(label: String?) {
            fragment.binding.sourceLanguageText.text =
                Locale.forLanguageTag(label).displayLanguage
        }

        private fun setTargetLabel(label: String?) {
            fragment.binding.targetLanguageText.text =
                Locale.forLanguageTag(label).displayLanguage
        }

        /**
         * Pressing the overlay hides it to reveal the captured image underneath, and lifting the
         * finger shows it again.
         */
        private fun onOverlayTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A press whose tool type is unknown does not hide the overlay.
                    if (event.getToolType(0) != MotionEvent.TOOL_TYPE_UNKNOWN) {
                        fragment.binding.overlayImage.visibility = View.GONE
                    }
                }
                MotionEvent.ACTION_UP -> {
                    fragment.binding.overlayImage.visibility = View.VISIBLE
                }
            }
            // Consumes every event so the view keeps receiving the stream through ACTION_UP.
            return true
        }

        /**
         * Free OCR languages only, plus the non-free ones when OcrDispatcher.googleOcrEnable is
         * set.
         */
        private fun buildLocaleList(): LocaleListCompat {
            return if(OcrDispatcher.googleOcrEnable) AppUtils.buildLocaleList(
                freeOcrLanguages,
                nonFreeOcrLanguages) else AppUtils.buildLocaleList(freeOcrLanguages)
        }
    }


    /**
     * ScreenHelper is created here because it needs the activity and screenViewModel, both
     * available once the fragment is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenHelper = ScreenHelper(requireActivity(), this, screenViewModel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the system bars for a full-screen preview.
        ImmersionBar.with(this, false).apply {
            hideBar(BarHide.FLAG_HIDE_BAR)
            fullScreen(true)
            init()
        }
        // The setter attaches the label observers now, but LiveData dispatches only when the owner
        // is started, so binding (assigned next) exists before setSourceLabel runs.
        mState = photoTranslateState
        binding = CameraBinding.bind(view)
        // CameraSource has to exist before initPreviewView, reset (which calls setPaused) and
        // bindLifecycle use it.
        mCameraSource = CameraSource()
        initPreviewView()
        initView()
        // Reset runs before handleIntent, so a shared image's translating status and disabled
        // controls are not overwritten.
        mState.reset()
        handleIntent()
        mCameraSource.bindLifecycle(this)
        // Back follows the same rule as the back icon: from any result status it returns to the
        // camera, and otherwise it finishes the activity.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (STATE_RESULT_FROM_GALLERY_FAIL != currentStatus &&
                        STATE_RESULT_FROM_GALLERY_SUCCESS != currentStatus &&
                        STATE_RESULT_FROM_CAMERA_SUCCESS != currentStatus &&
                        STATE_RESULT_FROM_CAMERA_FAIL != currentStatus
                    ) {
                        activity?.finish()
                    } else {
                        mState.reset()
                    }
                }
            })
        // 键盘高度变化时刷新结果弹窗尺寸
        binding.containerLayout.setBlock { visible: Boolean, height: Int ->
            if (mLastHeight == 0 && visible) {
                mLastHeight = height
            }
            // Resizes the result sheet when the keyboard makes a visible height differ from the
            // baseline, for example a baseline of 800 and a new height of 600 with the sheet
            // added.
            if (visible && height != mLastHeight && resultDialog != null && resultDialog?.isAdded == true) {
                resultDialog?.updateWidthHeight()
            }
        }
    }

    /**
     * Only the reference is dropped; the dialog instance is not dismissed here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dismissLanguageDialog()
    }

    /**
     * 处理第三方跳转进入的事件
     */
    private fun handleIntent() {
        // Only ACTION_SEND with an EXTRA_STREAM Uri is handled, following the gallery path; any
        // other action leaves the live camera showing.
        val intent = requireActivity().intent
        when (intent?.action) {
            Intent.ACTION_SEND -> {
                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let {
                    setImageFromGallery(it)
                }
            }
        }
    }

    /**
     * Wires every toolbar click to onClick. The progress layout consumes all touches, so nothing
     * beneath it can be tapped during translation.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        binding.captureButton.setOnClickListener(this)
        binding.exchangeClickArea.setOnClickListener(this)
        binding.sourceLanguageText.setOnClickListener(this)
        binding.targetLanguageText.setOnClickListener(this)
        binding.backIcon.setOnClickListener(this)
        binding.progressLayout.motionLayout.setOnTouchListener { _, _ -> true }
        binding.infoIcon.setOnClickListener(this)
        context?.let {
            val screenWidth = AppUtils.getScreenWidth(it)
            // Each label may use 34% of the screen width minus DimenUtils.dp(18f); on a 1080 px
            // wide screen that is 367.2 minus that value.
            binding.sourceLanguageText.maxWidth = (2 * screenWidth * 0.17f - DimenUtils.dp(18f)).toInt()
            binding.targetLanguageText.maxWidth = (2 * screenWidth * 0.17f - DimenUtils.dp(18f)).toInt()
        }
    }

    /**
     * 判断源语言和目标语言交换是否合法
     */
    private fun judgeExchangeEnable(
        sourceSelected: Locale,
        targetSelected: Locale,
        sourceList: LocaleListCompat,
        targetList: LocaleListCompat
    ): Boolean {
        // Both directions must hold: source en and target ja are exchangeable only if ja is in
        // sourceList and en is in targetList. Matching uses Locale equality inside
        // LocaleListCompat.indexOf.
        val targetInSource = sourceList.indexOf(targetSelected) != -1
        val sourceInTarget = targetList.indexOf(sourceSelected) != -1
        return targetInSource && sourceInTarget
    }

    /**
     * Seeds the dialog view model with the displayed language names (not codes), then shows a
     * fresh LanguageSelectDialog; the last argument is true unless the target text was tapped.
     */
    @SuppressLint("InflateParams")
    private fun languagePicker(context: Context, anchor: View) {
        initLanguageDialog().run {
            sourceLang.value = binding.sourceLanguageText.text.toString()
            targetLang.value = binding.targetLanguageText.text.toString()
            // Drops the previous dialog reference before it is replaced.
            dismissLanguageDialog()
            mLanguageSelectDialog = LanguageSelectDialog()
            mLanguageSelectDialog?.show(context, this, R.id.tv_target_language != anchor.id)
        }
    }

    private fun dismissLanguageDialog(){
        mLanguageSelectDialog = null
    }

    /**
     * Creates the dialog view model once and caches it. The first call needs an attached activity
     * because of the non-null assertion on application.
     */
    private fun initLanguageDialog(): LDLanguageViewModel {
        return mLDLanguageViewModel ?: ViewModelProvider(this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(
                activity?.application!!)
        )[LDLanguageViewModel::class.java].also { vm ->
            mLDLanguageViewModel = vm
            if(OcrDispatcher.googleOcrEnable){
                vm.initLanguageList(AppUtils.buildLanguageList(
                    freeOcrLanguages,nonFreeOcrLanguages))
            }else{
                vm.initLanguageList(AppUtils.buildLanguageList(freeOcrLanguages))
            }
            // Observed with the fragment as owner and registered only on first creation, so each
            // pick passes exactly one side to updateLanguageCodes and leaves the other null.
            vm.sourceLanguageLiveData.observe(this){
                it?.let { language -> mState.updateLanguageCodes(language.code) }
            }
            vm.targetLanguageLiveData.observe(this){
                it?.let { language -> mState.updateLanguageCodes(targetCode = language.code) }
            }
        }
    }

    /**
     * Swaps the two codes, and returns without change if either is null.
     */
    private fun exchangeLanguage(context: Context) {
        val newSource = translateViewModel.getTargetData(mState).value ?: return
        val newTarget = translateViewModel.getSourceData(mState).value ?: return
        translateViewModel.getSourceData(mState).value = newSource
        translateViewModel.getTargetData(mState).value = newTarget

        val sourceLocale = Locale.forLanguageTag(newSource)
        val targetLocale = Locale.forLanguageTag(newTarget)

        // Persists the swapped codes and recomputes whether exchange is allowed.
        mState.updateLanguages(
            LanguageItem(newSource, sourceLocale.displayLanguage, 57),
            LanguageItem(newTarget, targetLocale.displayLanguage, 57)
        )
        initLanguageDialog().updateSourceLanguage(
            LanguageInfo(newSource, sourceLocale.displayLanguage)
        )
        initLanguageDialog().updateTargetLanguage(
            LanguageInfo(newTarget, targetLocale.displayLanguage)
        )
        // Right-to-left layouts mirror the toolbar, so the slide directions are mirrored as well.
        if (binding.root.layoutDirection == View.LAYOUT_DIRECTION_RTL) exchangeRTLLangAnim() else exchangeLangAnim()
    }

    /**
     * The fragment receives the CameraListener callbacks (capture result, failure, status).
     */
    private fun initPreviewView() {
        mCameraSource.initialize(
            requireContext(),
            binding.previewView,
            this
        )
    }

    private fun takePicture() {
        mCameraSource.takePicture()
    }

    /**
     * The image is either the captured JPEG bytes or a gallery Uri; Glide decodes it into
     * previewImage, and the ready callback starts translation with the same bitmap.
     */
    private fun doOcrTranslate(img: Any?, rotation: Int = 0) {
        Glide.with(requireContext()).asBitmap().load(img)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    //OCR加载图片失败
                    binding.failToastLayout.visibility = View.VISIBLE
                    binding.failToastText.text = getString(R.string.load_image_fail)
                    // The failure banner hides itself after 2000 ms, and reset returns the screen
                    // to the live camera.
                    binding.failToastLayout.postDelayed(
                        { binding.failToastLayout.visibility = View.GONE }, 2000
                    )
                    mState.reset()
                    // Returning false lets Glide carry on with its normal failure handling on the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.previewImage.visibility = View.VISIBLE
                    // A missing code falls back to "en" so translation can still start.
                    val sLanguage =
                        translateViewModel.getSourceData(mState).value ?: "en"
                    val tLanguage =
                        translateViewModel.getTargetData(mState).value ?: "en"
                    showProgressBar()
                    // Returning false below lets Glide also set the bitmap into previewImage.
                    mState.translate(resource, sLanguage, tLanguage, rotation)
                    return false
                }
            })
            .into(binding.previewImage)
    }

    /**
     * CENTER_CROP matches the cropped live preview for camera captures; gallery images use
     * CENTER_INSIDE.
     */
    private fun onImageSaved(data: ByteArray, rotation: Int) {
        binding.previewImage.scaleType = ImageView.ScaleType.CENTER_CROP
        binding.overlayImage.scaleType = ImageView.ScaleType.CENTER_CROP
        doOcrTranslate(data, rotation)
        // Unpauses the camera as soon as the frame has been handed to Glide.
        mCameraSource.setPaused(false)
    }

    /**
     * The exception is not shown; the dialog cannot be cancelled and OK closes the activity.
     */
    private fun showErrorAlert(context: Context, exc: Exception) {
        AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title)
            .setMessage(R.string.camera_unavailable)
            .setPositiveButton(android.R.string.ok) { _, _ -> activity?.finish() }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * The source text slides 1.2 times its own width to the right and the target text the same
     * distance to the left over 400 ms, linearly; fillAfter is false, so both snap back to their
     * laid-out positions at the end.
     */
    private fun exchangeLangAnim() {
        //按键交换之后新的位置
        val translateX = 1.2f
        //执行该动作花费的时间（ms）
        val duration = 400L

        // x轴从原位置平移到自身宽度的1.2倍处，y轴不动
        val sourceAnimation = TranslateAnimation(Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, translateX, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, 0f)

        sourceAnimation.duration = duration // 设置动画时长，单位是毫秒
        sourceAnimation.fillAfter = false //设置是否停留在动画结束的位置上
        sourceAnimation.interpolator = LinearInterpolator() // 设置插值器：LinearInterpolator为线性变化
        sourceAnimation.repeatMode = Animation.REVERSE //表示往复循环
        sourceAnimation.repeatCount = 0 //表示从不循环

        // x轴从原位置平移到自身宽度的-1.2倍处，y轴不动
        val targetAnimation = TranslateAnimation(Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, -translateX, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, 0f)

        targetAnimation.duration = duration // 设置动画时长，单位是毫秒
        targetAnimation.fillAfter = false //设置是否停留在动画结束的位置上
        targetAnimation.interpolator = LinearInterpolator() // 设置插值器：LinearInterpolator为线性变化
        targetAnimation.repeatMode = Animation.REVERSE //表示往复循环
        targetAnimation.repeatCount = 0 //表示从不循环

        binding.sourceLanguageText.startAnimation(sourceAnimation)
        binding.targetLanguageText.startAnimation(targetAnimation)
    }

    /**
     * Same slide as exchangeLangAnim with the directions reversed, since source and target sit on
     * opposite sides in RTL.
     */
    private fun exchangeRTLLangAnim() {
        //按键交换之后新的位置
        val translateX = 1.2f
        //执行该动作花费的时间（ms）
        val duration = 400L

        // x轴从原位置平移到自身宽度的-1.2倍处，y轴不动
        val sourceAnimation = TranslateAnimation(Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, -translateX, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, 0f)

        sourceAnimation.duration = duration // 设置动画时长，单位是毫秒
        sourceAnimation.fillAfter = false //设置是否停留在动画结束的位置上
        sourceAnimation.interpolator = LinearInterpolator() // 设置插值器：LinearInterpolator为线性变化
        sourceAnimation.repeatMode = Animation.REVERSE //表示往复循环
        sourceAnimation.repeatCount = 0 //表示从不循环

        // x轴从原位置平移到自身宽度的1.2倍处，y轴不动
        val targetAnimation = TranslateAnimation(Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, translateX, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, 0f)

        targetAnimation.duration = duration // 设置动画时长，单位是毫秒
        targetAnimation.fillAfter = false //设置是否停留在动画结束的位置上
        targetAnimation.interpolator = LinearInterpolator() // 设置插值器：LinearInterpolator为线性变化
        targetAnimation.repeatMode = Animation.REVERSE //表示往复循环
        targetAnimation.repeatCount = 0 //表示从不循环

        binding.sourceLanguageText.startAnimation(sourceAnimation)
        binding.targetLanguageText.startAnimation(targetAnimation)
    }

    /**
     * Called when the delayed start in onStart throws; by default it shows the alert that closes
     * the activity.
     */
    open fun cameraInitializeFail(exception: Exception) {
        showErrorAlert(requireContext(), exception)
    }

    /**
     * Frames arriving after detach or activity destruction are dropped, because onImageSaved uses
     * binding and requireContext.
     */
    override fun onPicturetaked(data: ByteArray, rotation: Int) {
        if (!isDetached && activity?.isDestroyed == false) {
            onImageSaved(data, rotation)
        }
    }

    /**
     * A failed capture shows the same closing alert as a failed camera start.
     */
    override fun onPicturetakeFail(exception: Exception) {
        showErrorAlert(requireActivity(), exception)
    }

    /**
     * State 1 dismisses any open result sheet; every other value is only logged.
     */
    override fun onStatusChange(state: Int) {
        Log.i("CameraView", "camera-->onStatusChange state:$state")
        if (state == 1) {
            resultDialog?.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels a camera start still pending from onStart, so the camera is not started after it
        // has been stopped.
        handler?.removeCallbacksAndMessages(null)
        mCameraSource.setPaused(false)
        mCameraSource.stop()
    }

    override fun onStart() {
        super.onStart()
        // The start is delayed by 500 ms; if onStop comes first, its removeCallbacksAndMessages
        // cancels it.
        handler?.postDelayed({
            try {
                mCameraSource.start()
            } catch (e: Exception) {
                cameraInitializeFail(e)
            }
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        // Nulling the handler turns any later safe call on it into a no-op.
        handler = null
        mCameraSource.release()
    }

    /**
     * Routed by view id; all branches except info first return early when ClickGuard.isFastClick
     * reports the view.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_control -> {
                if (ClickGuard.isFastClick(v)) return
                when (currentStatus) {
                    STATE_CAMERA -> {
                        // Only capturing from the camera checks the network here; gallery picking
                        // checks it in onRecordClick.
                        if (!AppUtils.isNetworkConnected(v.context)) {
                            Toast.makeText(
                                requireContext(),
                                R.string.network_unavailable,
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // The status is set before takePicture so the recognition callbacks map
                        // the outcome to the camera success or fail statuses.
                        currentStatus = STATE_TRANSLATING_CAMERA
                        enterTranslateState()
                        takePicture()
                        mState.getType()
                        context?.let { EventLogger.log(it, "PT_camera_click") }
                    }
                    // In any result status the capture button acts as retake: reset brings back
                    // the live camera.
                    STATE_RESULT_FROM_CAMERA_SUCCESS, STATE_RESULT_FROM_GALLERY_SUCCESS, STATE_RESULT_FROM_CAMERA_FAIL, STATE_RESULT_FROM_GALLERY_FAIL -> {
                        mState.reset()
                        mState.getType()
                        context?.let {
                            EventLogger.log(it, "PT_exit")
                            EventLogger.log(it, "PT_camera_refresh")
                        }
                    }

                }
            }

            R.id.mol_camera_iv_back -> {
                if (ClickGuard.isFastClick(v)) return
                // The back icon returns from a result to the camera and otherwise closes the
                // activity, like the system Back callback.
                if (STATE_RESULT_FROM_GALLERY_FAIL != currentStatus &&
                    STATE_RESULT_FROM_GALLERY_SUCCESS != currentStatus &&
                    STATE_RESULT_FROM_CAMERA_SUCCESS != currentStatus &&
                    STATE_RESULT_FROM_CAMERA_FAIL != currentStatus
                ) {
                    activity?.finish()
                } else {
                    mState.reset()
                }
            }

            R.id.tv_source_language, R.id.tv_target_language -> {
                if (ClickGuard.isFastClick(v)) return
                languagePicker(v.context, v)
                context?.let {
                    EventLogger.log(it, "PT_lan_click")
                }
            }

            R.id.iv_exchange_click -> {
                if (ClickGuard.isFastClick(v)) return
                exchangeLanguage(v.context)
                context?.let {
                    EventLogger.log(it, "PT_lan_click_switch")
                }
            }
            // The info button shows the guide without the fast-click check.
            R.id.info -> {
                showUserGuide()
            }
        }
    }

    /**
     * Only the gallery pick starts a translation; the language request codes just save the tag,
     * which the view model picks up at the next readLanguage (run by reset).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_IMAGE -> {
                data?.data?.let { setImageFromGallery(it) }
            }

            REQUEST_CODE_SELECT_SOURCE_LANGUAGE -> {
                val code = data?.getStringExtra("languageTag") ?: return
                AppUtils.saveLanguage(context?: return, "key_source_lang", code)
            }

            REQUEST_CODE_SELECT_TARGET_LANGUAGE -> {
                val code = data?.getStringExtra("languageTag") ?: return
                AppUtils.saveLanguage(context?: return, "key_target_lang", code)
            }
        }
    }

    /**
     * Opens the system image picker, provided the network is connected; without a picker, a banner
     * shows for 2000 ms.
     */
    open fun onRecordClick(v: View) {
        if (ClickGuard.isFastClick(v)) return
        if (!AppUtils.isNetworkConnected(v.context)) {
            Toast.makeText(requireContext(), R.string.network_unavailable, Toast.LENGTH_SHORT)
                .show()
            return
        }

        try {
            // Uses ACTION_PICK for images; the result comes back through onActivityResult with
            // REQUEST_CODE_SELECT_IMAGE.
            val intent =
                Intent(Intent.ACTION_PICK).apply { setType("image/*") }
            startActivityForResult(
                intent,
                REQUEST_CODE_SELECT_IMAGE
            )
            EventLogger.log(context ?: return, "PT_gallery_click")
        } catch (e: ActivityNotFoundException) {
            binding.failToastLayout.visibility = View.VISIBLE
            binding.failToastText.text = context?.getString(R.string.gallery_not_found)
            binding.failToastLayout.postDelayed(
                { binding.failToastLayout.visibility = View.GONE }, 2000
            )
        }
        // Clears the saved torch state, so the next reset passes false to setPaused.
        mCameraSource.setPaused(false)
        mPreTorchState = false
    }

    /**
     * Empty hook for subclasses.
     */
    open fun onEventUp(view: View) {
    }

    /**
     * Disables and dims the language, capture and exchange controls and hides the overlay while a
     * translation runs; onIdle or reset undo this.
     */
    internal fun enterTranslateState() {
        binding.sourceLanguageText.isClickable = false
        binding.targetLanguageText.isClickable = false
        binding.captureButton.isClickable = false
        binding.sourceLanguageText.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.camera_tool_bg2
            )
        )
        binding.targetLanguageText.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.camera_tool_bg2
            )
        )
        binding.exchangeIcon.alpha = 0.5f
        binding.exchangeClickArea.isClickable = false
        binding.overlayImage.visibility = View.INVISIBLE
    }

    /**
     * The scan drawable depends on AppUtils.isHiosDevice(); the layout's touch listener set in
     * initView blocks touches while it is visible.
     */
    internal fun showProgressBar() {
        binding.progressLayout.motionLayout.run {
            findViewById<ImageView>(R.id.imageView6).setImageResource(
                if (AppUtils.isHiosDevice()) R.drawable.ic_scaning_hios else R.drawable.ic_scaning_xos
            )
            visibility = View.VISIBLE
        }
    }

    internal fun hideProgressBar() {
        binding.progressLayout.motionLayout.visibility = View.GONE
    }

    /**
     * Status values: 100 is the live camera, 500 and 501 are translating from camera or gallery,
     * and 400 to 403 are results (camera/gallery, success/fail); the result group is what Back and
     * the capture button treat as "return to camera". The 1xxx codes are onActivityResult request
     * codes.
     */
    companion object {

        const val STATE_CAMERA = 100

        const val STATE_SELECT_IMAGE = 300

        const val STATE_RESULT_FROM_CAMERA_SUCCESS = 400

        const val STATE_RESULT_FROM_GALLERY_SUCCESS = 401

        const val STATE_RESULT_FROM_CAMERA_FAIL = 402

        const val STATE_RESULT_FROM_GALLERY_FAIL = 403

        const val STATE_TRANSLATING_CAMERA = 500

        const val STATE_TRANSLATING_GALLERY = 501

        const val REQUEST_CODE_SELECT_IMAGE = 1000

        const val REQUEST_CODE_SELECT_SOURCE_LANGUAGE = 1100

        const val REQUEST_CODE_SELECT_TARGET_LANGUAGE = 1200

        const val EXTRA_DATA = "data"
        const val ACTION_FOR_DICTIONARY_TRANS =
            "com.cylerex.translate.ACTION_FOR_DICTIONARY_TRANS_DETAIL"
    }

    internal fun readLanguage() {
        // The system language comes from LocaleUtils when a context exists, and from
        // Locale.getDefault() otherwise.
        val systemLanguage = context?.let { LocaleUtils.getLocale(it) }?.language ?: Locale.getDefault().language
        val defaultSourceLan = Locale.ENGLISH.language
        val defaultTargetLan = systemLanguage
        Log.i(
            "Hi-Camera",
            "defaultSourceLan:" + Locale.ENGLISH.language + ", systemLanguage:" + systemLanguage
                    + ", Locale.getDefault().language:" + Locale.getDefault().language
                    + ", ConfigurationCompat.getLocales(resources.configuration).get(0):" + context?.let { LocaleUtils.getLocale(it) }?.language
        )
        val defaultLanguageSharedPreferences =
            context?.getSharedPreferences(
                "prefer_camera",
                Context.MODE_PRIVATE
            ) ?: return
        // First run is detected only by the absence of the source key.
        val firstInitLanguageSetting: Boolean =
            !defaultLanguageSharedPreferences.contains(
                "key_source_lang"
            )
        val slang = defaultLanguageSharedPreferences.getString(
            "key_source_lang",
            defaultSourceLan
        ) ?: defaultSourceLan

        val tlang = defaultLanguageSharedPreferences.getString(
            "key_target_lang",
            defaultTargetLan
        )

        // Any source, stored or default, outside ENG_SEQUENCE falls back to English.
        var sourceLang = if (ENG_SEQUENCE.contains(slang)) slang else defaultSourceLan

        //首次设置且源语言与目标语言相同时，源语言改为et
        if (firstInitLanguageSetting) {
            // Trace: a first run on an English system reads "en" for both, so source becomes "et"
            // while target stays "en".
            sourceLang = if (sourceLang == tlang) "et" else sourceLang
        }
        //sharedPreference不存在值即为第一次安装，写入源语言和目标语言到sp
        if (!defaultLanguageSharedPreferences.contains("key_source_lang") ||
            !defaultLanguageSharedPreferences.contains(
                "key_target_lang"
            )
        ) {
            // Writes both keys when either is missing, so later runs see stored values and are no
            // longer a first run.
            defaultLanguageSharedPreferences.edit()
                .putString("key_source_lang", sourceLang)
                .putString("key_target_lang", tlang)
                .apply()
        }
        // Setting the view model values triggers the label observers, which update the toolbar
        // text.
        translateViewModel.getSourceData(mState).also {
            it.value = sourceLang
        }
        translateViewModel.getTargetData(mState).also {
            it.value = tlang
        }
    }

    /**
     * Reads the separate label keys from the same preferences file; the source falls back to
     * English when it is missing or not in ENG_SEQUENCE.
     */
    internal fun readLanguageLabel() {
        val sharedPreferences = context?.getSharedPreferences(
            "prefer_camera",
            Context.MODE_PRIVATE
        ) ?: return

        var sourceLabel: String? = sharedPreferences.getString(
            "key_source_lang_label",
            translateViewModel.targetLabel().value
        ) ?: translateViewModel.targetLabel().value
        if(sourceLabel == null || !ENG_SEQUENCE.contains(sourceLabel)) {
            sourceLabel = Locale.ENGLISH.language
        }

        val targetLabel: String? =
            sharedPreferences.getString(
                "key_target_lang_label",
                translateViewModel.sourceLabel().value
            ) ?: translateViewModel.sourceLabel().value

        translateViewModel.getSourceData(mState).value = sourceLabel
        translateViewModel.getTargetData(mState).value = targetLabel
    }

    /**
     * Thin pass-through to the view model; callers use a safe call, so a null return attaches no
     * extra observer.
     */
    internal fun translateImage(
        bitmap: Bitmap,
        sourceLanguage: String,
        targetLanguage: String,
        rotation: Int
    ): LiveData<Result<CompleteResult>>? {
        return translateViewModel.translate(bitmap, sourceLanguage, targetLanguage, rotation)
    }

    internal fun recognitionFailure(throwable: Throwable? = null) {
        // Only a translating status moves to its fail status; any other status is left unchanged.
        currentStatus = when (currentStatus) {
            STATE_TRANSLATING_CAMERA -> STATE_RESULT_FROM_CAMERA_FAIL
            STATE_TRANSLATING_GALLERY -> STATE_RESULT_FROM_GALLERY_FAIL
            else -> currentStatus
        }

        // Waits until the fragment is resumed. A camera failure shows the guide when it has never
        // been shown, and the guide's dismissal then resets; otherwise an error toast and a reset
        // follow.
        this.lifecycleScope.launchWhenResumed {
            if (!checkShowUserGuideDialog(
                    currentStatus == STATE_RESULT_FROM_CAMERA_FAIL
                )
            ) {
                showTranslateError(throwable)
                resetCameraStatus()
            }
        }

        // The failure is logged with the current status and throwable; the language event is sent
        // only when both codes are present.
        mState.getType()
        context?.let {
            StatusLogger.log(
                it,
                "PT__camera_click_fail",
                currentStatus,
                throwable,
            )
            context?.let {
                val slang = translateViewModel.getSourceData(mState).value ?: return
                val tLang = translateViewModel.getTargetData(mState).value ?: return
                EventLogger.log(
                    it,
                    "Trans_translate_failure",
                    hashMapOf<String, String>(
                        "language" to "$slang-$tLang",
                        "moduleType" to "modulePic",
                        "errorMessage" to (throwable?.message ?: "unknown error")
                    )
                )
            }
        }
    }

    /**
     * Moves the status to the matching success: a result that arrives while a fail status is set
     * also flips it to success.
     */
    internal fun recognitionSuccess(completeResult: CompleteResult) {
        when (currentStatus) {
            STATE_RESULT_FROM_CAMERA_FAIL -> currentStatus = STATE_RESULT_FROM_CAMERA_SUCCESS
            STATE_RESULT_FROM_GALLERY_FAIL -> currentStatus = STATE_RESULT_FROM_GALLERY_SUCCESS
            STATE_TRANSLATING_CAMERA -> {
                currentStatus = STATE_RESULT_FROM_CAMERA_SUCCESS
                context?.let { EventLogger.log(it, "PT__camera_click_success") } ?: return
                val context = this.context ?: return
                val slang = translateViewModel.getSourceData(mState).value ?: return
                val tlang = translateViewModel.getTargetData(mState).value ?: return
                EventLogger.log(
                    context,
                    "Trans_translate_success", hashMapOf<String, String>(
                        "language" to "$slang-$tlang",
                        "moduleType" to "modulePic"
                    )
                )
            }
            STATE_TRANSLATING_GALLERY -> {
                currentStatus = STATE_RESULT_FROM_GALLERY_SUCCESS
                context?.let { EventLogger.log(it, "PT__gallery_click_success") } ?: return
                val context = this.context ?: return
                val slang = translateViewModel.getSourceData(mState).value ?: return
                val tlang = translateViewModel.getTargetData(mState).value ?: return
                EventLogger.log(
                    context,
                    "Trans_translate_success", hashMapOf<String, String>(
                        "language" to "$slang-$tlang",
                        "moduleType" to "modulePic"
                    )
                )
            }
        }
        // The result counts as failed when every returned text equals the translate_fail string,
        // for example two texts both equal to it, and also when the response, result or text list
        // is null or empty; one differing text is enough to show the sheet.
        val isTransFail = run {
            val failSingle = context?.getString(R.string.translate_fail)
            if (context != null && failSingle != null) {
                var isFailSingle = true
                completeResult.transResponse?.let { transResponse ->
                    val trans = transResponse.result ?: return@let
                    val texts = trans.texts ?: return@let
                    for (textItem in texts) {
                        if (!TextUtils.equals(failSingle, textItem)) {
                            isFailSingle = false
                        }
                    }
                }
                isFailSingle
            } else {
                false
            }
        }
        // A failed result shows a toast and no sheet.
        if (isTransFail) {
            Toast.makeText(requireContext(), R.string.camera_translate_failed, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // A new sheet is created for each success.
        resultDialog = ResultBottomSheetFragment()
        resultDialog?.setCompleteResult(completeResult)
        resultDialog?.setOnDismiss(object : ResultBottomSheetFragment.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                Log.i("CameraView", "resultDialog---->onDismiss")
                resultDialog = null
                // Closing the sheet clears the reference and brings back the live camera.
                mState.reset()
            }
        })
        // The sheet is shown on the activity's fragment manager, not a child manager.
        activity?.supportFragmentManager?.let { resultDialog?.show(it, "result") }
    }

    /**
     * Returns true only when the guide is shown by this call; the stored flag makes that happen at
     * most once while the "sp_camera_file" preferences persist.
     */
    private suspend fun checkShowUserGuideDialog(isCamera: Boolean): Boolean {
        //camera是相机，gallery是相册
        // The guide is only offered for camera captures, never for gallery ones.
        if (!isCamera) return false
        //相机
        return if (isShowedUserGuideDialog()) {
            false
        } else {
            showUserGuide()
            setShowedUserGuideDialog()
            true
        }
    }

    /**
     * The flag is read on the IO dispatcher; without a context it reads as false.
     */
    private suspend fun isShowedUserGuideDialog(): Boolean {
        return withContext(Dispatchers.IO) {
            val sp =
                context?.getSharedPreferences(
                    "sp_camera_file",
                    Context.MODE_PRIVATE
                )
            sp?.getBoolean("key_camera_guide_dialog", false) ?: false
        }
    }

    /**
     * Marks the guide as shown on the IO dispatcher; without a context nothing is written.
     */
    private suspend fun setShowedUserGuideDialog() {
        withContext(Dispatchers.IO) {
            context?.getSharedPreferences(
                "sp_camera_file",
                Context.MODE_PRIVATE
            )
                ?.edit()
                ?.putBoolean("key_camera_guide_dialog", true)
                ?.apply()
        }
    }

    /**
     * Shows the throwable's message as a short toast when present, or the generic failure string
     * as a long toast.
     */
    private fun showTranslateError(throwable: Throwable? = null) {
        context?.let {
            val message: String? = throwable?.message
            if (message == null || message.isEmpty()) {
                Toast.makeText(it, R.string.camera_translate_failed, Toast.LENGTH_LONG)
                    .show()
            } else {
                Toast.makeText(it, message, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun resetCameraStatus() {
        mState.reset()
    }

    /**
     * Shared by the gallery, share and screenshot paths: the status is set to gallery translating
     * before loading, so the callbacks report gallery outcomes; no network check happens here.
     */
    private fun setImageFromUri(uri: Uri) {
        currentStatus = STATE_TRANSLATING_GALLERY
        // CENTER_INSIDE shows the whole picked image rather than cropping it like camera frames.
        binding.previewImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
        binding.overlayImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
        enterTranslateState()
        doOcrTranslate(uri)
    }

    /**
     * Follows the gallery path and logs the same event as setImageFromGallery.
     */
    fun setImageFromShot(uri: Uri) {
        setImageFromUri(uri)
        context?.let { EventLogger.log(it, "PT_gallery_iden_click") } ?: return
    }

    fun setImageFromGallery(uri: Uri) {
        setImageFromUri(uri)
        context?.let {
            EventLogger.log(it, "PT_gallery_iden_click")
        } ?: return
    }

    /**
     * 截屏进入相机时显示
     */
    fun setScreenShotMode(mode:Boolean){
        // Affects only later reset calls, which then close the activity.
        screenShotMode = mode
    }
}
