package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import util.StringUtil;

/**
 * Product Item
 *
 */
public class Product extends ErabuItem
{
    /** TAG for Logging */
    private static final String TAG = Product.class.getSimpleName();

    /**
     * Image Id string for the product
     */
    public static final String DETAIL = "detailMediaUrl";

    /** MAX version supported */
    private static final int MAX_VERSION_SUPPORT = 1;

    /** Product Action Button Intent */
    private String actionButtonIntent;

    /** Product Action Button Text */
    private String actionButtonText;

    /** Config Mapping */
    private Map<String, String> config;

    /** Product Currency i.e. USD */
    private String currency;

    /** Product Actual Default Price */
    private String defaultActualPrice;

    /** Product Sale Default Price */
    private String defaultSalePrice;

    /** Product Description */
    private String description;

    /**
     * Image Id string for the product image
     */
    private String detailMediaUrl;

    /** Product item hash */
    private String itemHash;

    /** Item Link */
    private String itemLink;

    /** Text Alignment - displays text on Left or Right */
    private DisplayLayout layout;

    /** Model name for display */
    private String modelName;

    /** Product More Button Text */
    private String moreButtonText;

    /** Product More View Config Mapping */
    private Map<String, String> moreViewConfig;

    /** Product More View Done Button Text */
    private String moreViewDoneButtonText;

    /** Product More View Text */
    private String moreViewText;
    
    /** Product More View Type */
    private MoreViewType moreViewType; 
    
    /** Price Fetch Header Mapping */
    private Map<String, String> priceFetchHeaders;
    
    /** Price Fetch URL */
    private String priceFetchURL;
    
    /** Price Message */
    private String priceMessage; 
    
    /** Product Title */
    private String title;
    
    /** Version */
    private String version;

    /**
     * Default Constructor
     */
    public Product()
    {
        super();
        // The segment is set after the base constructor runs, so it replaces any segment the base
        // constructor may have set.
        setTargetSegments(NotificationTargetConfig.TargetSegments.product);
    }

    /**
     * Get Product Item List
     *
     * @return list of {@link Product} parsed
     */
    public static List<Product> GetProducts(Context context)
    {
        final ContentResolver resolver = context.getContentResolver();
        List<String> list = new ArrayList<>();
        list.add("product");
        
        // The selection limits rows to itemType product, and only the product type is passed to
        // the parser below.
        String selection = "itemType = 'product'";
        
        Cursor cursor = resolver.query(
                Uri.parse("content://com.draratro.dtv.promos.provider/item"),
                null, selection, null, null);

        // The parsed list is assigned to List<Product>, so every parsed element is expected to be
        // a Product. The cursor is closed only after parsing has finished reading it.
        List<Product> data = DatabaseConnection.parseAllItems(cursor, list, context);

        if (cursor != null)
        {
            cursor.close();
        }

        if (data != null)
        {
            // Removal goes through the iterator because removing from the list inside a for-each
            // would throw ConcurrentModificationException.
            ListIterator<Product> iter = data.listIterator();
            while (iter.hasNext())
            {
                ErabuItem item = iter.next();
                // This is the overridden shouldShow, so products with an unsupported version are
                // removed here along with those the base check hides.
                if (!item.shouldShow(context))
                {
                    iter.remove();
                }
            }
        }

        // An empty list left after filtering is logged as an error, and a new empty list is
        // returned in its place.
        if (data == null || data.size() == 0)
        {
            Log.e(TAG, "No product items found");
            return new ArrayList<>();
        }

        return data;
    }

    /**
     * Check if the current version is less that or equal to {@link #MAX_VERSION_SUPPORT}
     *
     * @return true if should include
     */
    private boolean shouldIncludeProduct()
    {
        // The starting value is only the fallback for when parsing fails: 0 if
        // StringUtil.isNullOrEmpty(this.version) is true, otherwise 100. Any value that parses as an integer
        // replaces it.
        int version = StringUtil.isNullOrEmpty(this.version) ? 0 : 100;
        try
        {
            // A null, blank or non-numeric version makes parseInt throw. The catch keeps the
            // fallback, so such a version passes only when the fallback is 0. For example, "1"
            // passes, "2" fails, " 1" throws and keeps the fallback.
            version = Integer.parseInt(this.version);
        }
        catch (Exception exception)
        {
        }

        // Every integer up to MAX_VERSION_SUPPORT passes, including 0 and negative values.
        return version <= MAX_VERSION_SUPPORT;
    }

    /**
     * Gets the actionButtonIntent value
     *
     * @return actionButtonIntent
     */
    public String getActionButtonIntent()
    {
        return actionButtonIntent;
    }

    /**
     * Gets the actionButtonText value
     *
     * @return actionButtonText
     */
    public String getActionButtonText()
    {
        return actionButtonText;
    }

    /**
     * @return the config
     */
    public Map<String, String> getConfig()
    {
        // Returns the held map itself, not a copy, so changes made by a caller show in this
        // Product.
        return config;
    }

    /**
     * Gets the currency value
     *
     * @return currency
     */
    public String getCurrency()
    {
        return currency;
    }

    /**
     * @return the defaultActualPrice
     */
    public String getDefaultActualPrice()
    {
        return defaultActualPrice;
    }

    /**
     * @return the defaultSalePrice
     */
    public String getDefaultSalePrice()
    {
        return defaultSalePrice;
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
        return detailMediaUrl;
    }

    /**
     * Gets the itemHash value
     *
     * @return itemHash
     */
    public String getItemHash()
    {
        return itemHash;
    }

