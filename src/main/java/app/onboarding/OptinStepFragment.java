/*
 * Builds the opt-in confirmation step from the OptinItem list and turns the user's choices into
 * flags on the setup activity's manual entry data. onCreateActions creates the actions and fills
 * optinItems, legalItems, agreeAllAction and defaultItemCount, and onGuidedActionClicked and the
 * two checkbox helpers later read them, matching actions back to items through hash-based ids. The
 * agree-all checkbox and the plain opt-ins are kept in step both ways: toggling agree-all sets
 * every opt-in, and each opt-in click recounts them to check or clear agree-all. onCreateView
 * wires scroll arrows for the action list and the description, and whether the description fits
 * decides if handleBackKey swallows DPAD_LEFT.
 */
package app.onboarding;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.InitialSetupActivity;
import com.draratro.dtv.promos.model.ErabuItem;
import com.draratro.dtv.promos.model.LegalDocs;
import com.draratro.dtv.promos.model.LegalItem;
import com.draratro.dtv.promos.model.OptinItem;
import com.draratro.dtv.promos.model.Page;
import com.draratro.dtv.promos.model.PageGroups;
import com.draratro.dtv.promos.model.Settings;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;
import tracking.NotificationLogger;

import analytics2.Hit;

import androidx.annotation.NonNull;

import app.core.BulletTextFormatter;
import app.core.PromoPrefsStore;

import java.util.List;

import org.joda.time.DateTime;

import session.SessionProvider;

import util.StringUtil;

/**
 * Confirmation step showing the stored email and phone. onCreateActions builds one action per OptinItem: opt-in
 * checkboxes, an optional agree-all checkbox, and buttons to submit, change email or phone, view
 * legal documents or the privacy policy, or skip.
 */
public class OptinStepFragment extends BaseGuidedStepFragment {
    public static final String TAG = OptinStepFragment.class.getSimpleName();

    /**
     * Wraps scrollText; comparing its measured height with the text's height decides whether the
     * description needs the arrow.
     */
    public ScrollView descriptionScrollView;
    public TextView scrollText;
    /**
     * Single arrow for the description: hidden when the text fits, disabled once the view is
     * scrolled to the end.
     */
    public ImageView arrowImage;
    /**
     * The action list whose scrolling toggles arrowImageTop and arrowImageBottom.
     */
    public VerticalGridView actionsList;
    /**
     * Starts true and is only ever cleared, by the layout listener in onCreateView when the
     * description fits; handleBackKey then consumes DPAD_LEFT.
     */
    public boolean canScrollUp = true;
    public ImageView arrowImageTop;
    public ImageView arrowImageBottom;
    /**
     * Loaded in onCreateActions and searched on submit to map checkbox ids back to their items.
     */
    public List<OptinItem> optinItems;
    /**
     * Number of plain opt-in checkboxes added in onCreateActions; agree-all is checked exactly when this many
     * are checked.
     */
    public int defaultItemCount = 0;
    /**
     * Index of the agree-all action in the list built by onCreateActions, passed to
     * notifyActionChanged when its state flips.
     */
    public int agreeAllPosition = 0;
    /**
     * Null when there is no agree-all item; updateAgreeAllState then returns at once and no
     * syncing happens.
     */
    public GuidedAction agreeAllAction;
    /**
     * Set in onCreate from the RegSubmit page or from the email_submission_title fallback, and
     * shown by onCreateGuidance as the title.
     */
    public String submitTitle;
    /**
     * Read by onCreateView, where it is parsed as HTML into scrollText.
     */
    public String submitDescription;
    /**
     * Legal document buttons keyed by LegalItem hashCode, which is also their action id, so the
     * default branch of onGuidedActionClicked can find them.
     */
    public SparseArray<LegalItem> legalItems = new SparseArray<>();

