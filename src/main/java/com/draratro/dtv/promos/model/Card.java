/*
 * Holds one promotional card: titles and descriptions, image URLs with sizes, a preview layout
 * choice, config maps, a launch intent with its package, and validity dates stored as text. The
 * constructor puts every card in the cards target segment. shouldShow first applies the inherited
 * targeting check, then narrows the result to the validity window. The key constants hold strings
 * identical to the image field names.
 */
package com.draratro.dtv.promos.model;

import android.content.Context;

import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import org.joda.time.DateTime;

import java.util.Map;

public class Card extends ErabuItem {
    public static final String PREVIEW = "previewMediaUrl";
    /**
     * Spelled exactly like the field thumnailImageUrl and its getter and setter.
     */
    public static final String THUMBNAIL = "thumnailImageUrl";
    public static final String PREVIEW_SPONSOR = "previewSponsorImageUrl";
    public static final String SONYTAB_IMAGE ="sonyTabImageUrl";
    public static final String SONYTAB_IMAGE_WIDTH ="sonyTabImageWidth";
    public static final String SONYTAB_IMAGE_HEIGHT ="sonyTabImageHeight";

    /**
     * Only two layouts exist; a card whose layout was never set returns null from
     * getPreviewLayout.
     */
    public enum PreviewLayout {
        text_left , text_right;
    }
    private String itemHash;
    private String itemLink;
    private String previewMediaUrl;
    private String previewSponsorImageUrl;
    private String thumnailImageUrl;
    private PreviewLayout previewLayout;
    private String title;
    private String description;

    private String previewTitle;
    private String previewSubHeader;
    private String previewDescription;

    private String sonyTabImageUrl;
    /**
     * Width and height are zero until set, since int fields default to 0.
     */
    private int    sonyTabImageWidth;
    private int    sonyTabImageHeight;

    /**
     * config and sonyTabConfig are stored and returned as the same map objects they were set with.
     */
    private Map<String, String> config;
    private Map<String, String> sonyTabConfig;

    private String intent;
    private String intentPackageName;

    /**
     * Validity dates stay as text and are parsed on every shouldShow call, so they must be
     * ISO-8601 strings that DateTime.parse accepts.
     */
    private String validityStartDate;
    private String validityEndDate;

    public Card() {
        // Every card starts in the cards segment; setTargetSegments can still change it later.
        setTargetSegments(NotificationTargetConfig.TargetSegments.cards);
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public String getDescription() {
        return description;
    }

    public String getIntent() {
        return intent;
    }

    public String getIntentPackageName() {
        return intentPackageName;
    }

    public String getItemHash() {
        return itemHash;
    }

    public String getItemLink() {
        return itemLink;
    }

    public String getPreviewDescription() {
        return previewDescription;
    }

    public PreviewLayout getPreviewLayout() {
        return previewLayout;
    }

    public String getPreviewMediaUrl() {
        return previewMediaUrl;
    }

    public String getPreviewSponsorImageUrl() {
        return previewSponsorImageUrl;
    }

    public String getPreviewSubHeader() {
        return previewSubHeader;
    }

    public String getPreviewTitle() {
        return previewTitle;
    }

    public Map<String, String> getSonyTabConfig() {
        return sonyTabConfig;
    }

    public int getSonyTabImageHeight() {
        return sonyTabImageHeight;
    }

    public String getSonyTabImageUrl() {
        return sonyTabImageUrl;
    }

    public int getSonyTabImageWidth() {
        return sonyTabImageWidth;
    }

    public String getThumnailImageUrl() {
        return thumnailImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getValidityEndDate() {
        return validityEndDate;
    }

    public String getValidityStartDate() {
        return validityStartDate;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setIntentPackageName(String intentPackageName) {
        this.intentPackageName = intentPackageName;
    }

    public void setItemHash(String itemHash) {
        this.itemHash = itemHash;
    }

    public void setItemLink(String itemLink) {
        this.itemLink = itemLink;
    }

    public void setPreviewDescription(String previewDescription) {
        this.previewDescription = previewDescription;
    }

    public void setPreviewLayout(PreviewLayout previewLayout) {
        this.previewLayout = previewLayout;
    }

    public void setPreviewMediaUrl(String previewMediaUrl) {
        this.previewMediaUrl = previewMediaUrl;
    }

    public void setPreviewSponsorImageUrl(String previewSponsorImageUrl) {
        this.previewSponsorImageUrl = previewSponsorImageUrl;
    }

    public void setPreviewSubHeader(String previewSubHeader) {
        this.previewSubHeader = previewSubHeader;
    }

    public void setPreviewTitle(String previewTitle) {
        this.previewTitle = previewTitle;
    }

    public void setSonyTabConfig(Map<String, String> sonyTabConfig) {
        this.sonyTabConfig = sonyTabConfig;
    }

    public void setSonyTabImageHeight(int sonyTabImageHeight) {
        this.sonyTabImageHeight = sonyTabImageHeight;
    }

    public void setSonyTabImageUrl(String sonyTabImageUrl) {
        this.sonyTabImageUrl = sonyTabImageUrl;
    }

    public void setSonyTabImageWidth(int sonyTabImageWidth) {
        this.sonyTabImageWidth = sonyTabImageWidth;
    }

    public void setThumnailImageUrl(String thumnailImageUrl) {
        this.thumnailImageUrl = thumnailImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValidityEndDate(String validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public void setValidityStartDate(String validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    @Override
    public boolean shouldShow(Context context) {
        // The inherited targeting check runs first; when it fails, the dates are never parsed.
        boolean a = super.shouldShow(context);
        if (a) {
            // A null start means no lower bound; otherwise the start must lie strictly before now.
            if(getValidityStartDate() != null)
                a &= DateTime.parse(getValidityStartDate()).isBeforeNow();

            // A null end means no upper bound. With start one hour ago and end one hour ahead the
            // card shows; once the end has passed it does not. Text that DateTime.parse cannot
            // read throws IllegalArgumentException out of shouldShow.
            if(getValidityEndDate() != null)
                a &= DateTime.parse(getValidityEndDate()).isAfterNow();

            return a;
        } else
            return false;
    }

}
