/*
 * Immutable title, relation and href triple for a content link, serializable with a fixed version
 * ID.
 */
package com.draratro.dtv.sonyselect.api.content;

import java.io.Serializable;

public class Link implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String mHref;
    private final String mRel;
    private final String mTitle;

    /**
     * Parameter order is title, rel, href, unlike the field order.
     */
    public Link(String title, String rel, String href) {
        this.mTitle = title;
        this.mRel = rel;
        this.mHref = href;
    }

    public String getHref() {
        return mHref;
    }

    public String getRel() {
        return mRel;
    }

    public String getTitle() {
        return mTitle;
    }
}
