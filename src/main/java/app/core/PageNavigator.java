package app.core;

import android.app.Activity;

import app.onboarding.BaseGuidedStepFragment;
import app.onboarding.PageFragment;

import com.draratro.dtv.promos.model.Page;
import com.draratro.dtv.promos.model.PageGroup;
import com.draratro.dtv.promos.model.PageGroups;

import java.util.Arrays;

/**
 * Walks the pages of one page group forward or backward. currentPageIndex holds the page last
 * shown; -1 means before the first page.
 */
public class PageNavigator {

    public int currentPageIndex = -1;
    public PageGroup currentPageGroup = null;
    public PageGroups pageGroups;
    public final Activity activity;
    public final String[] listenerIntents = {"PGC_ISW_PRE", "PGC_ISW_POST"};

    // Screen shown when there are no more pages
    public BaseGuidedStepFragment defaultScreen;

    // Screen shown when there are no previous pages
    public BaseGuidedStepFragment fallbackScreen;

    public static final String DEFAULT_TAG = "h";

    public PageNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Moves to the first page after currentPageIndex that is non-null, not skipped and has an ISW
     * layout, passing over all others. If there is none, it returns defaultScreen (which may be
     * null) and leaves currentPageIndex unchanged.
     */
    public BaseGuidedStepFragment nextScreen() {
        int nextIndex = currentPageIndex + 1;
        BaseGuidedStepFragment nextScreen = null;

        if (currentPageGroup != null && currentPageGroup.pages != null
                && nextIndex < currentPageGroup.pages.size()) {
            do {
                Page page = currentPageGroup.pages.get(nextIndex);
                if (page != null && !page.shouldSkip(activity) && page.getLayoutType() != null) {
                    switch (page.getLayoutType()) {
                        case ISW:
                            nextScreen = PageFragment.newInstance(page);
                            break;
                        default:
                            nextScreen = null;
                            break;
                    }

                    // Use index only if there is a valid screen
                    if (nextScreen != null) {
                        currentPageIndex = nextIndex;
                        return nextScreen;

                    }
                }
                nextIndex++;
            } while ((nextIndex < currentPageGroup.pages.size()) && (nextScreen == null));
        }

        if (nextScreen == null && defaultScreen != null) {
            // No more pages
            nextScreen = defaultScreen;
        }

        return nextScreen;

    }

    /**
     * Picks the group whose listener intent equals intentName only when no group is active and the
     * name is in listenerIntents. Otherwise it keeps advancing in the current group.
     */
    public BaseGuidedStepFragment nextScreenForIntent(String intentName) {

        if (pageGroups == null) {
            return null;
        }

        int pageGroupIdx = Arrays.asList(listenerIntents).indexOf(intentName);
        PageGroup pageGroupByIntent = null;

        //Check if there is a corresponding page group
        if (currentPageGroup == null && pageGroupIdx >= 0) {
            for (PageGroup pg : pageGroups.pageGroupList) {
                if (pg.pageGroupConfig.getListenerIntent() != null
                        && pg.pageGroupConfig.getListenerIntent().equals(intentName)) {
                    pageGroupByIntent = pg;
                    break;
                }
            }
            if (pageGroupByIntent != null) {
                currentPageGroup = pageGroupByIntent;
                // -1 makes nextScreen start at page 0.
                currentPageIndex = -1;

            }
        }
        return nextScreen();
    }

    public void loadPageGroups() {
        pageGroups = PageGroups.getPageGroups(activity);

    }

    /**
     * Mirror of nextScreen going backward. From index 0 or -1 it goes straight to fallbackScreen.
     */
    public BaseGuidedStepFragment previousScreen() {
        int previousIndex = currentPageIndex - 1;
        BaseGuidedStepFragment previousScreen = null;

        if (currentPageGroup != null && currentPageGroup.pages != null && previousIndex >= 0) {
            do {
                Page page = currentPageGroup.pages.get(previousIndex);
                if (page != null && !page.shouldSkip(activity) && page.getLayoutType() != null) {
                    switch (page.getLayoutType()) {
                        case ISW:
                            previousScreen = PageFragment.newInstance(page);
                            break;
                        default:
                            previousScreen = null;
                            break;
                    }

                    // Use index only if there is a valid screen
                    if (previousScreen != null) {
                        currentPageIndex = previousIndex;
                        return previousScreen;

                    }
                }
                previousIndex--;
            } while ((previousIndex >= 0) && (previousScreen == null));
        }

        if (previousScreen == null && fallbackScreen != null) {
            //No previous pages
            previousScreen = fallbackScreen;
        }

        return previousScreen;
    }

    /**
     * Get the previous page based on the given intent
     *
     * @param intentName page intent name.
     * @return previous page
     */
    public BaseGuidedStepFragment previousScreenForIntent(String intentName) {

        if (pageGroups == null) {
            return null;
        }

        //Check if there is a corresponding page group
        int pageGroupIdx = Arrays.asList(listenerIntents).indexOf(intentName);
        PageGroup pageGroupByIntent = null;
        if (currentPageGroup == null && pageGroupIdx >= 0) {
            for (PageGroup pg : pageGroups.pageGroupList) {
                if (pg.pageGroupConfig.getListenerIntent() != null
                        && pg.pageGroupConfig.getListenerIntent().equals(intentName)) {
                    pageGroupByIntent = pg;
                    break;
                }
            }

            if (pageGroupByIntent != null) {
                currentPageGroup = pageGroupByIntent;
                // Starting at size() makes previousScreen try the last page first, e.g. index 3
                // for four pages.
                currentPageIndex = pageGroupByIntent.pages.size();

            }
        }

        return previousScreen();
    }

    /**
     * Configures a screen that is displayed when there are no more pages to be
     * displayed.
     *
     * @param defaultPage screen to show after the last page
     */
    public void setDefaultScreen(BaseGuidedStepFragment defaultPage) {
        this.defaultScreen = defaultPage;
        // Setting either screen also resets the position, so the next intent call selects a group
        // again.
        currentPageGroup = null;
        currentPageIndex = -1;

    }

    /**
     * Configures a screen that is displayed when there are no more previous
     * pages to be displayed.
     *
     * @param fallbackScreen screen to show before the first page
     */
    public void setFallbackScreen(BaseGuidedStepFragment fallbackScreen) {
        this.fallbackScreen = fallbackScreen;
        currentPageGroup = null;
        currentPageIndex = -1;

    }
}
