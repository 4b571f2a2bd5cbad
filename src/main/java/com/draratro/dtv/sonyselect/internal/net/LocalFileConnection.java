/*
 * Rebuilds a TransportModel.Categories from a JSON file of recorded calls and their responses,
 * read from the app's assets or its private files. getContent parses the file into FileSyncModel
 * entries and finds the register entry, whose Root gives the metadata and categories URLs. It then
 * takes the entries whose call equals those URLs, and finally the entry for each category's detail
 * URL, to attach items. It returns null when the file parses to null or has no register entry, and
 * returns without items when no categories are found.
 */
package com.draratro.dtv.sonyselect.internal.net;

import android.content.Context;
import android.util.Log;

import com.draratro.dtv.sonyselect.internal.net.ServerModel.Categories;
import com.draratro.dtv.sonyselect.internal.net.ServerModel.Category;
import com.draratro.dtv.sonyselect.internal.net.ServerModel.ChannelMetas;
import com.draratro.dtv.sonyselect.internal.net.ServerModel.Items;
import com.draratro.dtv.sonyselect.internal.net.ServerModel.Root;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;

public class LocalFileConnection {

    private static final String LOG_TAG = WebConnection.class.getName();

    public static final String FILESYNC_HOSTNAME = "localhost";

    private final Context mContext;

    public LocalFileConnection(Context context) {
        mContext = context;
    }

    public TransportModel.Categories getContentFromAssets(String path) throws IOException,
            SyncException {
        // The path is relative to the asset root; the opened stream is closed by getContent when
        // it closes its reader.
        return getContent(mContext.getAssets().open(path));
    }

    public TransportModel.Categories getContentFromLocal(String fileName) throws IOException,
            SyncException {
        // The name refers to a file in the app's private files directory.
        return getContent(mContext.openFileInput(fileName));
    }

    private TransportModel.Categories getContent(InputStream in) throws IOException, SyncException {

        Gson gson = new Gson();
        TransportModel.Categories ret = new TransportModel.Categories();
        JsonReader reader;
        List<FileSyncModel> syncArr;
        reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            // The TypeToken keeps the element type List<FileSyncModel>, so Gson builds typed
            // entries rather than generic maps.
            Type listType = new TypeToken<List<FileSyncModel>>() {
            }.getType();
            syncArr = gson.fromJson(reader, listType);
        } catch (JsonParseException e) {
            Log.e(LOG_TAG, e.getMessage());
            // Parse errors are rethrown as an IOException that wraps the cause.
            throw new IOException(e);
        } finally {
            // Closing the JsonReader also closes the wrapped reader and input stream.
            reader.close();
        }

        // Gson returns null for an empty document, so an empty file gives null rather than an
        // empty result.
        if (syncArr == null) {
            return null;
        }

        Root root = null;
        ChannelMetas meta = new ChannelMetas();
        Categories categories = null;

        // root data
        for (FileSyncModel data : syncArr) {
            // The first entry whose call ends with "register" is taken as the root; any later ones
            // are ignored.
            if (data.getCall() != null && data.getCall().endsWith("register")) {
                root = gson.fromJson(data.getResponse(), Root.class);
                break;
            }
        }
        if (root == null) {
            return null;
        }
        ret.setChannelMetaUrl(root.getMetadata());
        ret.setCategoriesUrl(root.getCategories());

        // meta, categories
        boolean metaFound = false;
        boolean categoryFound = false;
        for (FileSyncModel data : syncArr) {
            // Scanning stops once both have been seen; until then, a later matching entry
            // overwrites an earlier one.
            if (metaFound && categoryFound) {
                break;
            }
            if (data.getCall() != null && data.getCall().equals(root.getMetadata())
                    && data.getResponse() != null) {
                // Metadata is kept as the raw JSON text of the response, not parsed, and an entry
                // with a null response is skipped.
                meta.setStrMetaData(data.getResponse().toString());
                metaFound = true;
                continue;
            }
            if (data.getCall() != null && data.getCall().equals(root.getCategories())) {
                categories = gson.fromJson(data.getResponse(), Categories.class);
                categoryFound = true;

                if (categories != null && categories.getCategories() != null) {
                    // Order follows position in the file, e.g. the third category gets order 2.
                    int index = 0;
                    for (Category category : categories.getCategories()) {
                        category.setOrder(index);
                        index++;
                    }
                }
            }
        }

        ret.setChannelMetaData(meta.getStrMetaData());
        if (categories != null && categories.getCategories() != null) {
            ret.attachCategories(categories.getCategories());
        } else {
            // Without a category list, the result has only the URLs and the metadata.
            return ret;
        }

        // items
        ArrayList<Items> items = new ArrayList<Items>();
        for (Category category : categories.getCategories()) {
            // For each category, only the first entry whose call equals its detail URL is parsed;
            // a category without one adds nothing.
            for (FileSyncModel data : syncArr) {
                if (data.getCall() != null && data.getCall().equals(category.getDetailUrl())) {
                    items.add((Items) gson.fromJson(data.getResponse(), Items.class));
                    break;
                }
            }
        }

        for (Items item : items) {
            // Null parse results, such as those from an entry with a null response, are skipped.
            if (item != null) {
                ret.attachItems(item);
            }
        }

        return ret;
    }
}
