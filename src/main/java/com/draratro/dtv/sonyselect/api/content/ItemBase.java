/*
 * Plain public-field holders for parsed content items: each item carries a type string, images and
 * links, and each image nests its own links and a size.
 */
package com.draratro.dtv.sonyselect.api.content;

import java.util.List;

public class ItemBase {
    public String itemType;
    public List<Image> images;
    public List<JsonLink> _links;

    public static final class JsonLink {
        public String id;
        public String rel;
        public String href;
        public String title;
    }

    public static final class Size {
        /**
         * Height and width are kept as strings, not numbers.
         */
        public String height;
        public String width;
    }

    public static final class Image {
        public String type;
        public String aspectRatio;
        public List<JsonLink> _links;
        public ItemBase.Size size;
    }
}
