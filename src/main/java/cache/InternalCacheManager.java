package cache;

import com.welriza.app.activity.App;
import com.welriza.app.util.FileUtil;

import java.io.File;

/**
 * Size and clearing of the app's internal cache directory (Context.getCacheDir).
 */
public class InternalCacheManager {

    private static InternalCacheManager instance;

    private InternalCacheManager() {
    }

    public static synchronized InternalCacheManager getInstance() {
        if (instance == null) {
            instance = new InternalCacheManager();
        }
        return instance;
    }

    /**
     * Total size in bytes of the files under the cache directory.
     */
    public long getCacheSize() {
        File dir = App.getInstance().getCacheDir();
        return dir == null ? 0 : FileUtil.getFileSize(dir);
    }

    /**
     * Deletes everything under the cache directory and keeps the directory itself; true when all
     * of it was deleted.
     */
    public boolean clear() {
        File dir = App.getInstance().getCacheDir();
        if (dir == null) {
            return true;
        }
        File[] children = dir.listFiles();
        boolean success = true;
        if (children != null) {
            for (File child : children) {
                success &= FileUtil.deleteRecursively(child);
            }
        }
        return success;
    }
}
