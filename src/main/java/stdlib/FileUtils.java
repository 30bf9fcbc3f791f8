package stdlib;

import java.io.File;

/** Hand-on to kotlin.io.FilesKt for ChatFragment. */
public final class FileUtils {
    private FileUtils() {
    }

    public static File copyTo(File source, File target) {
        return kotlin.io.FilesKt.copyTo(source, target, false, 8192);
    }
}
