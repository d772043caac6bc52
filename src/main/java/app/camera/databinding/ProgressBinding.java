package app.camera.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.photo.translation.R;

/**
 * View binding for the scanning progress layout, whose root is the MotionLayout.
 */
public final class ProgressBinding implements ViewBinding {
    @NonNull
    public final MotionLayout motionLayout;

    private ProgressBinding(@NonNull MotionLayout motionLayout) {
        this.motionLayout = motionLayout;
    }

    @Override
    @NonNull
    public MotionLayout getRoot() {
        return motionLayout;
    }

    @NonNull
    public static ProgressBinding bind(@NonNull View rootView) {
        ImageView imageView6 = ViewBindings.findChildViewById(rootView, R.id.imageView6);
        if (imageView6 == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.imageView6)));
        }
        return new ProgressBinding((MotionLayout) rootView);
    }
}
