package unnamed;

/**
 * Marks the QR scanner activity that CameraHolder supplies; callers start it by its class.
 */
public interface CameraInterface {
}
