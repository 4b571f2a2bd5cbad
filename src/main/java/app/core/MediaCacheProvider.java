package app.core;

import android.content.Context;

import j3.l0_2;

import java.io.File;

import k3.g_2;
import m3.q_2;
import m3.t_2;

@l0_2
public class MediaCacheProvider {
    /**
     * Heavy-weight instance of Promo Media Cache, singleton pattern
     */
    public static t_2 mediaCache = null;

    /**
     * Only the first call builds the cache; later calls ignore their context and cacheDir.
     */
    public static t_2 getMediaCache(Context context, File cacheDir) {
        if (mediaCache == null) {
            // 2 << 19 is 1,048,576, so the limit is 52,428,800 bytes.
            final long maxFileCacheSize = 50 * (2 << 19); // 50MB max
            File mediaCachePath = new File(cacheDir, "media");

            q_2 storageSizeLimiter = new q_2(maxFileCacheSize);
            g_2 jsonSerializer = new g_2(context);

            mediaCache = new t_2(mediaCachePath, storageSizeLimiter, jsonSerializer);
        }

        return mediaCache;
    }
}
