/*
 * Singleton that owns configuration, session parameters and a thread pool, and sends hits. The
 * constructor resolves the client id and seeds the session. If the config URL starts with "http",
 * run() is submitted to load remote settings, and hits dispatched meanwhile wait in pendingHits
 * until finishSetup ends queueing and flushes them; otherwise setup finishes at once. dispatch
 * merges session values into each hit, points it at the image URL and submits it to the executor.
 */
package analytics2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles configuration and dispatches analytics requests.
 */
public final class Tracker implements Runnable {

    public static final String TAG = Tracker.class.getName();

    public static Tracker instance = null;
    /**
     * Most recent hit dispatched with type pageView; later hits read values from it.
     */
    public Hit lastPageView;
    public final Session session;
    public final ConcurrentLinkedQueue<Hit> pendingHits;
    public ThreadPoolExecutor executor;
    public Config config;
    public Future<?> configFuture;
    /**
     * While true, dispatch stores hits in pendingHits instead of submitting them; set when a
     * remote config load starts and cleared by finishSetup.
     */
    public boolean queueing;
    public Store<?> store;

    /**
     * Shuts the executor down without interrupting tasks already submitted, drops state and the
     * singleton, and restarts request ids at zero, so the next getInstance builds a fresh tracker
     * with its own config.
     */
    public static synchronized void reset() {
        if (null != instance) {
            if (null != instance.executor) {
                instance.executor.shutdown();
                instance.executor = null;
            }
            instance.config = null;
            instance.lastPageView = null;
            instance.store = null;
            instance.pendingHits.clear();
        }
        Hit.requestCount = 0;
        instance = null;
    }

    public static synchronized Tracker getInstance(Config config) {
        // Once created, later calls ignore their config argument: the first caller's settings stay
        // until reset.
        if (null == instance) {
            instance = new Tracker(config, null);
        }
        return instance;
    }

    public static synchronized Tracker getInstanceWithStore(Config config, Store<?> store) {
        if (null == instance) {
            instance = new Tracker(config, store);
        }
        return instance;
    }

    public Tracker(Config config, Store<?> store) {
        pendingHits = new ConcurrentLinkedQueue<>();
        session = new Session();
        this.config = config;
        this.store = store;

        if (null == this.config) {
            this.config = new Config(null, null);
        }

        Logger.setLevel(this.config.getLogLevel());

        if (null == this.store) {
            this.store = new DefaultStore();
        }

        String clientId = this.config.getClientId();
        // Client id order: explicit config value, then the stored value, then a new random UUID
        // written back to the store so later trackers on the same store reuse it.
        if (null == clientId) {
            clientId = this.store.get(ParamKeys.KEY_CLIENT_ID);
            if(Logger.enabled){
                Logger.logTagged(TAG, "client id from storage " + clientId);
            }
        }

        if (null == clientId) {
            if(Logger.enabled){
                Logger.logTagged(TAG, "no client id, creating one...");
            }
            clientId = UUID.randomUUID().toString();
            this.store.put(ParamKeys.KEY_CLIENT_ID, clientId);
        }

        this.config.setClientId(clientId);
        session.put(ParamKeys.KEY_CLIENT_ID, clientId);
        session.put(ParamKeys.KEY_TRACKING_ID, this.config.getTrackingId());
        // No core threads and a SynchronousQueue: each submitted task gets an idle or new thread
        // at once, nothing waits in a queue, and idle threads end after five seconds.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 5, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());

        String url = this.config.get(Config.KEY_CONFIG_URL);

        if (null != url && url.startsWith("http")) {
            queueing = true;
            configFuture = executor.submit(this);
        } else {
            finishSetup();
        }
    }

    public Config getConfig() {
        return config;
    }

    public final void finishSetup() {
        setSessionParam(ParamKeys.KEY_EMPTY, UUID.randomUUID().toString());
        // Must be cleared before flushQueue, otherwise each dispatch inside the flush would put
        // the hit straight back into pendingHits.
        queueing = false; // if it wasn't

        flushQueue();
    }

