/*
 * Talks to a content server in a fixed order: it registers to get the root URLs, then fetches
 * channel metadata and the category list, then fetches each category's item pages in parallel.
 * getContent runs that sequence and builds a TransportModel.Categories, while getItemContent,
 * fetchInfo and updateConfig each make a single request. Every request goes through
 * SelectRequestFactory and adds If-None-Match when an ETag is known and X-Enc-Token when
 * mEncryption supplies one. Each wrapper re-sends while the response reports Retry-After, within a
 * 120-second budget. Instance fields carry URLs, ETags, the error-id list and a modified flag
 * across calls, and setters can seed them from stored sync data.
 */
package com.draratro.dtv.sonyselect.internal.net;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.draratro.dtv.sonyselect.internal.util.JwkDeserializer;
import com.draratro.dtv.sonyselect.internal.util.KeyStoreProvider;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jose4j.jwk.JsonWebKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * The class to communicate with the server.
 * </p>
 */
public class WebConnection {

    public static final int CONNECTION_MILLIS = 1000;

    /**
     * Stage identifiers that are appended to mErrorIdList when the matching request fails, so a
     * caller can tell which step broke.
     */
    public static final String CONNECTION_LOG_ID_REGISTER = "1";
    public static final String CONNECTION_LOG_ID_CATEGORIES = "2";
    public static final String CONNECTION_LOG_ID_CATEGORY_LIST = "3";
    public static final String CONNECTION_LOG_ID_ITEM = "4";
    public static final String CONNECTION_LOG_ID_INFO = "5";
    public static final String CONNECTION_LOG_ID_ETC = "6";
    public static final String CONNECTION_LOG_ID_CHANNELMETA = "7";

    /**
     * Error identifiers kept apart from the stage identifiers above, in the same string format.
     */
    public static final String CONNECTION_LOG_ERROR_ID_KEY_REGISTER_FAILED = "901";
    public static final String CONNECTION_LOG_ERROR_ID_DECRIPTION_FAILED = "902";
    public static final String CONNECTION_LOG_ERROR_ID_GSON_PARSE_FAILED = "903";
    public static final String CONNECTION_LOG_ERROR_ID_202_X_RETRY_AFTER_NOT_FOUND = "904";
    public static final String CONNECTION_LOG_ERROR_ID_202_TIME_OUT = "905";

    // 2 min
    private static final int CONNECTION_ACCEPT_MAXRETRYTIME_MILLIS = 120000;
    private static final String LOG_TAG = WebConnection.class.getName();
    /**
     * Pool size for fetchCategoryWapper: at most four category tasks run at once, and the rest
     * wait in the queue.
     */
    private static final int CONNECTION_THRED_MAX_NUMBER = 4;

    /**
     * Sent as the page_size query value only when the category URL does not already carry one.
     */
    private static final String CATEGORY_FETCH_PAGE_SIZE = "100";
    /**
     * Caps the pages fetched per category, the first page included: counter starts at 1 and the
     * loop stops once it reaches 10, so there are at most 1 + 9 = 10 requests.
     */
    private static final int CATEGORY_FETCH_COUNT_LIMIT = 10;
    private static final String CATEGORIES = "Categories";
    /**
     * Conditional-request header that carries a stored ETag.
     */
    private static final String TEXT_IF_NONE_MATCH = "If-None-Match";

    /**
     * Key looked up in mLocation by getGeoIpFromInfo.
     */
    private static final String LOCATION_KEY_COUNTRYCODE = "x-geoip-country-code";

    private final Context mContext;
    private final String mGeneration;
    private final String mApiKey;
    private final String mModelName;
    /**
     * Builds every request from the root URL, locale, model and default headers given to the
     * constructor.
     */
    private final SelectRequestFactory mRequestFactory;

    /**
     * An empty mCategoriesUrl is what makes getContent register first, so the constructor sets it
     * to "" and setCategorisUrl can fill it to skip registration.
     */
    private String mCategoriesUrl;
    private String mCategoriesEtag;
    private String mInfoUrl;
    private String mChannelMetaUrl;
    private String mChannelMetaEtag;
    /**
     * Cached channel metadata that is reported when the server says the metadata is unmodified.
     */
    private String mChannelMetaData;
    /**
     * Location map from the last registration, and null until one succeeds.
     */
    private Map<String, String> mLocation;
    private String mPushInfo;
    /**
     * Set to true by any step that sees new data. Nothing in this class resets it, so it stays
     * true for the rest of the object's life.
     */
    private boolean mIsModifiedFlag = false;
    /**
     * addConnectionErrorId locks on this list, and getConnectionErrorIdList returns the list
     * itself rather than a copy.
     */
    private final List<String> mErrorIdList = new ArrayList<>();

