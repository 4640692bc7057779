package com.limelight.grid.assets;

import android.content.Context;

import java.io.File;

/**
 * Files kept on disk for a host, in a folder of the cache named by the host's uuid.
 */
public class DiskAssetLoader {
    private final File cacheDir;

    public DiskAssetLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "boxart");
    }

    public void deleteAssetsForComputer(String uuid) {
        delete(new File(cacheDir, uuid));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
