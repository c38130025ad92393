/*
 * Checks the request's extra, then empties the cache directory on a pool thread while the
 * broadcast is held open.
 */
package com.pelmetor.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmetor.util.ThreadPoolUtil;
import com.pelmetor.util.ToolUtil;

import java.io.File;

/**
 * Clears the app's cache folder (downloaded images and temporary files) when the settings screen
 * asks with the "clean" extra ToolUtil.NEED_CLEAN.
 */
public class CleanCacheReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other value, or a missing one, leaves the cache alone.
        if (!ToolUtil.NEED_CLEAN.equals(intent.getStringExtra("clean"))) {
            return;
        }
        final File cache = context.getCacheDir();
        // goAsync keeps the broadcast alive after onReceive returns; finish must run once the
        // deletion ends.
        final PendingResult result = goAsync();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                deleteContents(cache);
                result.finish();
            }
        });
    }

    /**
     * The cache directory itself is kept. Children are deleted before their parent, because a
     * folder must be empty before it can be deleted.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}
