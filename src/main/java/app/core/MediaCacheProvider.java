/*
 * Lazily builds one shared least-recently-used media cache in a media folder under the given cache
 * directory, and returns that same instance on every later call.
 */
package app.core;

import android.content.Context;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

@UnstableApi
public class MediaCacheProvider {
    /**
     * Heavy-weight instance of Promo Media Cache, singleton pattern
     */
    public static SimpleCache mediaCache = null;

    public static SimpleCache getMediaCache(Context context, File cacheDir) {
        // Once the instance exists, the context and directory passed to later calls are ignored.
        if (mediaCache == null) {
            // 2 << 19 is 1,048,576, so the limit is 52,428,800 bytes; the least recently used
            // entries are evicted past it.
            final long maxFileCacheSize = 50 * (2 << 19); // 50MB max
            File mediaCachePath = new File(cacheDir, "media");

            LeastRecentlyUsedCacheEvictor storageSizeLimiter = new LeastRecentlyUsedCacheEvictor(maxFileCacheSize);
            StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context);

            mediaCache = new SimpleCache(mediaCachePath, storageSizeLimiter, databaseProvider);
        }

        return mediaCache;
    }
}
