package com.talsato.view;

import android.content.Context;

import java.io.File;

/**
 * Keeps downloaded images in the app's cache folder; clearCache empties that folder.
 */
public class ImageLoader {
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
    }

    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
