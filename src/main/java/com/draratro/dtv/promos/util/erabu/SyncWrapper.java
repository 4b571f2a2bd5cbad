/*
 * Keeps the app's promotional content in step with a remote content server through a SyncManager,
 * and hands the synced items to registered listeners. Construction registers a handler for each
 * content type and sets up the API key and headers; start() subscribes this object to sync
 * callbacks and starts a sync, and each listener registration also starts one. When a sync ends,
 * onSyncFinished reads the stored provision, promotion, notification and section items on a
 * background task, compares their hashes with the previous round, and calls the listeners. Newly
 * added listeners always get the next result, while settled listeners get it only when content
 * changed. A live-call counter makes the last outstanding sync, whether it succeeds or fails,
 * schedule a follow-up one day later.
 */
package com.draratro.dtv.promos.util.erabu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Card;
import com.draratro.dtv.promos.model.GeneralNotification;
import com.draratro.dtv.promos.model.LegalItem;
import com.draratro.dtv.promos.model.OptinItem;
import com.draratro.dtv.promos.model.Page;
import com.draratro.dtv.promos.model.PageGroupConfig;
import com.draratro.dtv.promos.model.Poster;
import com.draratro.dtv.promos.model.Product;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.Sections;
import com.draratro.dtv.promos.model.SettingItem;
import com.draratro.dtv.promos.model.Survey;
import com.draratro.dtv.sonyselect.api.synchronization.SyncError;
import com.draratro.dtv.sonyselect.api.synchronization.SyncListener;
import com.draratro.dtv.sonyselect.api.synchronization.SyncManager;
import com.draratro.dtv.sonyselect.api.synchronization.SyncRequest;
import com.draratro.dtv.sonyselect.api.synchronization.SyncResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import format.DateFormats;

public class SyncWrapper implements SyncListener {
    /**
     * Takes the just-in lock before the settled one, the same order the call and process methods
     * use, so the two locks are never held in opposite orders. The listener is removed from both
     * sets, so it stops receiving calls whether or not it has been promoted yet.
     */
    public void unregisterOnSectionsItemChangeListener(OnSectionsItemChangeListener listener) {
        synchronized(this.mJustInOnSectionsItemChangeListener) {
            this.mJustInOnSectionsItemChangeListener.remove(listener);
            synchronized(this.mOnSectionsItemChangeListener) {
                this.mOnSectionsItemChangeListener.remove(listener);
            }

        }
    }
    private static final String TAG = SyncWrapper.class.getName();
    /**
     * 86400 seconds is 24 * 60 * 60, one day.
     */
    private static final int SYNC_INTERVAL_IN_SECONDS = 86400;
    /**
     * Starts as a fixed default in initWrapper and is replaced by the stored preference value when
     * that value is non-null.
     */
    private String apiKey;
    private Context mContext;
    /**
     * Extra registration parameters passed to the SyncManager before each sync; performSync may
     * add "qaData" and "cc" entries to this same map.
     */
    private HashMap<String, String> mRegistrationOptions;
    private SyncManager mSyncManager;
    /**
     * When true, the next request built is marked as a forced sync, and the flag is cleared right
     * after.
     */
    private boolean mSyncFromRegister = false;
    /**
     * Counts syncs started but not yet ended by onSyncFinished or onSyncError; reSync only
     * schedules a new sync when this is back at zero.
     */
    private AtomicInteger mSyncCallLiveCounter = new AtomicInteger();
    /**
     * Hash of the provision item delivered last; null until the first provision is seen, so the
     * first one always counts as changed.
     */
    private String mCurrentProvisionItemHash = null;
    /**
     * Item hashes from the previous round, one set per content kind, used to decide whether the
     * new items are unchanged.
     */
    private final Set<String> mCurrentPromoItemsHash = new HashSet();
    private final Set<String> mCurrentSectionsItemsHash = new HashSet();
    private final Set<String> mCurrentNotifItemsHash = new HashSet();
    /**
     * Each content kind has two listener sets: the just-in set holds listeners added since the
     * last delivery, and the plain set holds listeners that have already received at least one
     * result.
     */
    private final Set<SyncWrapper.OnProvisionItemChangeListener> mOnProvisionItemChangeListener = new HashSet();
    private final Set<SyncWrapper.OnProvisionItemChangeListener> mJustInOnProvisionItemChangeListener = new HashSet();
    private final Set<SyncWrapper.OnPromoItemChangeListener> mOnPromoItemChangeListener = new HashSet();
    private final Set<SyncWrapper.OnPromoItemChangeListener> mJustInOnPromoItemChangeListener = new HashSet();
    private final Set<SyncWrapper.OnSectionsItemChangeListener> mOnSectionsItemChangeListener = new HashSet();
    private final Set<SyncWrapper.OnSectionsItemChangeListener> mJustInOnSectionsItemChangeListener = new HashSet();
    private final Set<SyncWrapper.OnNotifItemChangeListener> mOnNotifItemChangeListener = new HashSet();
    private final Set<SyncWrapper.OnNotifItemChangeListener> mJustInOnNotifItemChangeListener = new HashSet();
    private final Set<SyncWrapper.OnSyncErrorListner> syncErrorListner = new HashSet();
    /**
     * Extra HTTP headers added to every sync request; replaced by a single no-cache header when
     * that preference is on.
     */
    private HashMap<String, String> customerHeader;