    /**
     * Private copy of the constructor's key. setEncryptonData checks only that it is non-empty
     * before it reads stored keys.
     */
    private final byte[] mClientKey;
    /**
     * Shared by every response handler and by the request builders, which take the X-Enc-Token
     * value from it.
     */
    private final ResponseDAV mEncryption;
    /**
     * Stays null until a registration stores encryption data or setEncryptonData runs, and while
     * it is non-null setEncryptonData does nothing.
     */
    private KeyStoreProvider mKeyStoreProvider;

    /**
     * clientKey must be non-null because clone() dereferences it. The string fields start as "" so
     * the emptiness checks in getContent treat them as unknown.
     */
    public WebConnection(Context context, final String apiKey,
                         final String model, final String generation,
                         final String rootUrl, final String locale,
                         final byte clientKey[],
                         final Map<String, String> defaultHeaders) {
        mContext = context;
        mModelName = model;
        mApiKey = apiKey;
        mGeneration = generation;

        mRequestFactory = new SelectRequestFactory(rootUrl, locale, model, defaultHeaders);
        mCategoriesEtag = "";
        mCategoriesUrl = "";
        mInfoUrl = "";
        mPushInfo = "";
        mChannelMetaEtag = "";
        mChannelMetaUrl = "";


        mClientKey = clientKey.clone();
        mEncryption = ResponseDAV.getResponseDAV(clientKey, mApiKey);

    }

    /**
     * Always throws: it records the id, logs the name, and then raises SyncException, so no code
     * after a call to it runs.
     */
    private void addErrorIdList(String text, String funcName) throws SyncException {
        mErrorIdList.add(text);
        Log.e(LOG_TAG, funcName + " is null.");
        throw new SyncException("Invalid " + funcName + " respose body");
    }


    /**
     * キテゴリー情報をサーバから取得する。
     *
     * @throws SyncException
     */
    private SelectResponse fetchCategories(String categoriesUrl, String categoriesEtag) throws SyncException {
        // Builds a GET on the categories URL. The ETag lets the server answer "not modified", and
        // the token header is added only when mEncryption has one.
        SelectRequest request = mRequestFactory.createRequest(categoriesUrl);
        if (!Utils.isNullOrEmpty(categoriesEtag)) {
            request.addHeader(TEXT_IF_NONE_MATCH, categoriesEtag);
        }
        String token = mEncryption.getToken();
        if (!Utils.isNullOrEmpty(token)) {
            request.addHeader("X-Enc-Token", token);
        }
        SelectResponse get = request.get();
        return get;
    }

    private ServerModel.Categories fetchCategoriesWrapper(String categoriesUrl, String categoriesEtag)
            throws InterruptedException, SyncException {
        SelectResponse response = fetchCategories(categoriesUrl, categoriesEtag);
        // The retry budget is timed from the first response, not from before the first request.
        long startMillis = SystemClock.uptimeMillis();
        // Re-sends while the response asks for a retry. For example, if 119 s have passed and
        // Retry-After is 30000, the budget check passes, the thread sleeps to 149 s, and the next
        // retry check throws.
        while (response.hasRetryAfter(CONNECTION_LOG_ID_CATEGORIES, this)) {
            sleepForRetryAfterTime(startMillis, response, CONNECTION_LOG_ID_CATEGORIES, CATEGORIES, this);
            response = fetchCategories(categoriesUrl, categoriesEtag);
        }
        // The handler receives the ETag that was sent, so it can compare against it when it builds
        // the result.
        return new CategoriesResponseHandler(mEncryption).handleResponse(response, this, categoriesEtag);
    }

    /**
     * キテゴリー詳細情報をサーバから取得する。
     *
     * @throws SyncException
     */
    private SelectResponse fetchCategory(String requestUrl, String etag) throws SyncException {
        // Extra query parameters for the request; here only page_size.
        Map<String, String> parameters = new HashMap<String, String>();

        // add parameter if not set
        if (!Uri.parse(requestUrl).getQueryParameterNames().contains("page_size")) {
            parameters.put("page_size", CATEGORY_FETCH_PAGE_SIZE);
        }

        SelectRequest request = mRequestFactory.createRequest(requestUrl, parameters);
        // Add If-None-Match header if tag exist
        if (!Utils.isNullOrEmpty(etag)) {
            request.addHeader(TEXT_IF_NONE_MATCH, etag);
        }

        String token = mEncryption.getToken();
        if (!Utils.isNullOrEmpty(token)) {
            request.addHeader("X-Enc-Token", token);
        }
        request.getUrl();
        SelectResponse response = request.get();
        return response;
    }

