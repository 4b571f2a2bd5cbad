package com.draratro.dtv.promos.model;

import android.content.Context;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.sonyselect.api.content.ItemBase;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import format.DateFormats;

public class ErabuItem extends ItemBase implements Serializable {
    public String minimumAppVersion;

    private String name;
    private String percentTarget;
    private NotificationTargetConfig.TargetSegments targetSegments;

    public String getName() {
        return name;
    }

    public String getPercentTarget() {
        return percentTarget;
    }

    public NotificationTargetConfig.TargetSegments getTargetSegments() {
        return targetSegments;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentTarget(String percentTarget) {
        this.percentTarget = percentTarget;
    }

    public void setTargetSegments(NotificationTargetConfig.TargetSegments targetSegments) {
        this.targetSegments = targetSegments;
    }

    /**
     * Same as shouldShow(context, true), so the minimum app version is checked as well.
     */
    public boolean shouldShow(Context context) {
        return shouldShow(context, true);
    }

    /**
     * 1-100 (or just leave field blank) - selector is designated for specific % of devices.
     * For example if 1-10 designated and specific erabu item will have this parameter set,
     * then only 10% of devices will be qualified for this erabu items.
     * <p>
     * <strong> NOTE - device will be targeted by defaut </strong>
     *
     * @param context
     * @param includeMinimumAppVersion
     * @return true if ErabuItem targets to this device
     */
    public boolean shouldShow(Context context, boolean includeMinimumAppVersion) {
        boolean a = true;
        if (percentTarget != null && percentTarget.length() > 0) {
            // Accepts "low-high" with optional spaces, low of 1-2 digits and high of 1-3, e.g. " 1
            // - 10 ". Anything else, such as "5" or "1-10-20", hides the item.
            String p = "^\\s*\\d{1,2}\\s*-\\s*\\d{1,3}\\s*$";
            Pattern pattern = Pattern.compile(p);
            Matcher matcher = pattern.matcher(percentTarget);
            a = matcher.find();
            if (a) {
                // The pattern allows exactly one '-' with digits on each side, so the split always
                // yields two parsable parts.
                String[] x = percentTarget.split("-");
                int low = Integer.parseInt(x[0].trim());
                int high = Integer.parseInt(x[1].trim());
                int accountBucket = PromoPrefsStore.getInstance(context).getDeviceBucket();
                // Both bounds are inclusive: "1-10" admits buckets 1 through 10. A range with low
                // above high matches no device.
                a = (accountBucket >= low && accountBucket <= high);
            }
        }

        //Here we compare application version before showing an item
        if(a && includeMinimumAppVersion && minimumAppVersion != null
                && PromoPrefsStore.getInstance(context).compareVersions(minimumAppVersion,
                PromoPrefsStore.getAppVersion(DateFormats.Style.SHORT))== 1) a = false;

        // At this point a is false if compareVersions(minimumAppVersion, short version) returned
        // 1. Any other result leaves the percent-check outcome unchanged.
        return a;
    }
}
