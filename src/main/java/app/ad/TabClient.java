/*
 * Sends card lists to a separate tab app through its content provider, and asks that provider
 * which values it supports. Before any write, saveDataRefresh checks the context, the list, the
 * required fields (through hasRequiredFields) and whether the provider is installed, in that
 * order. It returns an error Result at the first check that fails. The list then goes as protobuf
 * bytes in one insert, and the provider's reply is read from the path of the URI it returns. Cards
 * can also be built from JSON with parseFromString before they are checked and saved.
 */
package app.ad;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.primitives.Ints;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import util.KeyBuilder;

import java.util.ArrayList;

import util.StringUtil;

public class TabClient {

    public static final String TAG = "f";
    public static final String TAB_PACKAGE = "com.draratro.dtv.sonytab";
    /**
     * The authority that isProviderInstalled must find in the tab package, and the root of every
     * URI below.
     */
    public static final String AUTHORITY  = TAB_PACKAGE+".PartnerProvider";
    public static final String BASE_URI_STRING = KeyBuilder.concat("content://", AUTHORITY);
    public static final String DATA_URI_STRING = KeyBuilder.concat(BASE_URI_STRING, "/data");
    public static final Uri DATA_URI = Uri.parse(DATA_URI_STRING);
    public static final Uri SUPPORTED_LIST_URI = Uri.parse(BASE_URI_STRING+"/querySupportedList");
    /**
     * Sent as lib_version with every insert made by saveDataRefresh.
     */
    public static final Integer LIB_VERSION = 1;

    /**
     * Merges JSON text into a fresh CardList builder using protobuf's JSON mapping. Text that
     * protobuf rejects gives null instead of an exception, which saveData would then report as
     * MISSING_DATA.
     */
    public static CardProto.CardList parseFromString(String str) {
        CardProto.CardList.Builder newBuilder = CardProto.CardList.newBuilder();
        try {
            JsonFormat.parser().merge(str, newBuilder);
            return newBuilder.build();
        } catch (InvalidProtocolBufferException unused) {
            return null;
        }
    }
    /**
     * Returns the first column of each row as an int, in cursor order. A null context, a missing
     * provider or a null cursor gives an empty array, and an exception gives the values read
     * before it.
     */
    public static int[] getSupportedList(Context context) {
        ArrayList arrayList = new ArrayList();
        // The context check must come first, because isProviderInstalled dereferences the context.
        if (context == null || !isProviderInstalled(context)) {
            return Ints.toArray(arrayList);
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = SUPPORTED_LIST_URI;
            Cursor query = contentResolver.query(uri, null, null, null, null);
            if (query != null) {
                while (query.moveToNext()) {
                    arrayList.add(Integer.valueOf(query.getInt(0)));
                }
                query.close();
            }
        } catch (Exception unused) {
        }
        return Ints.toArray(arrayList);
    }

    // Every card and each of its actions must carry all fields the tab needs to show it.
    public static boolean hasRequiredFields(CardProto.CardList cardList) {
        // An empty card list passes, and so does a card with no actions, as long as the card's own
        // fields are set.
        for (CardProto.Card2 next : cardList.getCardsList()) {
            // A layout case number of zero means no field of the layout oneof is set, so such a
            // card is rejected as having no layout.
            if ((next.getLayoutCase().getNumber() == 0) || (StringUtil.isEmpty(next.getPackageName())) || (StringUtil.isEmpty(next.getTitle())) || (StringUtil.isEmpty(next.getContentDescription()))) {
                return false;
            }
            for (CardProto.Entry2 next2 : next.getActionsList()) {
                if (StringUtil.isEmpty(next2.getPackageName())) {
                    return false;
                }
                if (StringUtil.isEmpty(next2.getContentDescription())) {
                    return false;
                }
                if (StringUtil.isEmpty(next2.getThumbnailOrBuilder().getText())) {
                    return false;
                }
                // Image width and height must be positive, so zero, the protobuf default, counts
                // as missing.
                if (next2.getThumbnailOrBuilder().getStart() <= 0) {
                    return false;
                }
                if (next2.getThumbnailOrBuilder().getEnd() <= 0) {
                    return false;
                }
                // The primary section of each action needs both a key and a package name.
                if (StringUtil.isEmpty(next2.getPrimarySection().getKey())) {
                    return false;
                }
                if (StringUtil.isEmpty(next2.getPrimarySection().getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when the tab package exists and declares a provider whose process name is that
     * package and whose authority is exactly AUTHORITY. A missing package gives false, and callers
     * must pass a non-null context.
     */
    public static boolean isProviderInstalled(Context context) {

        try {
            ProviderInfo[] providerInfoArr = context.getPackageManager().getPackageInfo(TAB_PACKAGE, PackageManager.GET_PROVIDERS).providers;
            if (!(providerInfoArr == null)) {
                for (ProviderInfo providerInfo : providerInfoArr) {
                    if (providerInfo.processName.equals(TAB_PACKAGE) && providerInfo.authority.equals(AUTHORITY)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return false;
    }

    /**
     * Saves without asking the tab to refresh at once.
     */
    public static Result saveData(Context context, CardProto.CardList cardList) {
        return saveDataRefresh(context, cardList, false);
    }

    public static Result saveDataRefresh(Context context, CardProto.CardList cardList, boolean refreshNow) {
        // Each failed check returns its own message. For example, a list that fails
        // hasRequiredFields gives Result(-1, REQUIRED_FIELD_MISSING) before the package lookup is
        // even tried.
        if (context == null) {
            return new Result(StatusCodes.ERROR, "MISSING_CONTEXT");
        }
        if (cardList == null) {
            return new Result(StatusCodes.ERROR, "MISSING_DATA");
        }
        if (!hasRequiredFields(cardList)) {
            return new Result(StatusCodes.ERROR, "REQUIRED_FIELD_MISSING");
        }
        if (!isProviderInstalled(context)) {
            return new Result(StatusCodes.ERROR, "TAB_NOT_INSTALLED");
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("lib_version", LIB_VERSION);
            // The list travels as protobuf binary, not JSON, in a single blob value.
            contentValues.put("lib_sonytab_data", cardList.toByteArray());
            contentValues.put("lib_refesh_tab_now", Boolean.valueOf(refreshNow));
            // The provider answers through the URI it returns. Any exception, including a null
            // result reaching getPathSegments, lands in the outer catch and gives ERROR.
            Uri uri = context.getContentResolver().insert(DATA_URI, contentValues);
            // The path must be exactly a code followed by a message: /0/OK gives Result(0, OK),
            // while /0 alone gives ERROR.
            if (uri.getPathSegments().size() != 2) {
                return new Result(StatusCodes.ERROR, "ERROR");
            }
            String message = uri.getPathSegments().get(1);
            String codeString = uri.getPathSegments().get(0);
            int code = StatusCodes.ERROR;

            // A non-numeric first segment, as in /x/OK, leaves code at -1 and replaces the
            // message, giving Result(-1, RETURN URI INVALID).
            try {
                code = Integer.parseInt(codeString);
            } catch (NumberFormatException e) {
                message = "RETURN URI INVALID";
            }
            return new Result(code, message);
        } catch (Exception unused) {
            return new Result(StatusCodes.ERROR, "ERROR");
        }
    }
}
