package com.draratro.dtv.sonyselect.api.content;

import java.util.List;

/**
 * This class is the base item class for apk item.
 */
public class ItemApkBase extends ItemBase
{

    /**
     * Contains a item info about Attachments.
     */
    public static final class Attachment
    {

        /**
         * The description for this attachment.
         */
        public String name;

        /**
         * The media type of the content of the URL.
         */
        public String type;

        /**
         * A universal resource identifier (URI) for the Attachment.
         */
        public String uri;

        /**
         * Package name of the application in the Attachment. Like the other fields it stays unset
         * until assigned. versionCode and size are boxed, so they can be null rather than 0, and
         * size can hold at most 2,147,483,647 bytes.
         */
        public String packageName;

        /**
         * A version of the application in the Attachment.
         */
        public String versionName;

        /**
         * The version code of the application in the Attachment.
         */
        public Long versionCode;

        /**
         * The number of bytes contained by this Attachment.
         */
        public Integer size;

        /**
         * Indicates what the Attachment leads to, e.g. "apk".
         */
        public String validation;

        /**
         * Signature of this attachment.
         */
        public String signature;
    }

    /**
     * The attachments of this item.
     */
    public List<Attachment> attachments;

}
