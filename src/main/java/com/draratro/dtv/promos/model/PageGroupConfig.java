package com.draratro.dtv.promos.model;

import android.content.Context;

import org.joda.time.DateTime;

/**
 * The Page group config item.
 */
public class PageGroupConfig extends ErabuItem
{
    /** TAG for Logging */
    private static final String TAG = PageGroupConfig.class.getSimpleName();

    /** MAX version supported */
    private static final int MAX_VERSION_SUPPORT = 1;

    /** listener intent */
    private String listenerIntent;

    /** next intent */
    private String nextIntent;

    /** valid end date */
    private String validityEndDate;

    /** valid start date */
    private String validityStartDate;

    /**
     * Version
     */
    private int version;

    /**
     * The config shows only when the base check, both date checks and the version check all pass.
     * The date and version checks are skipped once the base check fails.
     */
    @Override
    public boolean shouldShow(Context context)
    {
        boolean shouldShow = super.shouldShow(context);

        if (shouldShow)
        {
            // A missing start date leaves that side unbounded and never hides the config.
            // Otherwise the result of DateTime.parse(...).isBeforeNow() decides.
            boolean validStartDate =
                    getValidityStartDate() == null || DateTime.parse(getValidityStartDate()).isBeforeNow();
            // A missing end date never hides the config. Otherwise the result of DateTime.parse(...).isAfterNow()
            // decides.
            boolean validEndDate =
                    getValidityEndDate() == null || DateTime.parse(getValidityEndDate()).isAfterNow();

            // A version above MAX_VERSION_SUPPORT hides the config even when both dates pass.
            shouldShow = validStartDate && validEndDate && shouldInclude();
        }
        return shouldShow;
    }

    /**
     * Check if the current version is less that or equal to {@link #MAX_VERSION_SUPPORT}
     *
     * @return true if should include
     */
    private boolean shouldInclude()
    {
        // Version 0, the int default when none is set, passes, and so does 1. Versions 2 and above
        // fail, and negative versions pass.
        return this.version <= MAX_VERSION_SUPPORT;
    }

    /**
     * @return the listenerIntent
     */
    public String getListenerIntent()
    {
        return listenerIntent;
    }

    /**
     * @return the nextIntent
     */
    public String getNextIntent()
    {
        return nextIntent;
    }

    /**
     * @return the validityEndDate
     */
    public String getValidityEndDate()
    {
        return validityEndDate;
    }

    /**
     * @return the validityStartDate
     */
    public String getValidityStartDate()
    {
        return validityStartDate;
    }

    /**
     * @return the version
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * @param listenerIntent the listenerIntent to set
     */
    public void setListenerIntent(final String listenerIntent)
    {
        this.listenerIntent = listenerIntent;
    }

    /**
     * @param nextIntent the nextIntent to set
     */
    public void setNextIntent(final String nextIntent)
    {
        this.nextIntent = nextIntent;
    }

    /**
     * @param validityEndDate the validityEndDate to set
     */
    public void setValidityEndDate(final String validityEndDate)
    {
        this.validityEndDate = validityEndDate;
    }

    /**
     * @param validityStartDate the validityStartDate to set
     */
    public void setValidityStartDate(final String validityStartDate)
    {
        this.validityStartDate = validityStartDate;
    }

    /**
     * Sets the version
     *
     * @param version the version to set
     */
    public void setVersion(final int version)
    {
        this.version = version;
    }

}
