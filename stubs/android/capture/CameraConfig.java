package capture;

/**
 * Stand-in for Matisse's CaptureStrategy (the Matisse picker is not served): where a photo taken
 * from the picker goes, shared through the FileProvider of the given authority.
 */
public class CameraConfig {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CameraConfig(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