    public static BaseGuidedStepFragment newInstance() {
        return new OptinStepFragment();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String email = PromoPrefsStore.getInstance(getContext()).getEmail();
        String mobile_no = PromoPrefsStore.getInstance(getContext()).getPhoneNumber();
        // The email alone when no phone number is stored; otherwise the email, then the phone
        // number on a second line.
        String desc = (mobile_no != null)
                ? email + "\n" + mobile_no : email;
        return new GuidanceStylist.Guidance(submitTitle,
                desc,
               null,
                null
        );
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        GuidanceStylist stylist;
        // Both layouts carry the scrolling description; the _white one is chosen when
        // isAtLeastAndroid10 returns true.
        if (PromoPrefsStore.isAtLeastAndroid10()) {
            stylist = new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.scrollbar_guidedstep_fragment_white;
                }
            };
        } else {
            stylist = new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.scrollbar_guidedstep_fragment;
                }
            };
        }
        return stylist;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        BaseGuidedStepFragment nextFragment;
        // The guided step on top of the stack, used by the change-email and change-phone branches
        // to pop back to an earlier step.
        GuidedStepSupportFragment stepHost = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getActivity().getSupportFragmentManager());
        InitialSetupActivity act = getInitialSetupActivity();
        // Analytics category: ISW during initial setup, reg otherwise.
        String source = isInitialSetup ? "ISW" : "reg";
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getActivity().getApplicationContext());
        // Runs before the switch for every plain opt-in click, so agree-all already reflects the
        // new count; agree-all's own clicks are left to the agreeToAll case.
        if(action.getCheckSetId() == GuidedAction.CHECKBOX_CHECK_SET_ID && action.getId() != R.id.agreeToAll && agreeAllAction != null) {
            // Optin items!
           updateAgreeAllState();
        }

        switch((int) action.getId()) {
            case R.id.agreeAndSubmit: {
                // Data collection here!
                act.getManualEntryData().serverFlags.clear();
                act.getManualEntryData().clientFlags.clear();

                for(GuidedAction guidedAction: getActions()) {
                    if(guidedAction.getCheckSetId() == GuidedAction.CHECKBOX_CHECK_SET_ID) {
                        // Opt-in actions use the OptinItem hashCode as their id (see onCreateActions), so that
                        // is how an action is matched back to its item; if two items share a hash,
                        // the first one wins.
                        OptinItem optinItem = optinItems.stream().filter(o -> o.hashCode() == guidedAction.getId()).findFirst().orElse(null);
                        if(optinItem != null) {
                            OptinItem.OPTIN_SUPPORTED optinType = optinItem.getEnumType(getContext());
                            boolean isAgreeAll = optinType == OptinItem.OPTIN_SUPPORTED.OPTIN_CHK_AGREE_ALL;
                            // Agree-all is never stored as a flag. Every other item writes its
                            // checked state under its server id and under its app id, skipping
                            // whichever is null or empty, so one item can fill both maps, one of
                            // them, or neither.
                            if(!isAgreeAll) {
                                if (!StringUtil.isNullOrEmpty(optinItem.getServerFieldId())) {
                                    act.getManualEntryData().serverFlags.put(optinItem.getServerFieldId(), guidedAction.isChecked());
                                }
                                if (!StringUtil.isNullOrEmpty(optinItem.getAppFieldId())) {
                                    act.getManualEntryData().clientFlags.put(optinItem.getAppFieldId(), guidedAction.isChecked());
                                }
                            }
                        }
                    }
                }

                // Without a stored device serial, the activity is asked to request permission and
                // the click ends here, with no analytics event and no next step; the flags
                // gathered above remain on the manual entry data.
                if(PromoPrefsStore.getInstance(getActivity()).getDeviceSerial() == null) {
                    act.requestPermissionFor(PromoPrefsStore.getInstance(getContext()).getEmail());
                    return;
                }

                AnalyticsLogger.logEvent("event",
                        source,
                        "confirmation",
                        "proceed",
                        analyticsTracker.getTracker());

                // Moves on to LoadingFragment with the stored email.
                nextFragment = LoadingFragment.newInstance(PromoPrefsStore.getInstance(getContext()).getEmail());
                addStepFragment(nextFragment);
            }
            break;
            case R.id.viewPrivacyPolicy: {
                // Log the privacy doc view and show the policy.
                LegalDocs privacyDocs = new LegalDocs(getContext());
                ErabuItem privacyDoc = privacyDocs.getPrivacyDoc();
                // The viewed event is logged only when a privacy document exists, but the policy
                // screen opens either way.
                if(privacyDoc != null) {
                    NotificationLogger.log(SessionProvider.get(getContext()),
                            NotificationTargetConfig.TargetSegments.legal.toString(),
                            privacyDoc.getName(),
                            NotificationTargetConfig.TargetActions.viewed.toString());
                }

                nextFragment = PrivacyPolicyGuidanceFragment.newInstance();
                addStepFragment(nextFragment);


                AnalyticsLogger.logEvent("event",
                        source,
                        "confirmation",
                        "viewPolicy",
                        analyticsTracker.getTracker());
            }
            break;
            case R.id.correctEmail: {
                AnalyticsLogger.logEvent("event",
                        source,
                        "confirmation",
                        "changeEmail",
                        analyticsTracker.getTracker());
                // A new entry step is created here only to learn its class; popping with flags 0
                // goes back to that step and keeps it on screen.
                stepHost.popBackStackToGuidedStepSupportFragment(SetupStepFactory.createStep(getContext(), isInitialSetup).getClass(), 0);
            }
            break;
            case R.id.correctPhone: {
                AnalyticsLogger.logEvent("event",
                        source,
                        "confirmation",
                        "changePhone",
                        analyticsTracker.getTracker());
                // Returns to the phone entry step in the same way.
                stepHost.popBackStackToGuidedStepSupportFragment(PhoneEntryFragment.class, 0);
            }
            break;
            case R.id.agreeToAll: {
                // Copies the new agree-all state onto every plain opt-in.
                setAllOptinsChecked(action.isChecked());
            }
            break;
            // This button exists only when onCreateActions added it, that is, when
            // checkSetupFlag() held and no registration date was stored.
            case R.id.skip:
                nextFragment = SkipFragment.newInstance();
                analyticsTracker.getTracker().send(new Hit().setType("event").setCategory(source).setAction("confirmation").setLabel("skip"));
                addStepFragment(nextFragment);
                break;
            default:
                // Legal document buttons and plain opt-in checkboxes both carry hash-based ids and
                // land here. A checkbox id matches no legal item unless the hashes collide, so for
                // a checkbox only the agree-all sync above runs.
                LegalItem legalItem = legalItems.get((int)action.getId());
                if(legalItem != null) {
                    nextFragment = DocumentFragment.newInstance(legalItem.title, legalItem.documentUrl);
                    addStepFragment(nextFragment);

                    // Log the action!
                    SessionProvider.get(getContext()).logTargetAction(
                            NotificationTargetConfig.TargetSegments.legal.toString(),
                            legalItem.getName(),
                            NotificationTargetConfig.TargetActions.viewed.toString(),
                            DateTime.now().getMillis());

                    analyticsTracker.getTracker().send(new Hit().setType("event")
                        .setCategory(source)
                            .setAction("confirmation")
                            .setLabel("viewLegalDoc")
                            .put("doc", legalItem.getName()));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String defaultTitle = getString(R.string.email_submission_title);
        Page regPage = PageGroups.getPageGroups(getContext()).getPageWithType(Page.LAYOUTTYPE.RegSubmit);
        String title = null;
        String description = null;
        // Without a RegSubmit page, title and description stay null, and pickText receives nulls
        // next to the fallbacks email_submission_title and an empty description.
        if(regPage != null) {
            title = regPage.getTitle();
            description = regPage.getDescription();
        }

        submitTitle = pickText(title, title, defaultTitle);
        submitDescription = pickText(description, description, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        descriptionScrollView = parentView.findViewById(R.id.guidance_description_scroll_view);

        actionsList = parentView.findViewById(R.id.guidedactions_list);
        arrowImageTop = parentView.findViewById(R.id.arrow_image_top);
        arrowImageBottom = parentView.findViewById(R.id.arrow_image_bottom);
        // The scroll listener is added only when the layout has both arrows, so layouts without
        // them skip arrow handling entirely.
        if (arrowImageTop != null && arrowImageBottom != null) {
            // Show the arrows only while the first or last action is out of view.
            actionsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (actionsList.getAdapter() != null) {
                        int itemCount = actionsList.getAdapter().getItemCount();
                        // The list's visible bounds on screen, against which each end item's
                        // screen position is compared.
                        Rect rect = new Rect();
                        recyclerView.getGlobalVisibleRect(rect);
                        RecyclerView.ViewHolder firstChildViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                        RecyclerView.ViewHolder lastChildViewHolder = recyclerView.findViewHolderForAdapterPosition(itemCount - 1);
                        // A null holder means position 0 is not laid out, because it has been
                        // scrolled away, so the top arrow shows. Example: with the list top at 100
                        // and the first item at y 80, the item is partly cut off and the arrow
                        // shows; at 100 or lower on screen, the arrow hides.
                        if (firstChildViewHolder != null) {
                            int firstVisibleItemFullVisibility[] = new int[2];
                            firstChildViewHolder.itemView.getLocationOnScreen(firstVisibleItemFullVisibility);
                            if (firstVisibleItemFullVisibility[1] >= rect.top) {
                                arrowImageTop.setVisibility(View.INVISIBLE);
                            } else {
                                arrowImageTop.setVisibility(View.VISIBLE);
                            }
                        } else {
                            arrowImageTop.setVisibility(View.VISIBLE);
                        }

                        // The bottom arrow hides only when the last item's bottom edge is inside
                        // the list. Example: an item at 600 with height 60 ends at 660, past a
                        // list bottom of 650, so the arrow stays.
                        if (lastChildViewHolder != null) {
                            int lastVisibleItemFullVisibility[] = new int[2];
                            lastChildViewHolder.itemView.getLocationOnScreen(lastVisibleItemFullVisibility);
                            if (lastVisibleItemFullVisibility[1] + lastChildViewHolder.itemView.getHeight() <= rect.bottom) {
                                arrowImageBottom.setVisibility(View.INVISIBLE);
                            } else {
                                arrowImageBottom.setVisibility(View.VISIBLE);
                            }
                        } else {
                            arrowImageBottom.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        scrollText = parentView.findViewById(R.id.guidance_scroll_text);
        // Flag 0 selects the legacy HTML mode; bullets are then replaced by BulletTextFormatter,
        // and a trailing newline is added.
        scrollText.setText(BulletTextFormatter.replaceBulletsWithText(
                Html.fromHtml(submitDescription, 0)) + "\n");
        TextView titleTextView = parentView.findViewById(R.id.guidance_title_container);
        arrowImage = parentView.findViewById(R.id.arrow_image);
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // When the whole text fits inside the scroll view, the arrow hides and canScrollUp
                // is cleared.
                if (scrollText.getHeight() <= descriptionScrollView.getMeasuredHeight()) {
                    arrowImage.setVisibility(View.INVISIBLE);
                    canScrollUp = false;
                }
            }
        };
        final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // This observer hears scrolls anywhere in the window, so it only reacts while the
                // description has focus.
                if (!descriptionScrollView.hasFocus()) {
                    return;
                }
                // Reaching the end disables the arrow. Example: with text 900 high in a view 400
                // high, any scrollY of 500 or more counts as the end.
                if (descriptionScrollView.getScrollY() >= scrollText.getMeasuredHeight() - descriptionScrollView.getMeasuredHeight()) {
                    arrowImage.setEnabled(false);
                } else {
                    arrowImage.setEnabled(true);
                }
            }
        };
        // The view is not attached yet, so the listeners go on the window's observer once it is.
        descriptionScrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                v.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            }
        });
        // Posted so that resizeScrollView runs after onCreateView returns and the view is
        // attached.
        descriptionScrollView.post(new Runnable() {
            @Override
            public void run() {
                resizeScrollView(descriptionScrollView);
            }
        });

        // A checked agree-all overrides the opt-ins and checks every one of them. Otherwise
        // agree-all is derived from the opt-ins' own states: for example, two opt-ins that both
        // start checked, with defaultItemCount 2, turn an unchecked agree-all on.
        if(agreeAllAction != null && agreeAllAction.isChecked()) {
            setAllOptinsChecked(agreeAllAction.isChecked());
        } else {
            updateAgreeAllState();
        }

        return parentView;
    }

    /**
     * Counts the checked plain opt-ins and sets agree-all to checked exactly when that count
     * equals defaultItemCount, redrawing it only when its state flips. Example: three opt-ins with
     * two checked and agree-all checked, so agree-all is cleared and agreeAllPosition redrawn.
     */
    public final void updateAgreeAllState() {
        if(agreeAllAction == null) {
            return;
        }
        int optinItemsChecked = 0;
        boolean isNew = false;
        for(int i = 0; i < getActions().size(); i++) {
            GuidedAction guidedAction = getActions().get(i);
            if(guidedAction.getCheckSetId() == GuidedAction.CHECKBOX_CHECK_SET_ID &&
                    guidedAction.getId() != R.id.agreeToAll) {
                if(guidedAction.isChecked()) {
                    optinItemsChecked++;
                }
            }
        }

        if(optinItemsChecked == defaultItemCount && !agreeAllAction.isChecked()) {
            agreeAllAction.setChecked(true);
            isNew = true;
        } else if(optinItemsChecked != defaultItemCount &&
                agreeAllAction.isChecked()) {
            agreeAllAction.setChecked(false);
            isNew = true;
        }

        if(isNew) {
            notifyActionChanged(agreeAllPosition);
        }
    }

    /**
     * Sets each plain opt-in to the given state and redraws it by its index; agree-all itself is
     * skipped, since callers pass its own current state.
     */
    public final void setAllOptinsChecked(boolean state) {
        for(int i = 0; i < getActions().size(); i++) {
            GuidedAction guidedAction = getActions().get(i);
            if(guidedAction.getCheckSetId() == GuidedAction.CHECKBOX_CHECK_SET_ID &&
                    guidedAction.getId() != R.id.agreeToAll) {
                guidedAction.setChecked(state);
                notifyActionChanged(i);
            }
        }
    }

    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With canScrollUp cleared, DPAD_LEFT is consumed here; while it is true, the key
                // goes to the base handler like any other key.
                if (!canScrollUp) {
                    return true;
                }
                // else fall through
            default:
                return super.handleBackKey(keyCode, event);
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // Actions follow the order of the items from GetOptInItems; legalItems is emptied so it
        // holds only the documents found in this pass.
        optinItems = OptinItem.GetOptInItems(getActivity());
        legalItems.clear();
        for(OptinItem optinItem: optinItems) {
            switch(optinItem.getEnumType(getContext())) {
                case OPTIN_CHK_AGREE_ALL:
                    // Only the first agree-all item gets an action; its index is kept for
                    // notifyActionChanged.
                    if(agreeAllAction == null) {
                        // Item text n/a, in any letter case, means the built-in agree_to_all
                        // string is used instead; each button below follows the same rule with its
                        // own string.
                        String description = (optinItem.getText().equalsIgnoreCase("n/a")) ? getString(R.string.agree_to_all) :
                                optinItem.getText();
                        GuidedAction.Builder agreeAllActionBuilder = new GuidedAction.Builder(getActivity())
                                .title(description)
                                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                                .checked(optinItem.isDefaultChecked())
                                .id(R.id.agreeToAll);
                        agreeAllAction = agreeAllActionBuilder.build();
                        actions.add(agreeAllAction);
                        agreeAllPosition = actions.size() - 1;
                    }
                    break;
                // default sits mid-switch, but Java still matches the named cases below it first.
                // Only types without a case become plain opt-in checkboxes, each counted in
                // defaultItemCount and given its item's hashCode as id.
                default:
                    actions.add(new GuidedAction.Builder(getActivity())
                            .title(optinItem.getText())
                            .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                            .checked(optinItem.isDefaultChecked())
                            .id(optinItem.hashCode())
                            .build());
                    defaultItemCount++;
                    break;
                case OPTIN_BTN_REGISTER:
                    String regDesc = (optinItem.getText().equalsIgnoreCase("n/a")) ? getString(R.string.submit_agree_register) :
                            optinItem.getText();
                    GuidedAction.Builder registerActionBuilder = new GuidedAction.Builder(getActivity())
                            .title(regDesc)
                            .id(R.id.agreeAndSubmit);
                    actions.add(registerActionBuilder.build());
                    break;
                case OPTIN_BTN_CHANGE_EMAIL:
                    String changeEmailDesc = (optinItem.getText().equalsIgnoreCase("n/a")) ? getString(R.string.change_email) : optinItem.getText();
                    GuidedAction.Builder changeEmailActionBuilder = new GuidedAction.Builder(getActivity())
                            .title(changeEmailDesc)
                            .id(R.id.correctEmail);
                    actions.add(changeEmailActionBuilder.build());
                    break;
                case OPTIN_BTN_VIEW_LEGAL_DOC:
                    LegalDocs legalDocs = new LegalDocs(getContext());
                    LegalItem legalItem = legalDocs.getMatchingOptinFor(optinItem.getName());
                    // An item with no matching legal document yields no button.
                    if(legalItem == null) {
                        break;
                    }
                    // The same hashCode serves as map key and action id, so the default branch of
                    // onGuidedActionClicked can look it up.
                    legalItems.put(legalItem.hashCode(), legalItem);
                    GuidedAction.Builder viewLegalDocActionBuilder = new GuidedAction.Builder(getActivity())
                            .title(legalItem.title)
                            .id(legalItem.hashCode());
                    actions.add(viewLegalDocActionBuilder.build());

                    // Logged as displayed when the button is built; clicking it logs viewed in
                    // onGuidedActionClicked.
                    NotificationLogger.log(SessionProvider.get(getContext()),
                            NotificationTargetConfig.TargetSegments.legal.toString(),
                            legalItem.getName(),
                            NotificationTargetConfig.TargetActions.displayed.toString());

                    break;
                case OPTIN_BTN_CHANGE_MOBILE:
                    Settings settings = Settings.getInstance(getActivity());
                    String changeMobileEnabled = settings.getASettingValue("mobile_number");
                    // The button is hidden when the mobile_number setting is missing and also when
                    // it is disabled, matched ignoring case.
                    if(changeMobileEnabled != null && !changeMobileEnabled.equalsIgnoreCase("disabled")) {
                        String changeMobileDesc = (optinItem.getText().equalsIgnoreCase("n/a")) ? getString(R.string.change_mobile_number) : optinItem.getText();
                        GuidedAction.Builder changeMobileActionBuilder = new GuidedAction.Builder(getActivity())
                                .title(changeMobileDesc)
                                .id(R.id.correctPhone);
                        actions.add(changeMobileActionBuilder.build());
                    }
                    break;
                case OPTIN_BTN_VIEW_PRIVACY_POLICY:
                    LegalDocs privacyDocs = new LegalDocs(getContext());
                    ErabuItem privacyDoc = privacyDocs.getPrivacyDoc();
                    if(privacyDoc != null) {
                        NotificationLogger.log(SessionProvider.get(getContext()),
                                NotificationTargetConfig.TargetSegments.legal.toString(),
                                privacyDoc.getName(),
                                NotificationTargetConfig.TargetActions.displayed.toString());
                    }
                    String viewPrivacyDesc = (optinItem.getText().equalsIgnoreCase("n/a")) ?
                            getString(R.string.view_privacy_policy) : optinItem.getText();
                    GuidedAction.Builder viewPrivacyDocActionBuilder = new GuidedAction.Builder(getActivity())
                            .title(viewPrivacyDesc)
                            .id(R.id.viewPrivacyPolicy);
                    actions.add(viewPrivacyDocActionBuilder.build());
                    break;
                case OPTIN_BTN_SKIP:
                    // Skip is offered only when checkSetupFlag() returns true and no device
                    // registration date is stored.
                    if(checkSetupFlag() && PromoPrefsStore.getInstance(getContext()).getDeviceRegDate() == null) {
                        String skipDesc = (optinItem.getText().equalsIgnoreCase("n/a")) ? getString(R.string.skip) : optinItem.getText();
                        GuidedAction.Builder skipActionBuilder = new GuidedAction.Builder(getActivity())
                                .title(skipDesc)
                                .id(R.id.skip);
                        actions.add(skipActionBuilder.build());
                    }
                    break;
            }
        }
    }
}
