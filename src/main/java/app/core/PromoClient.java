/*
 * Client for a promo web service that registers devices and customers, redeems promos, submits
 * surveys and lists redeemed promos. Request bodies are built as Gson JsonObjects and sent through
 * HttpRequest. Secure calls add a Promo-Ts header with the current Unix second and a
 * Promo-Signature header. The signature is an HMAC over the timestamp, URL path and body, keyed
 * with bytes that decryptAuthData recovers from the stored provision using the embedded RSA public
 * key. executeRequest handles reads without a body and executeWithStatus handles POST and PUT
 * writes. Both report failure through lastError instead of throwing, and executeWithStatus also
 * fills lastErrorField from the server's error body.
 */
package app.core;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.draratro.dtv.promos.model.ProductPrice;
import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.model.QuestionAnswerResult;
import com.draratro.dtv.promos.model.RedeemedPromoItems;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import format.DateFormats;

public class PromoClient {
    public static final String TAG = "d";

    public static final String BASE_URL = "https://dev.promo-service.example";


    public static final String PROVISION_PROMO_PATH     = "/provision/promo";
    public static final String REGISTER_DEVICE_PATH     = "/register/device";
    public static final String REGISTER_CUSTOMER_PATH   = "/register/customer";
    public static final String REDEEM_PATH              = "/redeem";
    public static final String REDEEMED_PATH            = "/redeemed";
    public static final String SURVEY_PATH              = "/survey";

    /**
     * X.509-encoded RSA public key bytes, decoded once at class load and used only by
     * decryptAuthData.
     */
    public static final byte[] PUBLIC_KEY = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzVXRcTyaiSboju7CF92JXPKy6m/JkDR0lpsKZGSKIr68cRT+g6Ipqu72FNU71gVd6cofpsEIcQQgS4Mcq/AggGk3cCxAMNpWR0qwYvvD+O196B2cj7uPcgMRG0+imkrdVMz1jd7FyKNnLuoaHYgF3tGqB43XP0E9kzuUcM4bOX5HmrGl/K+SP5lEdCsqEaLm9m4bkHcIKh2z77gQJxXzHqptd0tnCcIvsp1KHnne6BX08vlsGw0ffqdVHFaRsPijsoM5+CaMlCekv5NR9gLhXPTUs+mIwfkTMgne4lT21b0WU7gfJrRsXkJ3SBu1fans4O7GAUTOMfRXIZHbDPyquQIDAQAB", Base64.DEFAULT);

    /**
     * 10,000 ms, cast to int for setConnectTimeout. It limits connecting only, not reading.
     */
    public static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Inner, non-static class, so instances are built from a PromoClient. code is 0 when an
     * exception came before a status was read, and -1 when the URL could not be parsed for
     * signing.
     */
    public class PromoResponse {
        public int code;
        public String responseBody;


        public PromoResponse(int code, String responseBody) {
            this.code = code;
            this.responseBody = responseBody;
        }
    }
    public Context context;
    public String host;
    public String appId;
    public String appVersion;

    /**
     * host is used as the prefix of every request URL. appId and appVersion are fixed here and
     * sent with every call.
     */
    public PromoClient(final Context context, final String baseUrl) {
        this.context = context;
        this.host = baseUrl;
        this.appId = "YOUR_APP_ID";

        String v = PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT);

