// Stand-in for the camera device, which these machines lack: a Robolectric shadow of
// android.hardware.Camera whose lens sees the image file that the run names. A still capture hands
// over that file's bytes; a preview frame is that image, in NV21, at a preview size of its own.
// Frames stands in for YuvImage's JPEG encoder, which Robolectric lacks (it writes nothing).
package stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    /** What the lens sees. */
    public static File image;
    /** false: the camera cannot be opened, as when another app holds it. */
    public static boolean available = true;
    public static boolean captureFails = false;

    @RealObject
    private Camera camera;

    /** One back camera whose sensor is upright, looking at the image. */
    public static void sees(File image) {
        StandInCamera.image = image;
        available = true;
        captureFails = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        addCameraInfo(0, info);
    }

    @Implementation
    protected static Camera open() {
        if (!available) throw new RuntimeException("Fail to connect to camera service");
        return Shadow.newInstanceOf(Camera.class);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (captureFails) throw new RuntimeException("takePicture failed");
        try {
            // Calls jpeg at once and skips shutter and raw. Camera calls back later and accepts a
            // null jpeg, which throws here.
            jpeg.onPictureTaken(Files.readAllBytes(image.toPath()), camera);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        Bitmap frame = BitmapFactory.decodeFile(image.getPath());
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(frame.getWidth(), frame.getHeight());
        camera.setParameters(parameters);
        // The frame comes at once, and the preview size is changed to the image's.
        callback.onPreviewFrame(nv21(frame), camera);
    }

    @Implements(YuvImage.class)
    public static class Frames {
        @RealObject
        private YuvImage yuv;

        /** NV21 to RGB (BT.601), then Bitmap's JPEG encoder. */
        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            byte[] data = yuv.getYuvData();
            int w = yuv.getWidth(), h = yuv.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            for (int y = rect.top; y < rect.bottom; y++) {
                for (int x = rect.left; x < rect.right; x++) {
                    int i = w * h + (y / 2) * w + (x & ~1);
                    int c = (data[y * w + x] & 0xff) - 16, v = (data[i] & 0xff) - 128, u = (data[i + 1] & 0xff) - 128;
                    bitmap.setPixel(x - rect.left, y - rect.top, Color.rgb(clamp(298 * c + 409 * v + 128 >> 8),
                            clamp(298 * c - 100 * u - 208 * v + 128 >> 8), clamp(298 * c + 516 * u + 128 >> 8)));
                }
            }
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }
    }

    private static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = w * h + (y / 2) * w + x;
                    out[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[i + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }
}