    /**
     * Gets the itemLink
     *
     * @return itemLink
     */
    public String getItemLink()
    {
        return itemLink;
    }

    /**
     * @return the layout
     */
    public DisplayLayout getLayout()
    {
        // This is null when no layout has been set, which is neither text_left nor text_right.
        return layout;
    }

    /**
     * Gets the modelName value
     *
     * @return modelName
     */
    public String getModelName()
    {
        return modelName;
    }

    /**
     * @return the moreButtonText
     */
    public String getMoreButtonText()
    {
        return moreButtonText;
    }

    /**
     * @return the moreViewConfig
     */
    public Map<String, String> getMoreViewConfig()
    {
        return moreViewConfig;
    }

    /**
     * Gets the moreViewDoneButtonText
     *
     * @return moreViewDoneButtonText
     */
    public String getMoreViewDoneButtonText()
    {
        return moreViewDoneButtonText;
    }

    /**
     * Gets the moreViewText
     *
     * @return moreViewText
     */
    public String getMoreViewText()
    {
        return moreViewText;
    }

    /**
     * Gets the moreViewType
     *
     * @return moreViewType
     */
    public MoreViewType getMoreViewType()
    {
        // This is null when no type has been set, which is neither QRCode nor Intent.
        return moreViewType;
    }

    /**
     * @return the priceFetchHeaders
     */
    public Map<String, String> getPriceFetchHeaders()
    {
        // Returns the held map itself, not a copy, so changes made by a caller show in this
        // Product.
        return priceFetchHeaders;
    }

    /**
     * Gets the priceFetchURL
     *
     * @return priceFetchURL
     */
    public String getPriceFetchURL()
    {
        return priceFetchURL;
    }

    /**
     * Gets the priceMessage
     *
     * @return priceMessage
     */
    public String getPriceMessage()
    {
        return priceMessage;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the version
     */
    public String getVersion()
    {
        // The version is kept as text and parsed again by shouldIncludeProduct on every shouldShow
        // call.
        return version;
    }

    /**
     * @param actionButtonIntent the actionButtonIntent to set
     */
    public void setActionButtonIntent(String actionButtonIntent)
    {
        this.actionButtonIntent = actionButtonIntent;
    }

    /**
     * @param actionButtonText the actionButtonText to set
     */
    public void setActionButtonText(String actionButtonText)
    {
        this.actionButtonText = actionButtonText;
    }

    /**
     * @param config the config to set
     */
    public void setConfig(Map<String, String> config)
    {
        // Stores the given map reference as is.
        this.config = config;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    /**
     * @param defaultActualPrice the defaultActualPrice to set
     */
    public void setDefaultActualPrice(String defaultActualPrice)
    {
        this.defaultActualPrice = defaultActualPrice;
    }

    /**
     * @param defaultSalePrice the defaultSalePrice to set
     */
    public void setDefaultSalePrice(String defaultSalePrice)
    {
        this.defaultSalePrice = defaultSalePrice;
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
    public void setLayout(DisplayLayout layout)
    {
        this.layout = layout;
    }

    /**
     * @param modelName the modelName to set
     */
    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }

    /**
     * @param moreButtonText the moreButtonText to set
     */
    public void setMoreButtonText(String moreButtonText)
    {
        this.moreButtonText = moreButtonText;
    }

    /**
     * @param moreViewConfig the moreViewConfig to set
     */
    public void setMoreViewConfig(Map<String, String> moreViewConfig)
    {
        // Stores the given map reference as is.
        this.moreViewConfig = moreViewConfig;
    }

    /**
     * @param moreViewDoneButtonText the moreViewDoneButtonText to set
     */
    public void setMoreViewDoneButtonText(String moreViewDoneButtonText)
    {
        this.moreViewDoneButtonText = moreViewDoneButtonText;
    }

    /**
     * @param moreViewText the moreViewText to set
     */
    public void setMoreViewText(String moreViewText)
    {
        this.moreViewText = moreViewText;
    }

    /**
     * @param moreViewType the moreViewType to set
     */
    public void setMoreViewType(MoreViewType moreViewType)
    {
        this.moreViewType = moreViewType;
    }

    /**
     * @param priceFetchHeaders the priceFetchHeaders to set
     */
    public void setPriceFetchHeaders(Map<String, String> priceFetchHeaders)
    {
        // Stores the given map reference as is, and later changes to that map show through the
        // getter.
        this.priceFetchHeaders = priceFetchHeaders;
    }

    /**
     * @param priceFetchURL the priceFetchURL to set
     */
    public void setPriceFetchURL(String priceFetchURL)
    {
        this.priceFetchURL = priceFetchURL;
    }

    /**
     * @param priceMessage the priceMessage to set
     */
    public void setPriceMessage(String priceMessage)
    {
        this.priceMessage = priceMessage;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version)
    {
        // No format is checked here. A value that does not parse is handled only when shouldShow
        // runs.
        this.version = version;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldShow(Context context)
    {
        // The version check runs only when the base check passes, and both must pass for the
        // product to show.
        return super.shouldShow(context) && shouldIncludeProduct();
    }

    /**
     * More view type - QR Code or Intent
     */
    public enum MoreViewType
    {
        /** QR Code */
        QRCode,

        /** Intent */
        Intent
    }

    /**
     * Layout Alignment
     */
    public enum DisplayLayout
    {
        /** Text Left side */
        text_left,

        /** Text Right Side */
        text_right
    }
}
