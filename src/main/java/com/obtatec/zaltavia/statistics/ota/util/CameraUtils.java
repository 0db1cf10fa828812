/*
 * Measures the largest picture resolution, in pixels, of the front and back cameras through
 * android.hardware.Camera. The variants that take a preference probe once and store the result. -1
 * means the CAMERA permission is missing, no camera faces that way, or probing failed. Probing
 * opens the camera, so it can fail if another client holds it.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import android.content.Context;
import android.hardware.Camera;

import com.obtatec.zaltavia.statistics.ota.business.DeviceInfoPreference;

import java.util.List;

public class CameraUtils {
    /**
     * Kept apart from -1 so that a stored "unavailable" result of -1 still counts as cached.
     */
    private static final long NULL_DATA = -2;

    public static long getFrontCameraPixel(Context context, DeviceInfoPreference preference) {
        long pixel = preference.getFrontCameraPixel(NULL_DATA);
        if (pixel != NULL_DATA) {
            return pixel;
        }
        // Caches whatever comes back, including -1, so a missing camera is not probed again.
        pixel = getFrontCameraPixel(context);
        preference.saveFrontCameraPixel(pixel);
        return pixel;
    }

    public static long getBackCameraPixel(Context context, DeviceInfoPreference preference) {
        long pixel = preference.getBackCameraPixel(NULL_DATA);
        if (pixel != NULL_DATA) {
            return pixel;
        }
        pixel = getBackCameraPixel(context);
        preference.saveBackCameraPixel(pixel);
        return pixel;
    }

    public static long getFrontCameraPixel(Context context) {
        if (!Utils.hasPermission(context, "android.permission.CAMERA")) {
            return -1;
        }
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount <= 0) {
            return -1;
        }
        try {
            int i = 0;
            // Scans upward from index 0 and measures the first front-facing camera it finds.
            while (i < cameraCount) {
                if (getCameraFace(i) != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    i++;
                } else {
                    return getCameraPixel(i);
                }
            }
            return -1;
        } catch (Exception e) {
            LogUtils.logeForce(e);
            return -1;
        }
    }

    private static long getCameraPixel(int index) {
        Camera camera = null;
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened. The catch
            // below turns that into -1.
            camera = Camera.open(index);
            List<Camera.Size> sizeList = camera.getParameters().getSupportedPictureSizes();
            // Takes the first and last entries of the supported size list and keeps the larger
            // product, so list order does not matter. For example, 640x480 and 4000x3000 give
            // 12000000.
            Camera.Size maxSize = sizeList.get(0);
            Camera.Size minSize = sizeList.get(sizeList.size() - 1);
            long maxPixel = maxSize.height * maxSize.width;
            long minPixel = minSize.height * minSize.width;
            if (maxPixel < minPixel) {
                maxPixel = minPixel;
            }
            if (camera == null) {
                return maxPixel;
            }
            // Releases the camera before returning so that it can be opened again later.
            camera.release();
            return maxPixel;
        } catch (Exception e) {
            LogUtils.logeForce(e);
            if (camera == null) {
                return -1;
            }
            camera.release();
            return -1;
        } catch (Throwable th) {
            if (camera != null) {
                camera.release();
            }
            throw th;
        }
    }

    private static int getCameraFace(int index) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(index, cameraInfo);
        return cameraInfo.facing;
    }

    public static long getBackCameraPixel(Context context) {
        if (!Utils.hasPermission(context, "android.permission.CAMERA")) {
            return -1;
        }
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount <= 0) {
            return -1;
        }
        try {
            // Scans downward from the highest index, so with several back cameras the
            // highest-numbered one is measured.
            for (int i = cameraCount - 1; i >= 0; i--) {
                if (getCameraFace(i) == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return getCameraPixel(i);
                }
            }
            return -1;
        } catch (Exception e) {
            LogUtils.logeForce(e);
            return -1;
        }
    }
}