    /**
     * Blocks until the last stored future completes; dispatch replaces configFuture with each
     * hit's future, so after dispatching it waits for the latest hit rather than the config load.
     * Errors are swallowed.
     */
    public void waitForConfig() {
        if (null != configFuture) {
            try {
                configFuture.get();
            } catch (InterruptedException | ExecutionException ex) {
                if (Logger.verbose) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final void flushQueue() {
        final String baseUrl = config.get(Config.KEY_BASE_URL);
        // Without a base URL the queue is left intact for a later flush.
        if (null == baseUrl) {
            return;
        }

        final Iterator<Hit> iterator = pendingHits.iterator();
        while (iterator.hasNext()) {
            Hit hit = iterator.next();
            if(Logger.enabled){
                Logger.logTagged(TAG, "dequeueing... " + hit.get(ParamKeys.KEY_TYPE));
            }
            // queueing is already false here, so each hit takes dispatch's submit branch and gets
            // session values and the image URL.
            dispatch(hit);
        }

        pendingHits.clear();
    }

    public String getSessionParam(String key) {
        return session.get(key);
    }

    public Session getSession() {
        return session;
    }

    /**
     * Dispatch single hit at a time on a worker thread of the Tracker's executor.
     *
     * @param hit single analytics hit.
     * @return the given hit
     */
    public Hit dispatch(Hit hit) {
        if (null == hit) {
            return null;
        }

        if (null != lastPageView) {
            hit.put(ParamKeys.KEY_EMPTY, lastPageView.get(ParamKeys.KEY_PAGE));
            hit.put(ParamKeys.KEY_EMPTY, lastPageView.get(ParamKeys.KEY_EMPTY));
        }

        // Compares the type stored now; a screenView hit becomes a page view only later in
        // Hit.call, so it is not recorded as lastPageView here.
        if (hit.get(ParamKeys.KEY_TYPE).equalsIgnoreCase(Hit.HitType.PAGE_VIEW)) {
            lastPageView = hit;
        }

        if (queueing) {
            if(Logger.enabled){
                Logger.logTagged(TAG, "queueing... " +
                        hit.get(ParamKeys.KEY_TYPE) + ", " + hit.get(ParamKeys.KEY_CATEGORY));
            }
            // Queued hits are stored unchanged and pass through dispatch again when flushed.
            pendingHits.add(hit);
        } else {
            // The returned future replaces configFuture; session values fill only keys the hit
            // lacks, and a null image URL makes Hit.call return without sending.
            configFuture = executor.submit(
                    /*
                     * copy the session params into the hit, point it at the image url
                     * and send it with the current config
                     */
                    hit.mergeFrom(session).
                            setUrl(config.getImageUrl()).setConfig(config)
            );
        }
        return hit;
    }

    public Tracker setSessionParam(String key, String value) {
        session.put(key, value);
        return this;
    }

    /**
     * Completes setup by loading the remote config from the config url.
     */
    @Override
    public void run() {
        // config is null after reset; setup is still finished so queueing ends.
        if (null == config) {
            finishSetup();
            return;
        }
        final String configUrl = config.get(Config.KEY_CONFIG_URL);
        if (null == configUrl || !configUrl.startsWith("http")) {
            finishSetup();
            return;
        }

        HttpURLConnection connection = null;
        try {
            String configRequestUrl = configUrl.replace(ParamKeys.KEY_EMPTY, config.getTrackingId());
            UrlQueryBuilder builder = new UrlQueryBuilder(new URI(configRequestUrl));
            URL serviceUrl = new URL(builder.build().toString());
            connection = (HttpURLConnection) serviceUrl.openConnection();
            connection.setConnectTimeout(config.getTimeout() * 1000);
            connection.setReadTimeout(config.getTimeout() * 1000);
            // Reads the whole body into memory, decodes it as UTF-8 and parses it with Gson as a
            // flat JSON object of string values, then merges it through Config.putAll.
            try (InputStream istream = new BufferedInputStream(connection.getInputStream());) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = istream.read(buffer)) != -1) {
                    result.write(buffer, 0, read);
                }
                final com.google.gson.Gson gson = new com.google.gson.Gson();
                final Type typeOfMap = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> maps = (Map<String, String>) gson.fromJson(result.toString("UTF-8"), typeOfMap);
                config.putAll(maps);
                Logger.setLevel(config.getLogLevel());
            }
        } catch (URISyntaxException | IOException ex) {
            if (Logger.verbose) {
                ex.printStackTrace();
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
            // Runs on success and failure alike, including unchecked parse errors, so queueing
            // ends and held hits are sent with whatever config is available.
            finishSetup();
        }
    }

}