    /**
     * カテゴリーの詳細情報をサーバから取得する。
     *
     * @throws ExecutionException
     * @throws SyncException
     */
    private List<ServerModel.Items> fetchCategoryWapper(ServerModel.Categories categoriesData,
                                                        Map<String, SyncInfo> preferenceData)
            throws ExecutionException, SyncException {

        // A new pool is created on each call and shut down in the finally block, so no threads
        // outlive the call.
        ExecutorService executorService = Executors.newFixedThreadPool(CONNECTION_THRED_MAX_NUMBER);

        LinkedList<Callable<ServerModel.Items>> collectionList = new LinkedList<>();

        // Builds one task per category. The ETag is looked up by matching the category's "self"
        // link against each stored SyncInfo URL.
        for (ServerModel.Category category : categoriesData.getCategories()) {
            String requestUrl = "";
            String etag = "";
            // request url, etag
            for (Map.Entry<String, SyncInfo> e : preferenceData.entrySet()) {
                // The self href is recomputed for every stored entry, and the last "self" link
                // wins. When no entry matches, or the map is empty, the ETag stays "" and the
                // request is unconditional.
                requestUrl = "";
                if (!Utils.isEmpty(category.getLinks())) {
                    for (ServerModel.JsonLink l : category.getLinks()) {
                        if ("self".equals(l.getRel())) {
                            requestUrl = l.getHref();
                        }
                    }
                }
                if (e.getValue().getUrl().equals(requestUrl)) {
                    etag = e.getValue().getEtag();
                }
            }

            // The ETag comes from the self link, but the task itself requests the category's
            // getDetailUrl().
            RetreiveCategory category1 = new RetreiveCategory();
            category1.mEtag = etag;
            category1.mWc = this;
            category1.mTargetData = category;
            collectionList.add(category1);
        }

        List<Future<ServerModel.Items>> futureList = null;
        List<ServerModel.Items> result = new ArrayList<>();
        try {
            // invokeAll blocks until every task finishes, and it returns the futures in task
            // order, so result follows the order of categoriesData.
            futureList = executorService.invokeAll(collectionList);
            // A SyncException thrown by a task is unwrapped and rethrown. Other task failures
            // surface as ExecutionException. An interrupt while waiting is converted to SyncException.
            for (Future<ServerModel.Items> f : futureList) {
                // get() on the first failed task throws, and results collected so far are dropped.
                result.add(f.get());
            }
        } catch (ExecutionException e) {
            if (e.getCause() instanceof SyncException) {
                throw (SyncException) e.getCause();
            }
            throw e;
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "fetchCategory() Error");
            e.getMessage();
            throw new SyncException(e.toString(), e);
        } finally {
            executorService.shutdown();
        }

