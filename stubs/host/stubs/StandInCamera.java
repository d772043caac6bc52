// Stand-in for the camera device, which these machines lack: a Robolectric shadow of
// android.hardware.Camera whose lens sees the image file that the run names. A still capture hands
// over that file's bytes; a preview frame is that image scaled to the preview size, in NV21.
package stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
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
            jpeg.onPictureTaken(Files.readAllBytes(image.toPath()), camera);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap frame = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(image.getPath()), size.width, size.height, true);
        callback.onPreviewFrame(nv21(frame), camera);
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