        this.appVersion = v;
    }

    public static boolean isBlank(final String value) {
        return value == null || value.isEmpty();
    }

    /**
     * JsonObject.addProperty stores a null Boolean as a JSON null member.
     */
    public static void putBooleanField(final JsonObject json, final String fieldName, final Boolean value) {
        json.addProperty(fieldName, value);
    }

    /**
     * Builds the header from the default locale: language "en" with country "US" gives "en-US", an
     * empty country gives "en", and an empty language leaves the header out.
     */
    public static void setAcceptLanguage(final HttpRequest request) {
        Locale currentLocale = Locale.getDefault();
        String language = currentLocale.getLanguage();
        String country = currentLocale.getCountry();

        if (isBlank(language)) {
            language = null;
        }

        if (!isBlank(language)) {
            String acceptLanguage = language;
            if (!isBlank(country)) {
                acceptLanguage += "-"+country;
            }
            request.setHeader("Accept-Language", acceptLanguage);
        }
    }

    /**
     * HMAC-SHA256 over the UTF-8 bytes of data, returned in Base64. NO_WRAP adds no line breaks, so
     * 32 bytes give 44 characters. Any failure, including a null key from
     * decryptAuthData, returns null.
     */
    public final String sign(final String data){
        try {
            SecretKeySpec key = new SecretKeySpec(decryptAuthData(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);

            byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));

            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unsigned, with no extra headers.
     */
    public String execute(String urlStr, String postJson) {
        return executeRequest(urlStr, postJson, false, null);
    }

    public String execute(String urlStr, String postJson, boolean secure) {
        return executeRequest(urlStr, postJson, secure, null);
    }

    /**
     * Returns the body only for status 200 and null otherwise. The cause is in lastError, for
     * example "SERVER_ERROR_404" or "SERVER_ERROR_UNKNOWN". A successful call does not clear an
     * earlier lastError, and lastErrorField is never touched here.
     */
    public String executeRequest(String urlStr, String postJson, boolean secure, Map<String, String> headers) {
        int serverResponseCode;
        String response = null;
        HttpRequest htp = null;

        try {
            // Built with isPost false, so the request method starts as GET.
            htp = new HttpRequest(urlStr,false);


            // Caller headers are applied first, so a caller value named Accept-Language,
            // Promo-Signature or Promo-Ts is replaced by the ones set below.
            if (headers != null) {
                for ( String k : headers.keySet() ) {
                    htp.setHeader(k, headers.get(k));
                }
            }

            htp.setConnectTimeout((int)TIMEOUT_MS);
            setAcceptLanguage(htp);

            if ( secure == true ) {
                try {
                    URL u = new URL(urlStr);

                    // getFile keeps the query string, so query parameters are covered by the
                    // signature.
                    String path = u.getFile();
                    long timestamp = currentTimeSeconds();
                    // The signed text is the seconds value, then the path with query, then the
                    // body if any. For example, timestamp 1000, path "/redeem" and body {"a":1}
                    // give "1000/redeem{"a":1}". The server has to rebuild the same string, so the
                    // Promo-Ts header carries that same timestamp.
                    String url = timestamp + path;
                    if ( postJson != null ) {
                        url += postJson;
                    }
                    String signature = sign(url);
                    htp.setHeader("Promo-Signature", signature);
                    htp.setHeader("Promo-Ts", String.valueOf(timestamp));
                } catch (MalformedURLException e) {
                    lastError = "CLIENT_ERROR_MALFORMED_URL";
                    return response;
                }
            }

            // A null body means a plain send; otherwise the JSON is written as UTF-8.
            if ( postJson == null ) {
                serverResponseCode = htp.send();
            } else {
                serverResponseCode = htp.send(postJson);
            }

            String serverResponseMessage = Integer.toString(serverResponseCode);
            // Only exactly 200 counts as success; 201 or 204 are reported as errors and their body
            // is not read.
            if ( serverResponseCode == 200 ) {
                response = htp.getResponseBody();
            } else {
                lastError = "SERVER_ERROR_" + Integer.toString(serverResponseCode);
            }

        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
            // Any exception, including a failure during send or while reading the body, collapses
            // to one error text, and response stays null.
            lastError = "SERVER_ERROR_" + "UNKNOWN";
        } finally {
            // The finally block disconnects on every path, including the early return for a
            // malformed URL.
            if ( htp != null ) {
                htp.disconnect();
                htp = null;
            }
        }
        return response;
    }

    /**
     * Mutable per-instance state written by every request, so concurrent calls on one PromoClient
     * can overwrite each other's error values.
     */
    public String lastError = null;
    public String lastErrorField = null;
    public boolean enabled = true;

    /**
     * Gson target for an error body shaped like {"error":{"code":12,"meta":{"field":"email"}}}.
     * parseErrorCode and parseErrorField each parse it on their own.
     */
    public class ErrorEnvelope {
        public ErrorDetail error;

        public class ErrorDetail {
            public int code = 0;
            public ErrorMeta meta;

            public class ErrorMeta {
                public String field;
            }
        }

    }

    /**
     * 0 when there is no error object or on a JsonSyntaxException failure. Callers read 0 as no code.
     */
    public final int parseErrorCode(String jsonString) {
        try {
            Gson g = new Gson();
            ErrorEnvelope   promoEnableResponse = g.fromJson(jsonString, ErrorEnvelope.class);
            // Gson gives null for a null or empty string, and that case falls through to return 0.
            ErrorEnvelope.ErrorDetail error = promoEnableResponse == null ? null : promoEnableResponse.error;
            if ( error == null ) {
                return 0;
            }
            return error.code;
        } catch (JsonSyntaxException e) {
        }
        return 0;
    }

    /**
     * null when the error object, its meta or the field is missing, or on a JsonSyntaxException failure.
     */
    public final String parseErrorField(String jsonString) {
        try {
            Gson g = new Gson();
            ErrorEnvelope   promoEnableResponse = g.fromJson(jsonString, ErrorEnvelope.class);
            ErrorEnvelope.ErrorDetail error = promoEnableResponse == null ? null : promoEnableResponse.error;
            if ( error == null ) {
                return null;
            }

            ErrorEnvelope.ErrorDetail.ErrorMeta meta = error.meta;
            if ( meta == null ) {
                return null;
            }
            return meta.field;
        } catch (JsonSyntaxException e) {
        }
        return null;
    }

    /**
     * Unsigned GET with caller headers. On network failure jsonString is null and Gson returns
     * null, while malformed JSON yields an empty ProductPrice, so callers must handle both
     * results.
     */
    public ProductPrice fetchProductPrice(String url, Map<String, String> headers) {
        String jsonString = executeRequest(url, null, false, headers);
        ProductPrice p = null;

        Gson g = new Gson();

        try {
            p = g.fromJson(jsonString, ProductPrice.class);
        } catch (Exception e) {
            p = new ProductPrice();
        }

        return p;

    }

    /**
     * execute already catches its own exceptions, so this returns null for any failed or non-200
     * request.
     */
    public String fetchRaw(String urlStr) {

        try {
            return execute(urlStr, null);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Signed GET. Query values are joined without escaping, so duid and deviceToken must not
     * contain characters such as & or =. They are also part of the signed path. A JsonSyntaxException failure
     * returns an empty promos list.
     */
    public RedeemedPromoItems fetchRedeemedPromos(String duid, String deviceToken) {

        String promoPath = REDEEMED_PATH + "?appId="+appId+"&appVersion="+appVersion+"&duid="+duid+"&deviceToken="+deviceToken;
        final String url = host + promoPath;

        // Signed with no body, so the signature covers only the timestamp plus the path and query.
        // On failure jsonString is null, Gson returns null and the method returns null rather than
        // an empty list.
        String jsonString = execute(url, null, true);
        RedeemedPromoItems redeemed = null;

        Gson g = new Gson();

        try {
            redeemed = g.fromJson(jsonString, RedeemedPromoItems.class);
        } catch (JsonSyntaxException e) {
            redeemed = new RedeemedPromoItems();
            redeemed.promos = new ArrayList<>();
        }

        return redeemed;
    }

    public String getLastError() {
        return lastError;
    }

    public String getLastErrorField() {
        return lastErrorField;
    }

    /**
     * Whole seconds since the Unix epoch; the division truncates, so 1,999 ms gives 1. The time
     * zone passed does not affect getTimeInMillis.
     */
    public final long currentTimeSeconds() {
        long timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
                .getTimeInMillis()/1000L;
        return timestamp;
    }

    /**
     * Used for body-carrying writes: the request is built as POST and switched to PUT when isPut
     * is set. Unlike executeRequest, a failing reply's body is read and parsed, so lastError can
     * carry the server's own code.
     */
    public PromoResponse executeWithStatus(
            final String urlStr,
            final String postJson,
            final Boolean secure,
            final boolean isPut
    ) {
        // Stays 0 when an exception comes before a status arrives; callers comparing with 200 see
        // that as failure.
        int serverResponseCode = 0;
        String response = null;
        HttpRequest htp = null;

        try {
            htp = new HttpRequest(urlStr, true);
            htp.setConnectTimeout((int)TIMEOUT_MS);
            setAcceptLanguage(htp);
            if ( isPut ) {
                htp.setMethodPut();
            }
            if ( secure == true ) {
                try {
                    URL u = new URL(urlStr);

                    String path = u.getFile();
                    long timestamp = currentTimeSeconds();
                    String url = timestamp + path;
                    if ( postJson != null ) {
                        url += postJson;
                    }
                    String signature = sign(url);
                    htp.setHeader("Promo-Signature", signature);
                    htp.setHeader("Promo-Ts", String.valueOf(timestamp));
                } catch (MalformedURLException e) {
                    lastError = "CLIENT_ERROR_MALFORMED_URL";
                    return new PromoResponse(-1, response);
                }
            }
            // With postJson null, send() connects without writing, so a POST goes out with an
            // empty body that the signature also leaves out.
            if ( postJson == null ) {
                serverResponseCode = htp.send();
            } else {
                serverResponseCode = htp.send(postJson);
            }
            String serverResponseMessage = Integer.toString(serverResponseCode);
            if ( serverResponseCode == 200 ) {
                response = htp.getResponseBody();
            } else {
                // HttpRequest reads the error stream here, so the server's JSON error body is
                // available for parsing.
                String jsonString = htp.getResponseBody();
                Log.e(TAG, "Error: " + jsonString);
                int errorCode = parseErrorCode(jsonString);
                // Overwritten on every non-200 reply, so it becomes null when the reply lacks
                // error.meta.field.
                lastErrorField = parseErrorField(jsonString);
                lastError = "SERVER_ERROR_" + Integer.toString(serverResponseCode);
                // Status 400 with error code 12 gives "SERVER_ERROR_400_12". A missing or zero
                // code leaves "SERVER_ERROR_400".
                if ( errorCode != 0 ) {
                    lastError += "_" + errorCode;
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
            lastError = "SERVER_ERROR_" + "UNKNOWN";
        } finally {
            if ( htp != null ) {
                htp.disconnect();
                htp = null;
            }
        }
        // The body is null whenever the status is not 200.
        return new PromoResponse(serverResponseCode, response);
    }

    /**
     * email must not be null because it is trimmed without a check. mobile is optional and is
     * trimmed when present. promoToken is sent under the name promoMeta.
     */
    public boolean redeem(
            final String duid,
            final String country,
            final String lang,
            final String model,
            final String email,
            final String mobile,
            final boolean optIn,
            final String promoToken
    ) {
        final String promoPath = REDEEM_PATH;
        final String url = host + promoPath;

        final JsonObject json = new JsonObject();

        json.addProperty("appId", appId);
        json.addProperty("appVersion", appVersion);
        json.addProperty("country", country);
        json.addProperty("duid", duid);
        // trim leading and trailing spaces
        json.addProperty("email", email.trim());

        if ( mobile != null ) {
            json.addProperty("mobile", mobile.trim());
        }
        json.addProperty("optIn", optIn);
        json.addProperty("lang", lang);
        json.addProperty("model", model);
        json.addProperty("promoMeta", promoToken);

        final Gson g = new Gson();
        final String jsonData = g.toJson(json);
        final PromoResponse promoResponse = executeWithStatus(url, jsonData, true, false);

        // Only the status matters; the reply body is discarded.
        return promoResponse.code == 200;
    }

    /**
     * isPut selects PUT instead of POST on the same path. Returns null for any status other than
     * 200; otherwise the reply must be a flat JSON object of string values, which is parsed into a
     * map.
     */
    public HashMap<String,String> registerCustomer(
            final String duid,
            final String email,
            final String mobile,
            final String baToken,
            final String registerMeta,
            final Map<String,Boolean> optIns,
            boolean isPut
    ) {

        String promoPath = REGISTER_CUSTOMER_PATH;
        String url = host + promoPath;

        JsonObject json = new JsonObject();


        json.addProperty("appId", appId);
        json.addProperty("appVersion", appVersion);
        json.addProperty("duid", duid);
        // trim leading and trailing spaces
        json.addProperty("email", email.trim());
        if ( mobile != null ) {
            json.addProperty("mobile", mobile.trim());
        }
        json.addProperty("baToken", baToken);
        json.addProperty("registerMeta", registerMeta);

        // optIns must not be null. Each entry becomes a top-level boolean, and a key equal to an
        // earlier field such as "email" replaces it, since a JsonObject keeps one value per name.
        optIns.forEach((key,value)->putBooleanField(json, key,value));

        Gson g = new Gson();
        String jsonData = g.toJson(json);

        PromoResponse promoResponse = executeWithStatus(url, jsonData, true, isPut);

        if ( promoResponse.code != 200 ) {
            return null;
        }

        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        // An empty 200 body makes Gson return null, so callers get null for that too.
        HashMap<String, String> customerResponse = g.fromJson(promoResponse.responseBody, type);
        return customerResponse;
    }

    /**
     * Same unconditional field set as redeem minus the customer data; success is status 200 only.
     */
    public boolean registerDevice(String duid, String country, String lang, String model) {
        String promoPath = REGISTER_DEVICE_PATH;
        String url = host + promoPath;

        JsonObject json = new JsonObject();

        json.addProperty("appId", appId);
        json.addProperty("appVersion", appVersion);
        json.addProperty("duid", duid);
        json.addProperty("country", country);
        json.addProperty("lang", lang);
        json.addProperty("model", model);

        Gson g = new Gson();
        String jsonData = g.toJson(json);

        PromoResponse promoResponse;
        promoResponse = executeWithStatus(url, jsonData, true, false);
        String response = promoResponse.responseBody;

        return promoResponse.code == 200;
    }

    /**
     * Recovers the HMAC key used by sign: the Base64 authData of the stored provision is decoded,
     * then run through RSA PKCS#1 with the embedded public key. On any failure inside the try it
     * returns null, and because verbose logs nothing, that failure leaves no log output.
     */
    public final byte[] decryptAuthData() {

        ProvisionV2 p = ProvisionV2.GetProvisionItem(context);
        String authDataStr = p.authData;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(PUBLIC_KEY);
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.DECRYPT_MODE, publicKey);

            return rsaCipher.doFinal(Base64.decode(authDataStr, Base64.DEFAULT));
        } catch (Exception e) {
            DebugLog.verbose(TAG, "SignKey Failure: "+ e.getMessage());
        }
        return null;
    }

    /**
     * Only duid, email, cid, mobile, batoken, serial and responses are left out when null; the
     * other fields are always added, as JSON null if the argument is null. timeSpentSec is sent
     * under the name timeSpent.
     */
    public boolean submitSurvey(
            final String         duid,
            final String         country,
            final String         lang,
            final String         model,
            final String         email,
            final String         mobile,
            final String         cid,
            final String         rid,
            final String         surveyId,
            final int            timeSpentSec,
            final List<QuestionAnswerResult>    responses,
            final String         deviceRegDate,
            final String         batoken,
            final String         serial
    ){
        final String promoPath = SURVEY_PATH;
        final String url = host + promoPath;

        final Gson g = new Gson();

        final JsonObject json = new JsonObject();

        json.addProperty("appId", appId);
        json.addProperty("appVersion", appVersion);
        json.addProperty("country", country);
        if ( duid != null ) {
            json.addProperty("duid", duid);
        }
        json.addProperty("lang", lang);
        json.addProperty("model", model);

        if ( email != null ) {
            // trim leading and trailing spaces
            json.addProperty("email", email.trim());
        }
        json.addProperty("deviceRegDate", deviceRegDate);
        if (cid != null ) {
            json.addProperty("cid", cid);
        }
        json.addProperty("rid", rid);
        if ( mobile != null ) {
            json.addProperty("mobile", mobile.trim());
        }
        json.addProperty("surveyId", surveyId);
        json.addProperty("timeSpent", timeSpentSec);

        if ( batoken != null ) {
            json.addProperty("batoken", batoken);
        }

        if ( serial != null ) {
            json.addProperty("serial", serial);
        }

        if (responses != null) {
            // A List serializes to a JSON array, which makes the cast hold; each
            // QuestionAnswerResult becomes one element through Gson's default field mapping.
            JsonArray arr = (JsonArray) g.toJsonTree(responses);

            json.add("responses", arr);
        }

        String jsonData = g.toJson(json);

        PromoResponse promoResponse;
        promoResponse = executeWithStatus(url, jsonData, true, false);
        String response = promoResponse.responseBody;

        // Success means status 200; the reply body is not used.
        return promoResponse.code == 200;
    }

}