    /**
     * Builds a request from resource strings, the app version, the device name and the stored
     * model name. It returns null when no model name is stored, and performSync then abandons the
     * sync.
     */
    private SyncRequest buildSyncRequest() {
        String serverUri = this.mContext.getString(R.string.server_uri_v4);
        String clientName = this.mContext.getString(R.string.client_name);
        String version = PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT);
        String generation = Build.DEVICE;
        String modelName=PromoPrefsStore.getInstance(mContext).getModelName();
        if(modelName!=null){

            SyncRequest.Builder builder = new SyncRequest.Builder(serverUri, this.apiKey, "com.draratro.dtv.promos.provider", clientName, version, modelName);
            if (this.customerHeader != null && this.customerHeader.size() > 0) {
                builder.customRequestHeader(this.customerHeader);
            }

            builder.generation(generation);
            builder.sendModelNameFlg(true);
            // A forced request is built at most once per setting of the flag, because the flag is
            // reset here as soon as it is used.
            if (this.mSyncFromRegister) {
                builder.forceSync(1);
                this.mSyncFromRegister = false;
            }

            return builder.build();
        }else{
            Log.e(TAG, "error getting model name, aborting sync");
            return null;
        }

    }

    /**
     * Works out who to notify under both locks, then calls them outside the locks, so a listener
     * that registers or unregisters from inside onChange cannot deadlock. Just-in listeners are
     * always included and then promoted into the settled set; settled listeners are added only
     * when the items changed. For example, listener A added before an unchanged sync is called
     * once and promoted, and on the next unchanged sync A is skipped.
     */
    private void callNotifItemListeners(List<GeneralNotification> items, boolean unchanged) {
        HashSet listeners;
        synchronized(this.mJustInOnNotifItemChangeListener) {
            synchronized(this.mOnNotifItemChangeListener) {
                listeners = new HashSet(this.mJustInOnNotifItemChangeListener);
                if (!unchanged) {
                    listeners.addAll(this.mOnNotifItemChangeListener);
                }

                this.mOnNotifItemChangeListener.addAll(this.mJustInOnNotifItemChangeListener);
                this.mJustInOnNotifItemChangeListener.clear();
            }
        }

        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            SyncWrapper.OnNotifItemChangeListener listener = (SyncWrapper.OnNotifItemChangeListener)iterator.next();
            listener.onChange(items);
        }

    }

    /**
     * Same two-tier delivery as for notifications: new listeners always receive the list, settled
     * ones only on change, and all just-in listeners are promoted afterwards.
     */
    private void callPromoItemListeners(List<Promotion> items, boolean unchanged) {
        HashSet listeners;
        synchronized(this.mJustInOnPromoItemChangeListener) {
            synchronized(this.mOnPromoItemChangeListener) {
                listeners = new HashSet(this.mJustInOnPromoItemChangeListener);
                if (!unchanged) {
                    listeners.addAll(this.mOnPromoItemChangeListener);
                }

                this.mOnPromoItemChangeListener.addAll(this.mJustInOnPromoItemChangeListener);
                this.mJustInOnPromoItemChangeListener.clear();
            }
        }

        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            SyncWrapper.OnPromoItemChangeListener listener = (SyncWrapper.OnPromoItemChangeListener)iterator.next();
            listener.onChange(items);
        }

    }

    /**
     * Same two-tier delivery for the single provision item.
     */
    private void callProvisionItemListeners(ProvisionV2 provision, boolean unchanged) {
        HashSet listeners;
        synchronized(this.mJustInOnProvisionItemChangeListener) {
            synchronized(this.mOnProvisionItemChangeListener) {
                listeners = new HashSet(this.mJustInOnProvisionItemChangeListener);
                if (!unchanged) {
                    listeners.addAll(this.mOnProvisionItemChangeListener);
                }

                this.mOnProvisionItemChangeListener.addAll(this.mJustInOnProvisionItemChangeListener);
                this.mJustInOnProvisionItemChangeListener.clear();
            }
        }

        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            SyncWrapper.OnProvisionItemChangeListener listener = (SyncWrapper.OnProvisionItemChangeListener)iterator.next();
            listener.onChange(provision);
        }

    }

    /**
     * Same two-tier delivery for the section collection.
     */
    private void callSectionsItemListeners(Sections sections, boolean unchanged) {
        HashSet listeners;
        synchronized(this.mJustInOnSectionsItemChangeListener) {
            synchronized(this.mOnSectionsItemChangeListener) {
                listeners = new HashSet(this.mJustInOnSectionsItemChangeListener);
                if (!unchanged) {
                    listeners.addAll(this.mOnSectionsItemChangeListener);
                }

                this.mOnSectionsItemChangeListener.addAll(this.mJustInOnSectionsItemChangeListener);
                this.mJustInOnSectionsItemChangeListener.clear();
            }
        }

        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            SyncWrapper.OnSectionsItemChangeListener listener = (SyncWrapper.OnSectionsItemChangeListener)iterator.next();
            listener.onChange(sections);
        }

    }

    /**
     * Copies the error listener set under its lock and calls the copies outside it, so listeners
     * may add or remove themselves during the call.
     */
    private void callSyncErrorListeners(SyncError error) {
        HashSet listeners;
        synchronized(this.syncErrorListner) {
            listeners = new HashSet(this.syncErrorListner);
        }

        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            SyncWrapper.OnSyncErrorListner listener = (SyncWrapper.OnSyncErrorListner)iterator.next();
            listener.onSyncError(error);
        }

    }

    /**
     * Stores the context, swaps in the no-cache header if that preference is set, and creates the
     * SyncManager. It then maps each server content-type key to the model class its handler
     * builds, and sets the API key. Because the constructor assigns customerHeader first, a header
     * map passed to it is replaced when the no-cache option is on.
     */
    private void initWrapper(Context context) {
        this.mContext = context;
        PromoPrefsStore.getInstance(context).isNoCacheHeaderOption();
        if (PromoPrefsStore.getInstance(context).isNoCacheHeaderOption()) {
            this.addNoCacheControlHeader();
        }

        this.mSyncManager = new SyncManager(context);
        this.mSyncManager.registerTypeHandler("bonusAppPromoItem", new BonusItemHandler(Promotion.class));
        this.mSyncManager.registerTypeHandler("provisionV2", new BonusItemHandler(ProvisionV2.class));
        this.mSyncManager.registerTypeHandler("sectionItem", new BonusItemHandler(SectionItem.class));
        this.mSyncManager.registerTypeHandler("cardItem", new BonusItemHandler(Card.class));
        this.mSyncManager.registerTypeHandler("posterItem", new BonusItemHandler(Poster.class));
        this.mSyncManager.registerTypeHandler("surveyItem", new BonusItemHandler(Survey.class));
        this.mSyncManager.registerTypeHandler("optin", new BonusItemHandler(OptinItem.class));
        this.mSyncManager.registerTypeHandler("product", new BonusItemHandler(Product.class));
        this.mSyncManager.registerTypeHandler("notification", new BonusItemHandler(GeneralNotification.class));
        this.mSyncManager.registerTypeHandler("pageGroupConfig", new BonusItemHandler(PageGroupConfig.class));
        this.mSyncManager.registerTypeHandler("page", new BonusItemHandler(Page.class));
        this.mSyncManager.registerTypeHandler("setting", new BonusItemHandler(SettingItem.class));
        this.mSyncManager.registerTypeHandler("legal", new BonusItemHandler(LegalItem.class));
        // Default key, overridden just below when a configured value exists.
        this.apiKey = "YOUR_API_KEY";
        if (PromoPrefsStore.getInstance(context).getErabuEnv() != null) {
            this.setApiKeyfromPromoConfig();
        }

    }

    private void performSync() {
        this.performSync(0);
    }

    /**
     * Each call adds one to the live counter, which a later onSyncFinished or onSyncError takes
     * back off. With delaySeconds above zero the request is handed to scheduleReSync, otherwise it
     * runs at once.
     */
    private void performSync(int delaySeconds) {
        this.mSyncCallLiveCounter.incrementAndGet();
        // The QA data option is sent only when the server environment is "dev". The QA country
        // code below is sent in any environment.
        if (PromoPrefsStore.getInstance(this.mContext).getServerEnv() != null && PromoPrefsStore.getInstance(this.mContext).getServerEnv().equals("dev")) {
            String qaData = PromoPrefsStore.getInstance(this.mContext).getQaData();
            if (qaData != null && qaData.length() > 0) {
                if(this.mRegistrationOptions == null) {
                    this.mRegistrationOptions = new HashMap();
                }

                this.mRegistrationOptions.put("qaData", qaData);
            }
        }

        String countryCode = PromoPrefsStore.getInstance(this.mContext).getQaCountryCode();
        if(countryCode != null && countryCode.length() > 0) {
            if(this.mRegistrationOptions == null) {
                this.mRegistrationOptions = new HashMap();
            }

            this.mRegistrationOptions.put("cc", countryCode);
        }

        // Passed even when it is still null, which is the case when no options were set and no QA
        // values exist.
        this.mSyncManager.setRegisterOptionParameter(this.mRegistrationOptions);
        SyncRequest request = this.buildSyncRequest();
        if (request==null){
            Log.e(TAG, "sync request is null, aborting sync");
            // no sync was started, so no callback will release this call
            this.mSyncCallLiveCounter.decrementAndGet();
            return;
        }
        if(delaySeconds > 0) {
            this.mSyncManager.scheduleReSync(request, delaySeconds);
        } else {
            this.mSyncManager.perform(request);
        }

    }

    /**
     * Decides whether the stored notifications match the last round, notifies listeners, then
     * records the new hashes for the next comparison. Items count as unchanged only if the count
     * matches the previous hash set and every item's hash is already known. For example, the
     * previous round {h1, h2} against new hashes h1 and h3 gives equal sizes, but h3 is unknown,
     * so the items count as changed.
     */
    private void processNotificationItems() {
        List items = GeneralNotification.GetNotifItems(this.mContext);
        HashSet currentHashes = null;
        synchronized(this.mJustInOnNotifItemChangeListener) {
            synchronized(this.mCurrentNotifItemsHash) {
                currentHashes = new HashSet(this.mCurrentNotifItemsHash);
            }
        }

        // true when the items are the same as on the last sync
        boolean unchanged = false;
        if(items.size() == currentHashes.size()) {
            boolean allKnown = true;
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                GeneralNotification notification = (GeneralNotification)iterator.next();
                if(!this.mCurrentNotifItemsHash.contains(notification.getItemHash())) {
                    allKnown = false;
                    break;
                }
            }

            unchanged = allKnown;
        }

        // Listeners are called before the stored hashes are replaced, so the comparison above
        // always uses the previous round.
        this.callNotifItemListeners(items, unchanged);
        synchronized(this.mCurrentNotifItemsHash) {
            this.mCurrentNotifItemsHash.clear();
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                GeneralNotification notification = (GeneralNotification)iterator.next();
                this.mCurrentNotifItemsHash.add(notification.getItemHash());
            }

        }
    }

    /**
     * Same change check as for notifications, applied to promotions: equal count and every hash
     * already known means unchanged, and the hash set is then rebuilt from the new list.
     */
    private void processPromoItems() {
        List items = Promotion.GetPromoItems(this.mContext);
        HashSet currentHashes = null;
        synchronized(this.mJustInOnPromoItemChangeListener) {
            synchronized(this.mCurrentPromoItemsHash) {
                currentHashes = new HashSet(this.mCurrentPromoItemsHash);
            }
        }

        // true when the items are the same as on the last sync
        boolean unchanged = false;
        if(items.size() == currentHashes.size()) {
            boolean allKnown = true;
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                Promotion promotion = (Promotion)iterator.next();
                if(!this.mCurrentPromoItemsHash.contains(promotion.getItemHash())) {
                    allKnown = false;
                    break;
                }
            }

            unchanged = allKnown;
        }

        this.callPromoItemListeners(items, unchanged);
        synchronized(this.mCurrentPromoItemsHash) {
            this.mCurrentPromoItemsHash.clear();
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                Promotion promotion = (Promotion)iterator.next();
                this.mCurrentPromoItemsHash.add(promotion.getItemHash());
            }

        }
    }

    /**
     * A null provision notifies nobody and leaves the stored hash as it is. Otherwise listeners
     * are told whether the hash differs from the last one delivered, and the stored hash is
     * updated only on a change.
     */
    private void processProvisionItem() {
        ProvisionV2 provision = ProvisionV2.GetProvisionItem(this.mContext);
        if(provision != null) {
            if(!provision.itemHash.equals(this.mCurrentProvisionItemHash)) {
                this.callProvisionItemListeners(provision, false);
                this.mCurrentProvisionItemHash = provision.itemHash;
            } else {
                this.callProvisionItemListeners(provision, true);
            }

        }
    }

    /**
     * Same change check as for promotions, but over the section items inside the Sections object,
     * while listeners receive the whole Sections object.
     */
    private void processSectionItems() {
        Sections sections = Sections.GetSectionItems(this.mContext);
        HashSet currentHashes = null;
        synchronized(this.mJustInOnSectionsItemChangeListener) {
            synchronized(this.mCurrentSectionsItemsHash) {
                currentHashes = new HashSet(this.mCurrentSectionsItemsHash);
            }
        }

        // true when the items are the same as on the last sync
        boolean unchanged = false;
        if(sections.getSectionItems().size() == currentHashes.size()) {
            boolean allKnown = true;
            Iterator iterator = sections.getSectionItems().iterator();

            while(iterator.hasNext()) {
                SectionItem item = (SectionItem)iterator.next();
                if(!this.mCurrentSectionsItemsHash.contains(item.getItemHash())) {
                    allKnown = false;
                    break;
                }
            }

            unchanged = allKnown;
        }

        this.callSectionsItemListeners(sections, unchanged);
        synchronized(this.mCurrentSectionsItemsHash) {
            this.mCurrentSectionsItemsHash.clear();
            Iterator iterator = sections.getSectionItems().iterator();

            while(iterator.hasNext()) {
                SectionItem item = (SectionItem)iterator.next();
                this.mCurrentSectionsItemsHash.add(item.getItemHash());
            }

        }
    }

    /**
     * Only the last outstanding sync schedules the next one. For example, if a listener
     * registration starts a second sync while the first runs, the counter goes 1 → 2 → 1 → 0, and
     * only the second completion schedules a resync one day later.
     */
    private void reSync() {
        if(this.mSyncCallLiveCounter.get() == 0) {
            // The delayed call itself raises the counter, so later completions leave it above zero
            // and schedule no extra resync until that delayed sync ends.
            this.performSync(86400);
        }

    }

    /**
     * Replaces any existing custom headers with a single no-cache entry rather than adding to
     * them.
     */
    public void addNoCacheControlHeader() {
        HashMap headers = new HashMap();
        headers.put("Cache-Control", "no-cache");
        this.customerHeader = headers;
    }

    /**
     * Reports the error to the error listeners, releases this sync's count and, if no other sync
     * is pending, schedules the daily resync.
     */
    @Override
    public void onSyncError(SyncError error) {
        Log.e(TAG, "OnSyncError: " + error.getErrorMessage());
        this.callSyncErrorListeners(error);
        this.mSyncCallLiveCounter.decrementAndGet();
        this.reSync();
    }

    @Override
    public void onSyncFinished(final SyncResult result) {
        if(result == null) {
            Log.e(TAG, "sync finish returned null");
        }

         Objects.toString(result);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Order of delivery to listeners: provision, then promotions, notifications and
                // sections.
                SyncWrapper.this.processProvisionItem();
                SyncWrapper.this.processPromoItems();
                SyncWrapper.this.processNotificationItems();
                SyncWrapper.this.processSectionItems();

                if(result != null) {
                    String geoip = result.getLogData().getGeoip();
                    // The geo-IP country is saved only when the server resolved one, meaning it is
                    // non-null and not "unknown".
                    if(geoip != null && !geoip.equals("unknown")) {
                        PromoPrefsStore.getInstance(SyncWrapper.this.mContext).setCountryCode(geoip);
                    }
                }

                // Released only after all four kinds have been processed, so reSync sees this sync
                // as finished only once listeners have been called.
                SyncWrapper.this.mSyncCallLiveCounter.decrementAndGet();
                SyncWrapper.this.reSync();
            }
        });
    }

    /**
     * Stops result callbacks to this object; syncs already scheduled are left with the
     * SyncManager.
     */
    public void pause() {
        this.mSyncManager.unregisterSyncListener(this);
    }

    /**
     * Each registration starts a sync, so the new listener receives the current notifications when
     * that sync ends, even if nothing changed.
     */
    public void registerOnNotificationItemChangeListener(SyncWrapper.OnNotifItemChangeListener listener) {
        synchronized(this.mJustInOnNotifItemChangeListener) {
            this.mJustInOnNotifItemChangeListener.add(listener);
        }

        this.performSync();
    }

    public void registerOnPromoItemChangeListener(SyncWrapper.OnPromoItemChangeListener listener) {
        synchronized(this.mJustInOnPromoItemChangeListener) {
            this.mJustInOnPromoItemChangeListener.add(listener);
        }

        this.performSync();
    }

    public void registerOnProvisionItemChangeListener(SyncWrapper.OnProvisionItemChangeListener listener) {
        synchronized(this.mJustInOnProvisionItemChangeListener) {
            this.mJustInOnProvisionItemChangeListener.add(listener);
        }

        this.performSync();
    }

    public void registerOnSectionsItemChangeListener(SyncWrapper.OnSectionsItemChangeListener listener) {
        synchronized(this.mJustInOnSectionsItemChangeListener) {
            this.mJustInOnSectionsItemChangeListener.add(listener);
        }

        this.performSync();
    }

    /**
     * Error listeners have a single set and no just-in stage, and adding one does not start a
     * sync.
     */
    public void registerOnSyncErrorListner(SyncWrapper.OnSyncErrorListner listner) {
        synchronized(this.syncErrorListner) {
            this.syncErrorListner.add(listner);
        }
    }

    /**
     * Leaves the current key in place when no configured value is stored.
     */
    public void setApiKeyfromPromoConfig() {
        String configApiKey = PromoPrefsStore.getInstance(this.mContext).getErabuEnv();
        if(configApiKey != null) {
            this.apiKey = configApiKey;
        }

    }

    /**
     * Replaces the whole options map, then syncs with it right away.
     */
    public void setRegistrationOption(HashMap<String, String> mRegistrationOptions) {
        this.mRegistrationOptions = mRegistrationOptions;
        this.performSync();
    }

    /**
     * Must follow construction. It registers for callbacks before starting the sync so that the
     * first result is received.
     */
    public void start() {
        this.mSyncManager.registerSyncListener(this);
        this.performSync();
    }

    /**
     * Removes the listener from both the pending and the settled set, under the same lock order as
     * delivery.
     */
    public void unregisterOnNotificationItemChangeListener(SyncWrapper.OnNotifItemChangeListener listener) {
        synchronized(this.mJustInOnNotifItemChangeListener) {
            this.mJustInOnNotifItemChangeListener.remove(listener);
            synchronized(this.mOnNotifItemChangeListener) {
                this.mOnNotifItemChangeListener.remove(listener);
            }

        }
    }

    public void unregisterOnPromoItemChangeListener(SyncWrapper.OnPromoItemChangeListener listener) {
        synchronized(this.mJustInOnPromoItemChangeListener) {
            this.mJustInOnPromoItemChangeListener.remove(listener);
            synchronized(this.mOnPromoItemChangeListener) {
                this.mOnPromoItemChangeListener.remove(listener);
            }

        }
    }

    public void unregisterOnProvisionItemChangeListener(SyncWrapper.OnProvisionItemChangeListener listener) {
        synchronized(this.mJustInOnProvisionItemChangeListener) {
            this.mJustInOnProvisionItemChangeListener.remove(listener);
            synchronized(this.mOnProvisionItemChangeListener) {
                this.mOnProvisionItemChangeListener.remove(listener);
            }

        }
    }

    public void unregisterOnSyncErrorListner(SyncWrapper.OnSyncErrorListner listner) {
        synchronized(this.syncErrorListner) {
            this.syncErrorListner.remove(listner);
        }
    }

    /**
     * Headers given here are sent with every request, unless the stored no-cache option replaces
     * them during init.
     */
    public SyncWrapper(Context context, HashMap<String, String> customerHeader) {
        this.customerHeader = customerHeader;
        this.initWrapper(context);
    }

    public SyncWrapper(Context context) {
        this.initWrapper(context);
    }


    /**
     * Receives the SyncError of each failed sync.
     */
    public interface OnSyncErrorListner {
        void onSyncError(SyncError error);
    }

    /**
     * Receives the full list of stored notifications, not only the ones that changed.
     */
    public interface OnNotifItemChangeListener {
        void onChange(List<GeneralNotification> items);
    }

    /**
     * Receives the whole Sections object after each sync it qualifies for.
     */
    public interface OnSectionsItemChangeListener {
        void onChange(Sections sections);
    }

    /**
     * Receives the full list of stored promotions.
     */
    public interface OnPromoItemChangeListener {
        void onChange(List<Promotion> items);
    }

    /**
     * Receives the stored provision item; never called when no provision is stored.
     */
    public interface OnProvisionItemChangeListener {
        void onChange(ProvisionV2 provision);
    }
}
