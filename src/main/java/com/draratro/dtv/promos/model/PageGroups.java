/*
 * Builds the promo page groups from a content provider. getPageGroups first reads every item list
 * and keeps its tracking name, then queries each list's items by that name. It drops items whose
 * shouldShow is false, picks the group's PageGroupConfig and its Page items, and records a
 * received event for every kept page. A group is added only when a visible config exists.
 * getPageWithType then searches the built groups in list order.
 */
package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.sonyselect.api.content.Contract;
import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;
import com.draratro.dtv.sonyselect.api.content.ItemListInfo;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import session.SessionProvider;

/**
 * PageGroups
 */
public class PageGroups
{
    /** TAG for Logging */
    private static final String TAG = PageGroups.class.getSimpleName();

    /**
     * Page group list
     */
    public List<PageGroup> pageGroupList;


    /**
     * Constructor
     */
    public PageGroups()
    {
        // Starts empty, so a PageGroups with no visible groups still iterates safely; the field is
        // public and can be reassigned from outside.
        this.pageGroupList = new ArrayList<>();
    }

    /**
     * Initialize PageGroups.
     *
     * @return initialized PageGroups
     */
    public static PageGroups getPageGroups(Context context)
    {
        final PageGroups pageGroups = new PageGroups();
        final List<String> pageGroupNames = new ArrayList<String>();

        // This first query lists the item lists themselves; only each list's trackingName is kept,
        // so the cursor can be closed before the per-group queries run.
        Uri uri = Contract.ContentUri.buildGenericListUri("com.draratro.dtv.promos.provider");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null);
        ItemListInfo[] pageGroupNamesArray = DatabaseConnection.parseAllItemLists(cursor);
        for (ItemListInfo currentObject : pageGroupNamesArray)
        {
            pageGroupNames.add(currentObject.trackingName);
        }
        if (cursor != null)
        {
            cursor.close();
        }

        for (String pageGroupName : pageGroupNames)
        {
            // Each tracking name yields its own items URI, and only items of the types
            // "pageGroupConfig" and "page" are requested.
            List<ErabuItem> currentPageGroupItems = parsePageItems(context,
                    Contract.ContentUri.buildItemsForListUriTrackingName("com.draratro.dtv.promos.provider",
                            pageGroupName));

            // Skip page groups without items
            if (currentPageGroupItems == null || currentPageGroupItems.size() <= 0)
            {
                continue ;
            }

            // Remove the items that should not be shown.
            currentPageGroupItems.removeIf((item) -> !item.shouldShow(context));

            // The config is chosen after hidden items are removed, so a config outside its
            // validity dates or above the supported version drops the whole group, even when its
            // pages are visible.
            final PageGroupConfig pageGroupConfig = parsePageGroupItems(currentPageGroupItems);
            if (pageGroupConfig != null)
            {
                final PageGroup pageGroup = new PageGroup();
                pageGroup.pageGroupConfig = pageGroupConfig;

                // The result is never null, only possibly empty, so pages holds the visible Page
                // items in provider order.
                final List<Page> pages = parsePageItems(currentPageGroupItems);
                if (pages != null)
                {
                    pageGroup.pages = pages;
                }

                SessionProvider sessionProvider = SessionProvider.getInstance(context);
                // One received event is recorded for each visible page, stamped with the current
                // time in epoch milliseconds, at the moment the groups are loaded rather than when
                // a page is displayed.
                pages.stream().forEach((page) -> {
                    sessionProvider.trackEvent(
                            NotificationTargetConfig.TargetSegments.page.toString(),
                            page.getName(),
                            NotificationTargetConfig.TargetActions.received.toString(),
                            DateTime.now().getMillis());
                });

                // Groups are appended in the order their names came back from the first query.
                pageGroups.pageGroupList.add(pageGroup);
            }
        }

        return pageGroups;
    }

    /**
     * Parse page group items.
     *
     * @param pageItems list
     * @return PageGroupConfig
     */
    private static PageGroupConfig parsePageGroupItems(final List<ErabuItem> pageItems)
    {
        // The last PageGroupConfig in the list wins
        return (PageGroupConfig)pageItems.stream()
                .filter(item -> item instanceof PageGroupConfig).reduce((a, b) -> b).orElse(null);
    }

    /**
     * Query the page group config and page items.
     *
     * @param context context
     * @param pageGroupUri uri of the page group items
     * @return parsed items
     */
    private static List<ErabuItem> parsePageItems(final Context context, final Uri pageGroupUri)
    {
        final ContentResolver resolver = context.getContentResolver();
        final List<String> list = new ArrayList<>();
        // These type names are passed to parseAllItems along with the cursor.
        list.add("pageGroupConfig");
        list.add("page");

        Cursor cursor = resolver.query(pageGroupUri, null, null, null, null);

        List<ErabuItem> data = DatabaseConnection.parseAllItems(cursor, list, context);

        if (cursor != null)
        {
            cursor.close();
        }
        return data;
    }

    /**
     * Parse page items.
     *
     * @param pageItems list
     * @return Page List
     */
    private static List<Page> parsePageItems(final List<ErabuItem> pageItems)
    {
        // Only Page instances pass the filter, so the PageGroupConfig in the same item list is
        // left out.
        return pageItems.stream().filter((page) -> page instanceof Page)
                .map(page -> (Page) page)
                .collect(Collectors.toList());
    }

    /**
     * Finds and returns the {@link Page} matching {@code layoutType}
     *
     * @param layoutType type
     * @return {@link Page} if found, otherwise {@code null}.
     */
    public Page getPageWithType(final Page.LAYOUTTYPE layoutType)
    {
        if (this.pageGroupList != null)
        {
            for(PageGroup currentPageGroup : this.pageGroupList)
            {
                // The first group in list order that holds a match wins, and within it the first
                // matching page. For example, if group A has no match and group B has two, B's
                // first matching page is returned.
                final Page page = currentPageGroup.pages.stream().filter(
                        c -> c.getLayoutType() == layoutType).findFirst().orElse(null);

                if (page != null)
                {
                    return page;
                }
            }

            // Reached when no group has a page of that layout type, including when the list is
            // empty.
            return null;
        }

        return null;
    }

}
