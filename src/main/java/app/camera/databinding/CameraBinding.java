/*
 * Gives typed access to the views of a camera screen layout, so callers reach each child through a
 * field instead of a lookup. The static bind method walks an already inflated root, finds each
 * required child by resource id, and builds an instance only when all of them are present. If one
 * is absent, it throws an exception naming that id. The fields are final, and getRoot hands back
 * the same root that bind received.
 */
package app.camera.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.photo.translation.R;
import com.cylerex.lib.views.AutoElegantTextView;
import com.cylerex.translate.base.view.AutoConstraintLayout;
import com.cylerex.translate.camera.view.CameraCircleView;
import com.cylerex.translate.camera.view.CameraView;

public final class CameraBinding implements ViewBinding {
    @NonNull
    public final AutoConstraintLayout rootLayout;

    @NonNull
    public final AutoConstraintLayout containerLayout;

    @NonNull
    public final CameraCircleView captureButton;

    @NonNull
    public final LinearLayout failToastLayout;

    @NonNull
    public final AutoElegantTextView failToastText;

    @NonNull
    public final ImageView infoIcon;

    @NonNull
    public final AppCompatImageView exchangeIcon;

    @NonNull
    public final View exchangeClickArea;

    @NonNull
    public final AppCompatImageView previewImage;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final AppCompatImageView overlayImage;

    /**
     * Filled from the view with id preview_container, not from an id named after this field.
     */
    @NonNull
    public final CameraView previewView;

    /**
     * A nested binding rather than a view; its root is the child found under the progress id.
     */
    @NonNull
    public final ProgressBinding progressLayout;

    @NonNull
    public final AutoElegantTextView sourceLanguageText;

    @NonNull
    public final AutoElegantTextView targetLanguageText;

    /**
     * Stores each argument as given without checking it; bind is the path that guarantees every
     * argument was actually found in the layout.
     */
    public CameraBinding(@NonNull AutoConstraintLayout rootLayout, @NonNull AutoConstraintLayout containerLayout,
                          @NonNull CameraCircleView captureButton, @NonNull LinearLayout failToastLayout,
                          @NonNull AutoElegantTextView failToastText, @NonNull ImageView infoIcon,
                          @NonNull AppCompatImageView exchangeIcon, @NonNull View exchangeClickArea,
                          @NonNull AppCompatImageView previewImage, @NonNull ImageView backIcon,
                          @NonNull AppCompatImageView overlayImage, @NonNull CameraView previewView,
                          @NonNull ProgressBinding progressLayout,
                          @NonNull AutoElegantTextView sourceLanguageText,
                          @NonNull AutoElegantTextView targetLanguageText) {
        this.rootLayout = rootLayout;
        this.containerLayout = containerLayout;
        this.captureButton = captureButton;
        this.failToastLayout = failToastLayout;
        this.failToastText = failToastText;
        this.infoIcon = infoIcon;
        this.exchangeIcon = exchangeIcon;
        this.exchangeClickArea = exchangeClickArea;
        this.previewImage = previewImage;
        this.backIcon = backIcon;
        this.overlayImage = overlayImage;
        this.previewView = previewView;
        this.progressLayout = progressLayout;
        this.sourceLanguageText = sourceLanguageText;
        this.targetLanguageText = targetLanguageText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        // This is the rootView passed to bind, cast to AutoConstraintLayout, so it is the whole
        // inflated layout.
        return rootLayout;
    }

    @NonNull
    public static CameraBinding bind(@NonNull View rootView) {
        // Updated before every lookup so that, when a break leaves the block, it still holds the
        // id that failed; if the info lookup returns null, id equals R.id.info at the throw.
        int id;
        // Every failed lookup breaks out of this labeled block to the throw below; only the return
        // inside it avoids that path.
        missingId: {
            // The cast assumes the layout's root is an AutoConstraintLayout; any other root type
            // throws ClassCastException before any child is looked up.
            AutoConstraintLayout rootLayout = (AutoConstraintLayout) rootView;
            id = R.id.btn_control;
            // The result type is inferred from the variable, so a child found under this id but of
            // another view class fails with a ClassCastException rather than reaching the null
            // check.
            CameraCircleView captureButton = ViewBindings.findChildViewById(rootView, id);
            if (captureButton == null) {
                break missingId;
            }

            id = R.id.camera_layout;
            AutoConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
            if (containerLayout == null) {
                break missingId;
            }

            // Looked up without a null check; its absence is not an error
            ViewBindings.findChildViewById(rootView, R.id.camera_title_layout);
            // Required, since a missing view breaks out to the throw, but it is never stored in
            // the binding; the check only enforces that the layout contains it.
            id = R.id.dst_center_point;
            View dstCenterPoint = ViewBindings.findChildViewById(rootView, id);
            if (dstCenterPoint == null) {
                break missingId;
            }

            id = R.id.fail_toast;
            LinearLayout failToastLayout = ViewBindings.findChildViewById(rootView, id);
            if (failToastLayout == null) {
                break missingId;
            }

            id = R.id.fail_toast_text;
            AutoElegantTextView failToastText = ViewBindings.findChildViewById(rootView, id);
            if (failToastText == null) {
                break missingId;
            }

            id = R.id.info;
            ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
            if (infoIcon == null) {
                break missingId;
            }

            id = R.id.iv_exchange;
            AppCompatImageView exchangeIcon = ViewBindings.findChildViewById(rootView, id);
            if (exchangeIcon == null) {
                break missingId;
            }

            id = R.id.iv_exchange_click;
            View exchangeClickArea = ViewBindings.findChildViewById(rootView, id);
            if (exchangeClickArea == null) {
                break missingId;
            }

            id = R.id.iv_preview;
            AppCompatImageView previewImage = ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            id = R.id.mol_camera_iv_back;
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.overlay;
            AppCompatImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
            if (overlayImage == null) {
                break missingId;
            }

            id = R.id.preview_container;
            // The CameraView found under preview_container is what ends up in the previewView
            // field.
            CameraView previewContainer = ViewBindings.findChildViewById(rootView, id);
            if (previewContainer == null) {
                break missingId;
            }

            id = R.id.progress;
            View progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            // The raw progress view is wrapped in its own binding at once, and only that binding
            // is kept.
            ProgressBinding progressBinding = ProgressBinding.bind(progressLayout);

            // Like dstCenterPoint, it must be present, but it is dropped after this check.
            id = R.id.src_center_point;
            View srcCenterPoint = ViewBindings.findChildViewById(rootView, id);
            if (srcCenterPoint == null) {
                break missingId;
            }

            id = R.id.tv_source_language;
            AutoElegantTextView sourceLanguageText = ViewBindings.findChildViewById(rootView, id);
            if (sourceLanguageText == null) {
                break missingId;
            }

            id = R.id.tv_target_language;
            AutoElegantTextView targetLanguageText = ViewBindings.findChildViewById(rootView, id);
            if (targetLanguageText == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameters, since several share a type
            // and a swap would still compile.
            return new CameraBinding(rootLayout, containerLayout, captureButton,
                    failToastLayout, failToastText, infoIcon, exchangeIcon, exchangeClickArea, previewImage, backIcon,
                    overlayImage, previewContainer, progressBinding, sourceLanguageText,
                    targetLanguageText);
        }
        // getResourceName gives the full package:type/entry name, such as package:id/info, so the
        // message shows the readable id rather than its integer value.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means no partly bound instance is ever returned to a caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
