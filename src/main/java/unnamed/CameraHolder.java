package unnamed;

import com.pelrenia.citykomi.common.camera.qrcode.OCamera;

public class CameraHolder {
    private static CameraInterface camera = null;

    /**
     * This is a singleton for CameraInterface.
     * @return the single instance
     */
    public static CameraInterface getCamera() {
        // Created on the first call and returned unchanged on every later call.
        if(camera == null) {
            camera = new OCamera();
        }
        return camera;
    }
}
