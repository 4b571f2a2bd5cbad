package com.draratro.dtv.promos.model;

import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import java.util.Map;

/**
 * Poster item in page group
 */
public class Poster extends ErabuItem
{
    /**
     * Sponsor image Id for the poster
     */
    public static final String DETAIL_SPONSOR = "detailSponsorImageUrl";

    /**
     * Image Id string for the poster
     */
    public static final String DETAIL = "detailMediaUrl";

    /**
     * label of the action button on the poster card.
     */
    private String actionButton;

    /**
     * Config
     */
    private Map<String, String> config;

    /**
     * Description of the poster
     */
    private String description;

    /**
     * Image Id string for the poster
     */
    private String detailMediaUrl;

    /**
     * Url of the sponsor image of the poster detail view
     */
    private String detailSponsorImageUrl;

    /**
     * Intent of the poster
     */
    private String intent;

    /**
     * Hash of the item
     */
    private String itemHash;

    /**
     * Link for the item
     */
    private String itemLink;

    /**
     * Layout for the image
     */
    private TextLocation layout;

    /**
     * Backend info of the poster
     */
    private String posterBackendInfo;

    /**
     * Whether the QR code includes the logo
     */
    private boolean qrCodeIncludeLogo;

    /**
     * QR code location on the displayed poster
     */
    private Map<String, String> qrCodeLocation;

    /**
     * URL the QR code links to
     */
    private String qrCodeUrl;

    /**
     * Sub header of the poster content.
     */
    private String subHeader;

    /**
     * Title of the poster content.
     */
    private String title;

    /**
     * Default constructor
     */
    public Poster()
    {
        super();
        // The segment is set after super() runs, so it replaces any segment the base constructor
        // may have set.
        setTargetSegments(NotificationTargetConfig.TargetSegments.poster);
    }

    /**
     * @return the actionButton
     */
    public String getActionButton()
    {
        return actionButton;
    }
    
    /**
     * @return the config
     */
    public Map<String, String> getConfig()
    {
        // Returns the held map itself, not a copy, so changes made by a caller show in this
        // Poster.
        return config;
    }
    
    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * @return the detailMediaUrl
     */
    public String getDetailMediaUrl()
    {
        // The DETAIL constant holds this field's name, detailMediaUrl.
        return detailMediaUrl;
    }
    
    /**
     * @return the detailSponsorImageUrl
     */
    public String getDetailSponsorImageUrl()
    {
        // The DETAIL_SPONSOR constant holds this field's name, detailSponsorImageUrl.
        return detailSponsorImageUrl;
    }
    
    /**
     * @return the intent
     */
    public String getIntent()
    {
        return intent;
    }
    
    /**
     * @return the itemHash
     */
    public String getItemHash()
    {
        return itemHash;
    }
    
    /**
     * @return the itemLink
     */
    public String getItemLink()
    {
        return itemLink;
    }
    
    /**
     * @return the layout
     */
    public TextLocation getLayout()
    {
        // This is null when no layout has been set.
        return layout;
    }
    
    /**
     * @return the posterBackendInfo
     */
    public String getPosterBackendInfo()
    {
        return posterBackendInfo;
    }
    
    /**
     * @return the qrCodeLocation
     */
    public Map<String, String> getQrCodeLocation()
    {
        // Returns the held map itself, not a copy, so changes made by a caller show in this
        // Poster.
        return qrCodeLocation;
    }
    
    /**
     * @return the qrCodeUrl
     */
    public String getQrCodeUrl()
    {
        return qrCodeUrl;
    }
    
    /**
     * @return the subHeader
     */
    public String getSubHeader()
    {
        return subHeader;
    }
    
    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }
    
    /**
     * @return the qrCodeIncludeLogo
     */
    public boolean isQrCodeIncludeLogo()
    {
        // This is false when never set.
        return qrCodeIncludeLogo;
    }
    
    /**
     * @param actionButton the actionButton to set
     */
    public void setActionButton(String actionButton)
    {
        this.actionButton = actionButton;
    }
    
    /**
     * @param config the config to set
     */
    public void setConfig(Map<String, String> config)
    {
        // Stores the given map reference as is, and later changes to that map show through
        // getConfig.
        this.config = config;
    }
    
    /**
     * @param description the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    /**
     * @param detailMediaUrl the detailMediaUrl to set
     */
    public void setDetailMediaUrl(String detailMediaUrl)
    {
        this.detailMediaUrl = detailMediaUrl;
    }
    
    /**
     * @param detailSponsorImageUrl the detailSponsorImageUrl to set
     */
    public void setDetailSponsorImageUrl(String detailSponsorImageUrl)
    {
        this.detailSponsorImageUrl = detailSponsorImageUrl;
    }
    
    /**
     * @param intent the intent to set
     */
    public void setIntent(String intent)
    {
        this.intent = intent;
    }
    
    /**
     * @param itemHash the itemHash to set
     */
    public void setItemHash(String itemHash)
    {
        this.itemHash = itemHash;
    }
    
    /**
     * @param itemLink the itemLink to set
     */
    public void setItemLink(String itemLink)
    {
        this.itemLink = itemLink;
    }
    
    /**
     * @param layout the layout to set
     */
    public void setLayout(TextLocation layout)
    {
        this.layout = layout;
    }
    
    /**
     * @param posterBackendInfo the posterBackendInfo to set
     */
    public void setPosterBackendInfo(String posterBackendInfo)
    {
        this.posterBackendInfo = posterBackendInfo;
    }
    
    /**
     * @param qrCodeIncludeLogo the qrCodeIncludeLogo to set
     */
    public void setQrCodeIncludeLogo(boolean qrCodeIncludeLogo)
    {
        this.qrCodeIncludeLogo = qrCodeIncludeLogo;
    }
    
    /**
     * @param qrCodeLocation the qrCodeLocation to set
     */
    public void setQrCodeLocation(Map<String, String> qrCodeLocation)
    {
        // Stores the given map reference as is, and later changes to that map show through
        // getQrCodeLocation.
        this.qrCodeLocation = qrCodeLocation;
    }
    
    /**
     * @param qrCodeUrl the qrCodeUrl to set
     */
    public void setQrCodeUrl(String qrCodeUrl)
    {
        this.qrCodeUrl = qrCodeUrl;
    }
    
    /**
     * @param subHeader the subHeader to set
     */
    public void setSubHeader(String subHeader)
    {
        this.subHeader = subHeader;
    }
    
    /**
     * @param title the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }
}
