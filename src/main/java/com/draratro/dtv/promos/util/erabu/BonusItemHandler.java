/*
 * Turns one item's JSON text into an object of the handler's item type. parseItem hashes the item
 * without its links, restores them and adds the hash, then adds flat properties for images, the
 * item link and attachments. The keys for images and attachments are read by reflection from
 * static fields on the item class, so that class decides them. Gson then maps the enriched object
 * onto the item class. Parse, instantiation and IO failures end with a null result.
 */
package com.draratro.dtv.promos.util.erabu;

import android.util.Log;

import com.draratro.dtv.sonyselect.api.content.DefaultHandler;
import com.draratro.dtv.sonyselect.api.content.ItemBase;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Objects;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class BonusItemHandler<T extends ItemBase> extends DefaultHandler<T> {
    private static final String TAG = BonusItemHandler.class.getName();

    public static final String AUTHORITY = "com.draratro.dtv.promos.provider";

    public BonusItemHandler(Class<T> type) {
        super(type);
    }

    @Override
    public Object parseItem(String json) {
        T instance = null;
        try {
            Gson parserGson = new Gson();
            JsonObject obj = parserGson.fromJson(json, JsonElement.class).getAsJsonObject();

            // the hash is computed without the links, which are put back afterwards
            JsonElement links = obj.remove("_links");

            String hash = String.valueOf(Utils.calculateHash(obj.toString()));

            // If the payload had no "_links", remove returned null and Gson stores it back as JSON
            // null, which loadItemLink treats as having no links.
            obj.add("_links", links);
            // The hash is added last, so it covers neither the links nor itself.
            obj.addProperty("itemHash", hash);

            // Images and the payload are applied before attachments, and attachments never
            // overwrite an existing key, so those earlier values win.
            loadImages(obj);
            loadItemLink(obj);

            loadAttachments(obj);

            // The object created here is replaced on the next line. An abstract class, or one
            // without an accessible no-argument constructor, ends in the instantiation catch, so
            // the method returns null.
            instance = mType.newInstance();
            instance = parserGson.fromJson(obj, mType);
            instance.toString();

        } catch (JsonParseException e) {
            Log.e(TAG, "Couldn't parse item");
            e.toString();
        } catch (IllegalAccessException | InstantiationException e) {
            Log.e(TAG, "Couldn't create instance abstract item.");
            Objects.toString(mType);
            e.toString();
        } catch (IOException e) {
            // This branch returns null without logging anything.
            e.toString();
        }

        return instance;
    }

    /**
     * Each attachment's "type" picks a processor. The field name the processor returns names a
     * static field of the item class, whose value is the JSON key to fill. For example,
     * {"type":"video","videoType":"X","uri":"u"} reads static field X; if its value is "k" and obj
     * lacks "k", "k":"u" is added.
     */
    private void loadAttachments(JsonObject obj) {


        if (!obj.has("attachments")) {
            return;
        }

        JsonArray array = obj.getAsJsonArray("attachments");

        for (JsonElement element : array) {
            JsonObject attachment = element.getAsJsonObject();
            String type = attachment.get("type").getAsString();

            // Types other than "text" and "video" give null data and are skipped.
            AttachmentProcessor ap = getAttachmentProcess(type);
            AttachmentProcessor.AttachmentData data = ap.getAttachmentData(attachment);

            if (data != null) {
                try {
                    data.toString();
                    Field literalField = mType.getDeclaredField(data.field);
                    // get(null) reads the field as a static value, with no item instance.
                    String field = literalField.get(null).toString();

                    // With duplicates, the first attachment for a key keeps it.
                    if (!obj.has(field)) {
                        obj.addProperty(field, data.uri);
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    Log.w(TAG, "Unable to get Class member: " + e);
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive, and each call builds a fresh processor.
     */
    private AttachmentProcessor getAttachmentProcess(String type) {
        switch (type) {
            case "text":
                return new TextAttachmentProcessor();
            case "video":
                return new VideoAttachmentProcessor();
            default:
                return new DefaultAttachmentProcessor();
        }
    }

    /**
     * Only the first link's href is used. Missing, non-array or empty links add nothing.
     */
    private void loadItemLink(JsonObject obj) {
        JsonElement linksElement = obj.get("_links");
        if (linksElement == null || !linksElement.isJsonArray() || linksElement.getAsJsonArray().size() == 0) {
            return;
        }
        JsonArray links = obj.getAsJsonArray("_links");

        JsonObject item = links.get(0).getAsJsonObject();

        String url = item.get("href").getAsString();

        obj.addProperty("itemLink", url);
    }

    /**
     * For an image of type "POSTER", the URL of its first link goes under the key held in static
     * field POSTER. Its width and height go under the keys in POSTER_WIDTH and POSTER_HEIGHT when
     * the item class declares those fields. If it doesn't, they are skipped silently.
     */
    private void loadImages(JsonObject obj) {
        // getAsJsonArray returns null when the key is absent, so an item with no images is left
        // unchanged.
        JsonArray images = obj.getAsJsonArray("images");
        if (images == null) {
            return;
        }

        for (JsonElement element : images) {
            JsonObject image = element.getAsJsonObject();
            String type = image.get("type").getAsString();
            JsonArray links = image.get("_links").getAsJsonArray();

            JsonObject link = links.get(0).getAsJsonObject();

            String url = link.get("href").getAsString();

            int height = 0;
            int width = 0;
            try {

                // Any failure is swallowed, so the values can be partial: if "height" is missing,
                // width keeps the parsed value and height stays 0.
                if (image.get("size") != null) {
                    JsonObject size = image.get("size").getAsJsonObject();
                    width = size.get("width").getAsInt();
                    height = size.get("height").getAsInt();
                }
            } catch (Exception e) {
            }

            // the image type names a static field of the item class that holds the JSON key
            try {
                String field = mType.getDeclaredField(type).get(null).toString();
                obj.addProperty(field, url);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.w(TAG, "Unable to get Class member: " + e);
            }

            try {
                obj.addProperty(mType.getDeclaredField(type + "_WIDTH").get(null).toString(), width);
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }

            try {
                obj.addProperty(mType.getDeclaredField(type + "_HEIGHT").get(null).toString(), height);
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
        }
    }

    /**
     * Maps one attachment to a field name and value, or to null to skip it. As an inner class,
     * each instance belongs to a handler.
     */
    public abstract class AttachmentProcessor {

        public abstract AttachmentData getAttachmentData(JsonObject attachment);

        /**
         * field is the name of a static field on the item class, not the JSON key itself.
         */
        public class AttachmentData {
            public String field;
            public String uri;

            public AttachmentData(String field, String uri) {
                this.field = field;
                this.uri = uri;
            }
        }
    }

    /**
     * For video, "videoType" names the field and "uri" gives the value.
     */
    public class VideoAttachmentProcessor extends AttachmentProcessor {
        @Override
        public AttachmentData getAttachmentData(JsonObject attachment) {

            String field = attachment.get("videoType").getAsString();
            String url = attachment.get("uri").getAsString();

            return new AttachmentData(field, url);

        }
    }

    /**
     * Text attachments also take their value from "uri", with "textType" naming the field.
     */
    public class TextAttachmentProcessor extends AttachmentProcessor {

        @Override
        public AttachmentData getAttachmentData(JsonObject attachment) {
            String field = attachment.get("textType").getAsString();
            String text = attachment.get("uri").getAsString();

            return new AttachmentData(field, text);
        }
    }

    /**
     * Returning null makes loadAttachments skip the attachment.
     */
    public class DefaultAttachmentProcessor extends AttachmentProcessor {

        @Override
        public AttachmentData getAttachmentData(JsonObject attachment) {
            return null;
        }
    }
}
