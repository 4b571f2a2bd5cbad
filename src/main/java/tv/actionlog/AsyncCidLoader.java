package tv.actionlog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asynchronous Cid Loading Class
 *
 */
public abstract class AsyncCidLoader {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Constructor
     */
    public AsyncCidLoader() {}

    /**
     * Load CID asynchronously.
     * @param context Context
     */
    public boolean loadCidAsync(final Context context) {
        // The posted runnable runs later on the main thread, not in the background. It only
        // creates the provider; the CID is not read here.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onCidLoaded(new CidProvider(context));
            }
        });
        // Always returns true. onError and onFinished are not called from this method.
        return true;
    }

    /**
     * Event handler for an error.
     */
    public abstract void onError();

    /**
     * Event handler when CID is loaded.
     * @param provider Cid Provider
     */
    public abstract void onCidLoaded(CidProvider provider);

    /**
     * Event handler when the process is completed.
     */
    public void onFinished() {}
}