        return result;
    }

    /**
     * ChannelMetaの情報をサーバから取得する。
     *
     * @throws SyncException
     */
    private SelectResponse fetchChannelMeta(String items, String etag) throws SyncException {

        // Builds a GET with only the conditional header; no X-Enc-Token is added to this request.
        SelectRequest request = mRequestFactory.createRequest(items);

        // Add If-None-Match header if tag exist
        if (!Utils.isNullOrEmpty(etag)) {
            request.addHeader(TEXT_IF_NONE_MATCH, etag);
        }

        return request.get();
    }

    private ServerModel.ChannelMetas fetchChannelMetaWrapper(String items, String etag)
            throws InterruptedException, SyncException {
        SelectResponse response;
        response = fetchChannelMeta(items, etag);
        // Same Retry-After loop as the other wrappers, with its own 120-second budget.
        long startMillis = SystemClock.uptimeMillis();
        while (response.hasRetryAfter(CONNECTION_LOG_ID_CHANNELMETA, this)) {
            sleepForRetryAfterTime(startMillis, response, CONNECTION_LOG_ID_CHANNELMETA, "ChannelMeta", this);
            response = fetchChannelMeta(items, etag);
        }
        return new ChannelMetaResponseHandler(mEncryption).handleResponse(response, this, etag);
    }

    /**
     * Fetch single item information from the server.
     *
     * @throws SyncException
     */
    private SelectResponse fetchItem(String requestUrl, String etag) throws SyncException {

        // The token is read before the request is built. Otherwise the steps match fetchCategory,
        // but without the page_size parameter.
        String token = mEncryption.getToken();

        SelectRequest request = mRequestFactory.createRequest(requestUrl);

        // Add If-None-Match header if tag exist
        if (!Utils.isNullOrEmpty(etag)) {
            request.addHeader(TEXT_IF_NONE_MATCH, etag);
        }

        if (!Utils.isNullOrEmpty(token)) {
            request.addHeader("X-Enc-Token", token);
        }

        request.getUrl();
        SelectResponse get = request.get();

        return get;
    }

    /**
     * Fetch single item information from the server, with 202 and Retry-After
     * support.
     *
     * @throws InterruptedException
     * @throws SyncException
     */
    private ServerModel.ItemDetail fetchItemWapper(String requestUrl, String etag)
            throws InterruptedException, SyncException {
        SelectResponse response = fetchItem(requestUrl, etag);
        long startMillis = SystemClock.uptimeMillis();
        // The retry loop logs under the "Categories" tag name, even though the request is for an
        // item.
        while (response.hasRetryAfter(CONNECTION_LOG_ID_ITEM, this)) {
            sleepForRetryAfterTime(startMillis, response, CONNECTION_LOG_ID_ITEM, CATEGORIES, this);
            response = fetchItem(requestUrl, etag);
        }
        ServerModel.ItemDetail itemDetail = new ItemResponseHandler(mEncryption).handleResponse(response, this, etag);
        return itemDetail;
    }

    /**
     * インフォメーション情報をサーバから取得する。
     */
    public ServerModel.Info fetchInfo(String requestUrl) {
        // Makes one request with no Retry-After handling. On SyncException it records the info id
        // and returns null instead of throwing.
        ServerModel.Info info = null;
        try {
            SelectRequest request = mRequestFactory.createRequest(requestUrl);
            request.getUrl();
            SelectResponse response = request.get();
            info = new InfoResponseHandler().handleResponse(response);
        } catch (SyncException e) {
            mErrorIdList.add(CONNECTION_LOG_ID_INFO);
            Log.e(LOG_TAG, "Failed getting content because of failure to fetch info.");
            e.getMessage();
        }
        return info;
    }

    /**
     * Json Root情報をサーバから取得する。
     *
     * @throws JSONException
     * @throws SyncException
     */
    private SelectResponse fetchRoot(String requestUrl, Map<String, String> parameters)
            throws JSONException, SyncException {

        // create json object
        JSONObject jsonObject = new JSONObject();

        // set api-key
        if (!parameters.containsKey("api-key")) {
            jsonObject.put("api-key", mApiKey);
        }
        // set generation
        if (!parameters.containsKey("generation") && !TextUtils.isEmpty(mGeneration)) {
            jsonObject.put("generation", mGeneration);
        }

        // set other parameters
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }
        // Plain concatenation, so requestUrl must already end with a separator: a base ending in
        // "/" yields base + "register".
        requestUrl = requestUrl + "register";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        SelectRequest request = mRequestFactory.createRequest(requestUrl);
        request.getUrl();
        // POSTs the JSON body with an explicit UTF-8 JSON content type.
        SelectResponse post = request.post(jsonObject.toString(), headers);
        return post;
    }

    private ServerModel.Root fetchRootWrapper(String requestUrl, Map<String, String> parameters)
            throws InterruptedException, JSONException, SyncException {
        SelectResponse response = fetchRoot(requestUrl, parameters);
        long startMillis = SystemClock.uptimeMillis();
        while (response.hasRetryAfter(CONNECTION_LOG_ID_REGISTER, this)) {
            sleepForRetryAfterTime(startMillis, response, CONNECTION_LOG_ID_REGISTER, "Root", this);
            response = fetchRoot(requestUrl, parameters);
        }
        // The result is null when the handler yields no root, and fetchRootWrapperOrThrow turns
        // that into a SyncException.
        return new RootResponseHandler(mEncryption).handleResponse(response, this);
    }

    private void fetchRootWrapperOrThrow(String requestUrl, Map<String, String> parameters)
            throws InterruptedException, JSONException, SyncException {
        // Registers and then overwrites the stored URLs, the push-info JSON and the location with
        // the root's values, so callers can retry their own step against fresh URLs.
        ServerModel.Root root = fetchRootWrapper(requestUrl, parameters);
        if (root == null) {
            Log.e(LOG_TAG, "Failed getting content because of failure to fetch root.");
            throw new SyncException("Invalid Root respose body");
        }

        // 変数の更新
        mCategoriesUrl = root.getCategories();
        mInfoUrl = root.getInfo();
        Gson gson = new Gson();
        mPushInfo = gson.toJson(root.getPushInfo());
        mChannelMetaUrl = root.getMetadata();
        mLocation = root.getLocation();
        // The root is stored for later decryption only when the token, server key and client key
        // are all present.
        if (!Utils.isNullOrEmpty(root.getEncryptionToken())
                && root.getServerKey() != null
                && !Utils.isNullOrEmpty(root.getClientKey())) {
            // Creating the provider here also makes any later setEncryptonData call on this object
            // skip its reload, because that method runs only while the provider is null.
            mKeyStoreProvider = new KeyStoreProvider(mContext);
            mKeyStoreProvider.storeRootData(root.getJsonString());

        }

    }

    /**
     * Runs at most once per object in effect: the first call with a non-empty client key sets
     * mKeyStoreProvider, even when no stored data is found, and that blocks any later reload.
     */
    private void setEncryptonData() {
        if (mClientKey != null && mClientKey.length > 0 && mKeyStoreProvider == null) {
            mKeyStoreProvider = new KeyStoreProvider(mContext);
            String token = mKeyStoreProvider.getUpdateRootData();
            if (!TextUtils.isEmpty(token)) {
                GsonBuilder builder = new GsonBuilder();
                // JsonWebKey has no default Gson mapping, so the custom deserializer is registered
                // before the stored root JSON is parsed.
                builder.registerTypeAdapter(JsonWebKey.class, new JwkDeserializer());
                Gson gson = builder.create();
                try {
                    ServerModel.Root root = gson.fromJson(token, ServerModel.Root.class);
                    // Loads the client key, the server public key and the token into mEncryption,
                    // so later requests send X-Enc-Token and the handlers can decrypt.
                    mEncryption.updateClientKey(root.getClientKey());
                    mEncryption.updateServerPublicKey(root.getServerKey());
                    mEncryption.updateClientToken(root.getEncryptionToken());
                } catch (JsonSyntaxException e) {
                    Log.e(LOG_TAG, "setEncryptonData:JsonSyntaxException.");
                    e.toString();
                    // JsonSyntaxException is unchecked, so it leaves getContent or getItemContent
                    // directly. A SyncException from the update calls is only logged.
                    throw e;
                } catch (SyncException e) {
                    Log.e(LOG_TAG, "setEncryptonData:SyncException.");
                    e.toString();
                }
            }
        }
    }

    /**
     * Copies the root URLs, the channel metadata and the categories into responseData. It expects
     * a non-null cdr; getContent's null check throws before calling it.
     */
    private void setRootAndCategoriesResponceData(
            TransportModel.Categories responseData,
            ServerModel.Categories cdr,
            Map<String, SyncInfo> pref,
            ServerModel.ChannelMetas metas) throws IOException {
        responseData.setInfoUrl(mInfoUrl);
        responseData.setPushInfo(mPushInfo);
        responseData.setCategoriesUrl(mCategoriesUrl);

        // set channel meta data
        if (metas != null) {
            responseData.setChannelMetaUrl(mChannelMetaUrl);
            // An unmodified answer reports the values cached through setChannelMetaData and
            // setChannelMetaEtag, so callers must seed them before getContent.
            if (metas.isModified()) {
                mIsModifiedFlag = true;
                responseData.setChannelMetaData(metas.getStrMetaData());
                responseData.setChannelMetaEtag(metas.getEtag());
            } else {
                responseData.setChannelMetaData(mChannelMetaData);
                responseData.setChannelMetaEtag(mChannelMetaEtag);
            }
        } else {
            // With no metadata URL, the three metadata fields are reported as empty strings.
            responseData.setChannelMetaEtag("");
            responseData.setChannelMetaData("");
            responseData.setChannelMetaUrl("");
        }

        responseData.setModified(cdr.isModified());
        // When the server says the categories are unchanged, its list is replaced by one rebuilt
        // from the stored preferences. Each category gets the stored name, tracking name, tags,
        // order cast to int, and a single "self" link to the stored URL.
        if (!responseData.isModified()) {
            // cdr is the same object that getContent later passes to fetchCategoryWapper, so this
            // rebuilt list is what gets fetched per category.
            cdr.setCategories(new ArrayList<>());
            for (Map.Entry<String, SyncInfo> e : pref.entrySet()) {

                ServerModel.JsonLink link = new ServerModel.JsonLink();
                ServerModel.Category cr = new ServerModel.Category();
                cr.setLinks(new ArrayList<>());
                cr.setName(e.getValue().getName());
                cr.setTrackingName(e.getValue().getTrackingName());
                link.setRel("self");
                link.setHref(e.getValue().getUrl());
                cr.getLinks().add(link);
                cr.setOrder((int) e.getValue().getOrder());
                cr.setTags(e.getValue().getTags());
                cdr.getCategories().add(cr);
            }
            responseData.attachCategories(cdr.getCategories());
            // The stored ETag is kept, since an unchanged answer brings no new one.
            responseData.setEtag(mCategoriesEtag);
        } else {
            mIsModifiedFlag = true;
            responseData.attachCategories(cdr.getCategories());
            responseData.setEtag(cdr.getEtag());
        }

        // Caps the reported max-age: 300000 becomes 259200, while 3600 stays 3600.
        int CATEGORIES_MAXAGE = 259200;
        if (cdr.getMaxAge() > CATEGORIES_MAXAGE) {
            responseData.setMaxAge(CATEGORIES_MAXAGE);
        } else {
            responseData.setMaxAge(cdr.getMaxAge());
        }

    }

    /**
     * 202を受け取った際に、指定された時間分だけ待機する。<br>
     * 指定時間を超えての待機が行われる場合はエラーとする。
     *
     * @throws SyncException
     * @throws InterruptedException
     */
    private void sleepForRetryAfterTime(long startMillis, SelectResponse response, String logId, String TAGNAME,
                                        WebConnection wc) throws SyncException, InterruptedException {
        // The elapsed time is checked before sleeping, so a wait can end past 120 s by up to one
        // Retry-After interval plus the request time.
        long passedMillis = SystemClock.uptimeMillis() - startMillis;
        if (passedMillis > CONNECTION_ACCEPT_MAXRETRYTIME_MILLIS) {
            Log.e(LOG_TAG, TAGNAME + " Break Retry-After Loop! (It took over 120s)");
            throw new SyncException("Retry-After too long");
        }
        int retryAfterTime = response.getRetryAfter(logId, wc);
        String url = response.getRequestUrl();
        // The Retry-After value goes straight to Thread.sleep, so it is treated as milliseconds.
        // An interrupt ends the wait with InterruptedException.
        Thread.sleep(retryAfterTime);
    }

    public void addConnectionErrorId(String errorId) {
        synchronized (mErrorIdList) {
            mErrorIdList.add(errorId);
        }
    }

    /**
     * Returns the live list, so later failures keep appending to what the caller holds.
     */
    public List<String> getConnectionErrorIdList() {
        return mErrorIdList;
    }

    /**
     * Get list of conetent items
     *
     * @throws ExecutionException
     * @throws InterruptedException
     * @throws IOException
     * @throws JSONException
     * @throws SyncException
     */
    public TransportModel.Categories getContent(String requestUrl,
                                                Map<String, SyncInfo> preferenceList,
                                                Map<String, String> parameters)
            throws ExecutionException, InterruptedException, IOException, JSONException, SyncException {

        // Runs register (only when needed), then channel metadata, then categories, then the
        // per-category items. Each step allows at most one recovery when its SyncException message
        // names a retry.
        TransportModel.Categories responseData = new TransportModel.Categories();

        // save parameters
        Map<String, String> parametersToUse = new HashMap<String, String>();
        if (parameters != null && !parameters.isEmpty()) {
            parametersToUse.putAll(parameters);
        }
        if (!TextUtils.isEmpty(mModelName)) {
            parametersToUse.put("model", mModelName);
        }

        // Fetch Root
        if (Utils.isEmpty(mCategoriesUrl)) {
            mIsModifiedFlag = true;
            try {
                fetchRootWrapperOrThrow(requestUrl, parametersToUse);
            } catch (SyncException se) {
                mErrorIdList.add(CONNECTION_LOG_ID_REGISTER);
                // Only an exact "RetryFromRegister" message triggers one more registration. Any
                // other message is rethrown after the register id is recorded.
                if (!se.getMessage().equals("RetryFromRegister")) {
                    Log.e(LOG_TAG, "server responce failed Register.");
                    se.toString();
                    throw se;
                }
                try {
                    fetchRootWrapperOrThrow(requestUrl, parametersToUse);
                } catch (SyncException se2) {
                    Log.e(LOG_TAG, "server responce failed retry Register.");
                    se2.toString();
                    mErrorIdList.add(CONNECTION_LOG_ID_REGISTER);
                    throw se2;
                }
            }
        }
        // Placed after registration so that keys stored by this run, or by an earlier one, can be
        // loaded before the encrypted fetches.
        setEncryptonData();
        ServerModel.ChannelMetas metas = null;
        // Fetch ChannelMeta
        if (!Utils.isEmpty(mChannelMetaUrl)) {
            try {
                metas = fetchChannelMetaWrapper(mChannelMetaUrl, mChannelMetaEtag);
            } catch (SyncException se) {
                mErrorIdList.add(CONNECTION_LOG_ID_CHANNELMETA);
                // "RetryFromChannelMeta" leads to one re-registration for fresh URLs and then one
                // more metadata fetch. A failure in either step is rethrown.
                if (!se.getMessage().equals("RetryFromChannelMeta")) {
                    Log.e(LOG_TAG, "server responce failed ChannelMeta");
                    se.toString();
                    throw se;
                }
                try {
                    fetchRootWrapperOrThrow(requestUrl, parametersToUse);
                } catch (SyncException se2) {
                    Log.e(LOG_TAG, "server responce failed ChannelMeta to retry register.");
                    se2.toString();
                    mErrorIdList.add(CONNECTION_LOG_ID_REGISTER);
                    throw se2;
                }

                try {
                    metas = fetchChannelMetaWrapper(mChannelMetaUrl, mChannelMetaEtag);
                } catch (SyncException se2) {
                    Log.e(LOG_TAG, "server responce failed retry ChannelMeta.");
                    se2.toString();
                    mErrorIdList.add(CONNECTION_LOG_ID_CHANNELMETA);
                    throw se2;
                }

            }

            // A null result throws through addErrorIdList, so later steps never run without
            // metadata when a URL exists.
            if (metas == null) {
                addErrorIdList(CONNECTION_LOG_ID_CHANNELMETA, "ChannelMeta");
            }
        }
        ServerModel.Categories responseCategories = null;
        // Fetch categories
        try {
            responseCategories = fetchCategoriesWrapper(mCategoriesUrl, mCategoriesEtag);
        } catch (SyncException se) {
            mErrorIdList.add(CONNECTION_LOG_ID_CATEGORIES);
            // "RetryFromRegister" here re-registers, refetches the metadata when a URL exists, and
            // then refetches the categories once, still with the stored ETag.
            if (!se.getMessage().equals("RetryFromRegister")) {
                Log.e(LOG_TAG, "server responce failed Categories.");
                se.toString();
                throw se;
            }
            try {
                fetchRootWrapperOrThrow(requestUrl, parametersToUse);
            } catch (SyncException se2) {
                Log.e(LOG_TAG, "server responce failed Categories to retry Register.");
                se2.toString();
                mErrorIdList.add(CONNECTION_LOG_ID_REGISTER);
                throw se2;
            }

            if (!Utils.isEmpty(mChannelMetaUrl)) {
                try {
                    metas = fetchChannelMetaWrapper(mChannelMetaUrl, mChannelMetaEtag);
                } catch (SyncException se2) {
                    mErrorIdList.add(CONNECTION_LOG_ID_CHANNELMETA);
                    Log.e(LOG_TAG, "server responce failed Categories to retry ChannelMeta.");
                    se2.toString();
                    throw se2;
                }

            }

            try {
                responseCategories = fetchCategoriesWrapper(mCategoriesUrl, mCategoriesEtag);
            } catch (SyncException se2) {
                mErrorIdList.add(CONNECTION_LOG_ID_CATEGORIES);
                Log.e(LOG_TAG, "server responce failed Categories to retry Categories.");
                se2.toString();
                throw se2;
            }
        }

        // Throws on null, so setRootAndCategoriesResponceData always gets a category list.
        if (responseCategories == null) {
            addErrorIdList(CONNECTION_LOG_ID_CATEGORIES, "Categories");
        }

        // Runs before the item fetch because it may replace responseCategories' list with the
        // stored categories.
        setRootAndCategoriesResponceData(responseData, responseCategories, preferenceList, metas);

        // Fetch Category
        List<ServerModel.Items> items = null;
        try {
            items = fetchCategoryWapper(responseCategories, preferenceList);

            // Null results are skipped, and any modified page set marks the whole run as modified.
            for (ServerModel.Items i : items) {
                if (i != null) {
                    responseData.attachItems(i);
                    if (i.isModified()) {
                        mIsModifiedFlag = true;
                    }

                }

            }

        } catch (SyncException se) {

            mErrorIdList.add(CONNECTION_LOG_ID_CATEGORY_LIST);
            // Unlike the other checks, this one tests endsWith, so a message that only ends in
            // "RetryFromCategories" also triggers the retry. No items from the failed attempt were
            // attached, because fetchCategoryWapper threw before returning any.
            if (!se.getMessage().endsWith("RetryFromCategories")) {
                Log.e(LOG_TAG, "server responce failed Category.");
                se.toString();
                throw se;
            }
            ServerModel.Categories responseCategories1 = null;
            try {
                // The categories are refetched and responseData is filled again before the items
                // are retried once.
                responseCategories1 = fetchCategoriesWrapper(mCategoriesUrl, mCategoriesEtag);
                if (responseCategories1 == null) {
                    // The throw from addErrorIdList is caught just below, which records the
                    // categories id a second time before rethrowing.
                    addErrorIdList(CONNECTION_LOG_ID_CATEGORIES, "Categories");
                }
                setRootAndCategoriesResponceData(responseData, responseCategories1, preferenceList, metas);
            } catch (SyncException se2) {
                Log.e(LOG_TAG, "server responce failed Category retry to Categories.");
                se2.toString();
                mErrorIdList.add(CONNECTION_LOG_ID_CATEGORIES);
                throw se2;
            }
            List<ServerModel.Items> items1 = null;
            try {
                items1 = fetchCategoryWapper(responseCategories1, preferenceList);
                for (ServerModel.Items i1 : items1) {
                    if (i1 != null) {
                        responseData.attachItems(i1);
                        if (i1.isModified()) {
                            mIsModifiedFlag = true;
                        }
                    }
                }
            } catch (SyncException se2) {
                mErrorIdList.add(CONNECTION_LOG_ID_CATEGORY_LIST);
                Log.e(LOG_TAG, "server responce failed retry Category.");
                se2.toString();
                throw se2;
            }
        }

        // Every step rethrows on final failure, so a returned object has gone through all the
        // fetches.
        return responseData;
    }

    /**
     * Returns the country code from the last registration, or "unknown" when nothing was
     * registered or the code is empty.
     */
    public String getGeoIpFromInfo() {
        String geoip = null;
        if (mLocation != null) {
            geoip = mLocation.get(LOCATION_KEY_COUNTRYCODE);
            if (!Utils.isEmpty(geoip)) return geoip;
        }
        return "unknown";
    }

    /**
     * Get detailed contnt from a server
     *
     * @throws InterruptedException
     * @throws SyncException
     */
    public TransportModel.Categories.Items.ItemDetail getItemContent(String requestUrl, String etag)
            throws InterruptedException, SyncException {
        // Loads the stored encryption data first, so the item request can carry X-Enc-Token.
        setEncryptonData();
        TransportModel.Categories.Items.ItemDetail itemDetail = null;
        try {
            ServerModel.ItemDetail itemDetail1 = this.fetchItemWapper(requestUrl, etag);

            // A null result from the handler makes this method return null.
            if (itemDetail1 != null) {
                itemDetail = new TransportModel.Categories.Items.ItemDetail();
                itemDetail.setModified(itemDetail1.isModified());
                // Only a modified answer carries the ETag, URL, JSON and item type. An unchanged
                // answer fills just the modified flag and the max-age.
                if (itemDetail1.isModified()) {
                    mIsModifiedFlag = true;
                    itemDetail.setEtag(itemDetail1.getEtag());
                    itemDetail.setUrl(requestUrl);
                    itemDetail.setJsonItemDetailString(itemDetail1.getJsonItem());
                    itemDetail.setItemType(itemDetail1.getItemType());
                    // Same cap as for categories: any max-age above 259200 is reported as 259200.
                    int ITEMDETAIL_MAXAGE = 259200;
                    if (itemDetail1.getMaxAge() > ITEMDETAIL_MAXAGE) {
                        itemDetail.setMaxAge(ITEMDETAIL_MAXAGE);
                    } else {
                        itemDetail.setMaxAge(itemDetail1.getMaxAge());
                    }
                } else {
                    int ITEMDETAIL_MAXAGE = 259200;
                    if (itemDetail1.getMaxAge() > ITEMDETAIL_MAXAGE) {
                        itemDetail.setMaxAge(ITEMDETAIL_MAXAGE);
                    } else {
                        itemDetail.setMaxAge(itemDetail1.getMaxAge());
                    }
                }
            }

        } catch (SyncException e) {
            throw e;
        }
        return itemDetail;
    }

    /**
     * True once any fetch on this object has seen new data.
     */
    public boolean isModified() {
        return mIsModifiedFlag;
    }

    /**
     * These setters seed cached sync state. A non-empty categories URL makes getContent skip
     * registration, and the ETags make the later requests conditional.
     */
    public void setCategoriesEtag(String etag) {
        mCategoriesEtag = etag;
    }

    /**
     * Set Categories URL from Sync Function.
     *
     * @param url Request Url
     */
    public void setCategorisUrl(String url) {
        mCategoriesUrl = url;
    }

    /**
     * Reported when the server says the channel metadata is unmodified, so it should match
     * mChannelMetaEtag.
     */
    public void setChannelMetaData(String data) {
        mChannelMetaData = data;
    }

    public void setChannelMetaEtag(String tag) {
        mChannelMetaEtag = tag;
    }

    public void setChannelMetaUrl(String url) {
        mChannelMetaUrl = url;
    }

    public void setInfoUrl(String url) {
        mInfoUrl = url;
    }

    public void setPushInfo(String push) {
        mPushInfo = push;
    }

    /**
     * サーバと通信してROOT情報を更新する。
     *
     * @return if success returns true else false.
     */
    public boolean updateConfig(String requestUrl, String country) {
        final String tag = LOG_TAG;
        // create parameters
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("model", mModelName);
        if (!Utils.isNullOrEmpty(country)) {
            parameters.put("CC", country);
        }

        try {
            ServerModel.Root root = fetchRootWrapper(requestUrl, parameters);
            // Each checked failure, and a null root, gives false. Only a null root reaches the log
            // line below.
            if (root != null) return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (SyncException e) {
            e.printStackTrace();
            return false;
        }

        Log.e(tag, "Failed getting content because of failure to update config.");
        return false;

    }

    /**
     * One task per category, filled in by fetchCategoryWapper before submission. As an inner class
     * it uses the outer fetchCategory and mEncryption.
     */
    public class RetreiveCategory implements Callable<ServerModel.Items> {
        private ServerModel.Category mTargetData;
        private String mEtag = "";
        private WebConnection mWc;

        private ServerModel.Items fetchCategorySingle(String requestUrl, String etag)
                throws InterruptedException, SyncException {

            SelectResponse response;
            // Each page has its own 120-second Retry-After budget, because startMillis is taken
            // again on every call.
            response = fetchCategory(requestUrl, etag);
            long startMillis = SystemClock.uptimeMillis();
            while (response.hasRetryAfter(CONNECTION_LOG_ID_CATEGORY_LIST, mWc)) {
                sleepForRetryAfterTime(startMillis, response, CONNECTION_LOG_ID_CATEGORY_LIST, "Category", mWc);
                response = fetchCategory(requestUrl, etag);
            }
            return new CategoryListResponseHandler(mEncryption).handleResponse(response, mWc, etag);
        }

        @Override
        public ServerModel.Items call()
                throws InterruptedException, SyncException {

            ServerModel.Items items;
            // Only the first page sends the stored ETag. Next pages are fetched with "" so they
            // are always unconditional.
            items = fetchCategorySingle(mTargetData.getDetailUrl(), mEtag);
            ServerModel.Items tmp = items;
            int counter = 1;
            while (!TextUtils.isEmpty(tmp.getNextUrl())) {
                if (counter >= CATEGORY_FETCH_COUNT_LIMIT) {
                    break;
                }
                tmp = fetchCategorySingle(tmp.getNextUrl(), "");
                // Items from later pages are appended to the first page's list, so the returned
                // object holds every page fetched, up to the page cap.
                items.getItems().addAll(tmp.getItems());
                counter++;
            }
            return items;
        }
    }

}
