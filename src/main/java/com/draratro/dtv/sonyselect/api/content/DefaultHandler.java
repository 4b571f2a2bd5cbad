/*
 * Turns JSON strings into objects of a given class using Gson, and derives an "itemid" column
 * value by hashing an item's JSON without its "_links" member. getAlterColumnInfo declares that
 * column as TEXT, and updateItemColomn supplies its value.
 */
package com.draratro.dtv.sonyselect.api.content;

import android.util.Log;

import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonElement;

/**
 * Item handler that parses JSON items into the given type.
 */
public class DefaultHandler<T> implements ItemHandler, Serializable
{
    private static final String LOG_TAG = "DefaultHandler";
    /**
     * Handlers are read back with ObjectInputStream, so changing this value makes previously
     * stored handlers fail to deserialize.
     */
    private static final long serialVersionUID = 1020919637443615605L;
    public Class<T> mType;

    public DefaultHandler(Class<T> type)
    {
        super();
        mType = type;
    }

    @Override
    public HashMap<String, String> getAlterColumnInfo()
    {
        HashMap<String, String> updateColumnInfo = new HashMap<>();
        updateColumnInfo.put("itemid", "TEXT");
        return updateColumnInfo;
    }

    @Override
    public Object parseItem(String data)
    {
        T item = null;

        try
        {
            Gson gson = new Gson();
            // Requires an accessible no-argument constructor; for an abstract type the exception
            // is logged and null is returned. The created instance only serves this check, since
            // fromJson replaces it.
            item = mType.newInstance();
            item = gson.fromJson(data, mType);
        } catch (JsonParseException pex)
        {
            Log.e(LOG_TAG, "Couldn't parse item");
        } catch (IllegalAccessException | InstantiationException ex)
        {
            Log.e(LOG_TAG, "Couldn't create instance abstract item.");
        }

        return item;
    }

    @Override
    public HashMap<String, String> updateItemColomn(String data)
    {
        HashMap<String, String> updateColumnList = new HashMap<>();
        try
        {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonElement.class).getAsJsonObject();
            // Two items differing only in "_links" therefore get the same itemid.
            jsonObject.remove("_links");
            long calcedHash = Utils.calculateHash(jsonObject.toString());
            updateColumnList.put("itemid",
                    String.valueOf(calcedHash));
        } catch (JsonParseException pex)
        {
            Log.e(LOG_TAG, "Couldn't create instance abstract item.");
        } catch (IOException e2)
        {
            Log.e(LOG_TAG, "Couldn't calculate Hash.");
        }
        // Empty when parsing or hashing failed.
        return updateColumnList;
    }

}
