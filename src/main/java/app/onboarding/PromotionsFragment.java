/*
 * Shows a TV screen of promotions as a single Leanback row, with a preview pane (title, subheader,
 * description, video or image and a redeemed panel) for the focused card. Lists arrive through
 * setPromotions; while the fragment is not resumed the list is only stored and pendingLoad set,
 * and onResume replays it. populateOffers filters by validity window, hidden flag, redeemed state
 * and registration-date qualification window, puts redeemed offers last, and wires selection to
 * showPreview and clicks to the details activity. The ExoPlayer is built in onStart and released
 * in onStop, and previews stream through a cached HTTP source built in onCreate. When no offer
 * survives, control passes to registration or to an error fragment.
 */
package app.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.PromotionDetailsActivity;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.notifications.GeneralAppNotification;

import androidx.annotation.Nullable;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;


import app.core.DensityUtils;
import app.core.MediaCacheProvider;
import app.core.PromoPrefsStore;
import app.core.ViewEntranceAnimator;
import app.promos.fragments.ErrorFragment;
import app.promos.fragments.MainFragment;
import analytics2.Hit;
import analytics.AnalyticsTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import format.DateFormatter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import tracking.NotificationLogger;
import ui.cards.PromoPresenter;
import session.SessionProvider;

public class PromotionsFragment extends MainFragment {

    public final static String CLASS_NAME = PromotionsFragment.class.getSimpleName();
    /**
     * Argument key written by newInstance and read back in onCreate into promoFirst.
     */
    public static final String ARG_PROMO_FIRST = "isPromoFirst";
    public static final String TAG = PromotionsFragment.class.getSimpleName();
    /**
     * Last list handed to setPromotions; populateOffers filters a copy, so this stays whole and
     * onResume can rebuild the row from it.
     */
    public List<Promotion> promotions;
    public ProgressBar loadingBar;
    public FrameLayout progressContainer;
    public ArrayObjectAdapter offersAdapter;
    public FrameLayout offersContainer;
    public TextView titleView;
    public TextView subHeaderView;
    public TextView descriptionView;
    public ImageView previewImage;
    /**
     * Start offset handed to ViewEntranceAnimator; it grows by 200 after each view, so on first
     * load title, subheader and description get 0, 200 and 400.
     */
    public int animationOffset = 0;
    public DataSource.Factory mediaDataSourceFactory;
    public DefaultTrackSelector trackSelector;
    public PlayerView playerView;
    public ExoPlayer player;
    public RowsSupportFragment rowsFragment;
    /**
     * True until the first setPromotions call that actually runs; only that load animates and
     * stores mainActivity.
     */
    public boolean animateOnLoad = true;
    /**
     * Index in offersAdapter of the last selected card, set by the selection listener and read by
     * onResume and onStart.
     */
    public int selectedPosition;
    /**
     * Privacy-policy acceptance seen at creation; onResume compares it with the current value to
     * detect a change to accepted.
     */
    public boolean wasLoggedIn = false;
    /**
     * Promotions already reported as hovered; contains relies on Promotion.equals, and items are
     * only added here, so each is reported once per fragment instance.
     */
    public List<Promotion> hoveredPromotions = new ArrayList<>();
    public boolean isResumed = false;
    public boolean pendingLoad = false;
    /**
     * Assigned in setPromotions on the first animated load and in the no-offers branch; the
     * later-load branch, the presenter callback and the no-offers log path call it, so they depend
     * on a first load having run.
     */
    public MainActivity mainActivity;
    public boolean promoFirst = false;
    /**
     * Keeps the launch or view event to one send per fragment instance, on the first populate that
     * has offers.
     */
    public boolean analyticsSent = false;
    public final int maxValidityDays = 315;
    /**
     * Fallback dates: the start default is used for a missing qualification start and the end
     * default for a missing validity or qualification end, leaving that side of the window open.
     */
    public final String defaultStartDate = "1970-01-01T00:00:00.000Z";
    public final String defaultEndDate = "2100-01-01T00:00:00.000Z";

    /**
     * True while the preview is a video; onStart uses it to restart the video on the freshly built
     * player.
     */
    public boolean isVideoShown = false;

    /**
     * Passing the flag through the arguments bundle lets it be read again in onCreate when Android
     * recreates the fragment.
     */
    public static PromotionsFragment newInstance(boolean isPromoFirst) {
        PromotionsFragment f = new PromotionsFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_PROMO_FIRST, isPromoFirst);
        f.setArguments(args);

        return f;
    }

    @Override
    @UnstableApi
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments()!= null) {
            promoFirst = getArguments().getBoolean(ARG_PROMO_FIRST);
        }

        // Baseline for onResume; wasLoggedIn is updated again only when acceptance flips to true
        // there.
        wasLoggedIn = PromoPrefsStore.getInstance(getContext()).isPpAccepted();

        // Every preview built in showPreview reads through this factory: the media cache first,
        // then HTTP with the app's user agent; the flags value is passed on unchanged.
        String applicationName = Util.getUserAgent(getContext(), getString(R.string.app_name));
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(applicationName);
        Cache cache = MediaCacheProvider.getMediaCache(getContext(), getActivity().getCacheDir());
        mediaDataSourceFactory = new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(httpDataSourceFactory).setFlags(2);

    }

    /**
     * The views exist from here on: MainFragment.onCreateView has bound them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = getTitleView();
        subHeaderView = getSubheaderView();
        descriptionView = getDescriptionView();
        previewImage = getMainImage();
        playerView = getVideoView();
        loadingBar = getPreviewProgressBar();
        progressContainer = getLoadingScreenContainer();
        offersContainer = getPromotionList();

        // The loading screen stays up until setPromotions hides it after a list has been shown.
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops but the player lives until onStop; clearing isResumed makes later
        // setPromotions calls queue instead of building views.
        if (player != null) {
            player.stop();
        }
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (offersAdapter != null) {
            // Rebinds the card at selectedPosition and refreshes the redeemed panel, because
            // redeemed state in PromoPrefsStore may have changed while paused.
            offersAdapter.notifyArrayItemRangeChanged(selectedPosition,1);
            if (offersAdapter.size() > 0) {
                Promotion focusPromo = (Promotion) offersAdapter.get(selectedPosition);
                updateRedeemedText(focusPromo);

            }

            if (promotions != null) {

                PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(getContext());
                // Acceptance flipping from false to true changes which branch populateOffers takes
                // when no offer is left, so the stored list is rebuilt.
                if (!wasLoggedIn && promoPrefs.isPpAccepted()) {
                    progressContainer.setVisibility(View.VISIBLE);
                    setPromotions(promotions);
                    wasLoggedIn = promoPrefs.isPpAccepted();

                } else {
                    // A list arrived while paused and was queued by setPromotions.
                    if (pendingLoad ) {
                        progressContainer.setVisibility(View.VISIBLE);
                        setPromotions(promotions);
                    }
                }
            }
        } else {
            // this is when the promotions were requested before resume.
            if (pendingLoad) {
                progressContainer.setVisibility(View.VISIBLE);
                setPromotions(promotions);
            }
        }

    }

    @Override
    @UnstableApi
    public void onStart() {
        super.onStart();
        // A new player is built on every start because onStop released the previous one.
        initializePlayer();

        // if the video was launched before the fragment changed, make sure it shows
        if (isVideoShown) {
            // isVideoShown only becomes true in showPreview after population, so offersAdapter
            // exists here; the saved position picks the card whose video is replayed.
            loadingBar.setVisibility(View.VISIBLE);
            showPreview((Promotion) offersAdapter.get(selectedPosition));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @UnstableApi
    public final void initializePlayer() {
        // Keeping the player view out of focus leaves D-pad navigation with the rows.
        playerView.setFocusable(false);
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);
        player = new ExoPlayer.Builder(getContext())
                .setTrackSelector(trackSelector)
                .build();
        playerView.setPlayer(player);
        // Video previews hide the loading bar on the first rendered frame; image previews hide it
        // from Glide callbacks.
        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
                loadingBar.setVisibility(View.GONE);
            }
        });
        // With play-when-ready set, playback starts as soon as showPreview prepares a source.
        player.setPlayWhenReady(true);

    }

    /**
     * A second call does nothing because player is nulled, which also keeps the null check in
     * onPause valid.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Either queues the list (not resumed) or shows it: builds the row, hides the loading screen,
     * records the launch date and handles notification and deep-link navigation.
     */
    public void setPromotions(List<Promotion> promotionsList) {

        promotions = promotionsList;
        if (!isResumed) {
            // queue the incoming list of promotions until the fragment is resumed.
            pendingLoad = true;
            return;
        }
        pendingLoad = false;

        if (animateOnLoad) {

            // The first load stores the activity and sets the D-pad flag to true; the presenter's
            // onComplete callback sets it back to false.
            mainActivity = (MainActivity) getActivity();
            mainActivity.setDpadKeysEnabled(true);
            ViewEntranceAnimator.animateIn(titleView, animationOffset, null);
            // After the three steps the offset is 600; it is not used again because animateOnLoad
            // becomes false.
            animationOffset += 200;
            ViewEntranceAnimator.animateIn(subHeaderView, animationOffset, null);
            animationOffset += 200;
            ViewEntranceAnimator.animateIn(descriptionView, animationOffset, null);
            animationOffset += 200;
            populateOffers(promotionsList, true);

            animateOnLoad = false;
        } else {
            mainActivity.setDpadKeysEnabled(false);
            populateOffers(promotionsList, false);
        }


        progressContainer.setVisibility(View.GONE);

        // Update the Last Launched date.
        PromoPrefsStore prefsStore = PromoPrefsStore.getInstance(getContext());
        // Recorded only when a list is actually shown, not when it is queued.
        prefsStore.setLastLaunchedDate();

        ArrayList<String> notificationPromoIds = ((MainActivity)getActivity()).getNotificationPromoIds();
        // Only a single notification id triggers navigation; with zero or several ids nothing is
        // opened.
        if (notificationPromoIds != null && notificationPromoIds.size() == 1) {
            String promoId = notificationPromoIds.get(0);
            scrollToPromotion(promoId);
        }
        ((MainActivity)getActivity()).processNotifications();

        // process deeeplink from general notifications.
        GeneralAppNotification.GeneralItemNav navItem = GeneralAppNotification.getGenenralItemNavIntent(getActivity());
        // Cleared right after reading so a later setPromotions call does not open the same item
        // again.
        GeneralAppNotification.clearGenenralItemNavIntent(getActivity());
        if (navItem != null) {
            scrollToPromotion(navItem.itemId);
        }

    }

    /**
     * Linear search of the adapter by promotion id; each match opens the details screen and, after
     * a 1000 ms delay, selects that card in the first row and focuses it. A null id never matches,
     * and the loop does not stop at the first match.
     */
    public final void scrollToPromotion(String promoId) {

        if (offersAdapter != null && offersAdapter.size() > 0) {
            for (int i=0; i < offersAdapter.size(); i++) {
                Promotion promotion = (Promotion) offersAdapter.get(i);
                if (promotion.getPromoId().equals(promoId)) {
                    Intent promotionIntent = new Intent(getContext(), PromotionDetailsActivity.class);
                    promotionIntent.putExtra("promotion_key", promotion);
                    startActivity(promotionIntent);

                    final int position = i;
                    // The delayed run lets the rows fragment, whose transaction is committed
                    // asynchronously in populateOffers, create its view before selection and focus
                    // are requested.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rowsFragment.setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(position));
                            if (rowsFragment.getView() !=null) {
                                rowsFragment.getView().requestFocus();
                            }
                        }
                    }, 1000);

                }
            }
        }

    }

    /**
     * Subheader text is the promotion's own subheader when non-empty; otherwise the formatted
     * validity end date inside the offer_expires string; with neither, the subheader is hidden and
     * its text set to empty. A null promotion leaves the pane as it was.
     */
    public final void bindPromotionDetails(Promotion promotion) {
        if (promotion != null) {
            titleView.setText(promotion.getPreviewTitle());
            String expires = promotion.getPreviewSubHeader();
            subHeaderView.setVisibility(View.VISIBLE);
            if (expires ==null || expires.isEmpty()) {
                String expString = "";
                if (promotion.getValidityEndDate() != null) {
                    DateTime expDate = DateTime.parse(promotion.getValidityEndDate());
                    String formattedDate = DateFormatter.defaultFormatter().format(expDate);
                    expString = String.format(getResources().getString(R.string.offer_expires), formattedDate);
                } else {
                    subHeaderView.setVisibility(View.GONE);
                }
                expires = expString;
            }
            subHeaderView.setText(expires);

            descriptionView.setText(promotion.getPreviewDescription());
        }
    }

    /**
     * For a redeemed promotion the panel shows the stored email and redemption date; the stored
     * date value is passed straight to a Joda DateTime constructor before formatting.
     */
    public final void updateRedeemedText(Promotion promotion) {
        if (promotion != null) {
            PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(getContext());
            if (promoPrefs.isPromotionRedeemed(promotion.getPromoId())) {
                DateTime redeemedDate = new DateTime(promoPrefs.getPromotionRedeemedDate(promotion.getPromoId()));
                String dateString = DateFormatter.defaultFormatter().format(redeemedDate);
                getRedeemedText().setText(getString(R.string.redeemed_instruction_text, promoPrefs.getEmail(), dateString));
                getRedeemedPanel().setVisibility(View.VISIBLE);
            } else {
                getRedeemedPanel().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call builds a new rows fragment and a new offersAdapter, replacing the previous ones.
     * Removals below work on a copy, so the caller's list, including the promotions field, stays
     * whole for later reloads from onResume.
     */
    public final void populateOffers(List<Promotion> promotionList, boolean animate) {

        ArrayObjectAdapter categoryListRowAdapter = new ArrayObjectAdapter(new ListRowPresenter(4));


        rowsFragment = new RowsSupportFragment();
        // 50 dp converted to pixels sets where the selected row aligns; replace drops any rows
        // fragment from an earlier call.
        int offset = (int) DensityUtils.dpToPx(50, getContext());
        rowsFragment.setAlignment(offset);
        getChildFragmentManager().beginTransaction().replace(R.id.promotion_list, rowsFragment).commit();

        final PromoPresenter presenter = new PromoPresenter();
        // After the presenter reports completion, animation is turned off so rebinding cards does
        // not replay it.
        presenter.setCallback(new PromoPresenter.Callback() {
            @Override
            public void onComplete() {
                mainActivity.setDpadKeysEnabled(false);
                presenter.setAnimate(false);
            }
        });
        presenter.setAnimate(animate);
        offersAdapter = new ArrayObjectAdapter(presenter);

        PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(getContext());
        // without a registration date the current time is used
        Object regDateSource = promoPrefs.getDeviceRegDate() != null ? (Object) promoPrefs.getDeviceRegDate() : (Object) new DateTime(DateTimeZone.UTC);
        DateTime regDate = new DateTime(regDateSource);

        ArrayList<Promotion> redeemedPromos = new ArrayList<>();

        Iterator<Promotion> promotionIterator = new ArrayList<>(promotionList).iterator();
        while(promotionIterator.hasNext()) {

            Promotion promo = promotionIterator.next();

            // A validity start date is required by this parse; only the end and both qualification
            // dates have defaults.
            DateTime validityStartDate = DateTime.parse(promo.getValidityStartDate());
            String strTestDate = validityStartDate.toString();
            DateTime validityEndDate;
            if (promo.getValidityEndDate() != null) {
                validityEndDate = DateTime.parse(promo.getValidityEndDate());
            } else {
                validityEndDate = new DateTime(defaultEndDate);
            }
            String strTestDateEnd = validityEndDate.toString();
            // The current UTC time is taken per promotion, so each check uses the moment it runs.
            DateTime currentDate = new DateTime(DateTimeZone.UTC);
            String strCurrDate = currentDate.toString();

            DateTime qualificationStartDate, qualificationEndDate;

            if (promo.getQualificationStartDate() != null) {
                qualificationStartDate = DateTime.parse(promo.getQualificationStartDate());

            } else {
                qualificationStartDate = new DateTime(defaultStartDate);
            }
            if (promo.getQualificationEndDate() != null) {
                qualificationEndDate = DateTime.parse(promo.getQualificationEndDate());
            } else {
                qualificationEndDate = new DateTime(defaultEndDate);
            }

            // Don't show the promotion  if it is expired.
            if (currentDate.getMillis() >= validityStartDate.getMillis() && currentDate.getMillis() <= validityEndDate.getMillis()) {
                if (promoPrefs.isPromotionHidden(promo.getPromoId())) {
                    // hidden promotions stay in the list but are not shown
                    continue;
                } else if (promoPrefs.isPromotionRedeemed(promo.getPromoId())) {
                    promo.setRedeemed(true);
                    promo.setRedeemedDate(promoPrefs.getPromotionRedeemedDate(promo.getPromoId()));
                    redeemedPromos.add(promo);
                    // Redeemed promotions come out of the copied list here and are re-added to the
                    // adapter only after sorting, so they always follow every unredeemed offer.
                    promotionIterator.remove();
                } else if (regDate.getMillis() >= qualificationStartDate.getMillis() && regDate.getMillis() <= qualificationEndDate.getMillis()) {
                    offersAdapter.add(promo);
                } else {
                    promotionIterator.remove();
                }

            } else {
                promotionIterator.remove();
            }


        }
        // Orders redeemed promotions by Promotion's natural ordering, so Promotion must be
        // Comparable.
        Collections.sort(redeemedPromos);
        for (Promotion promo : redeemedPromos) {
            offersAdapter.add(promo);
        }

        if (offersAdapter.size() > 0) {

            ((MainActivity)getActivity()).promptRegistration(false);
            // The event label is the same for both paths; category and action depend on whether
            // the screen was opened with the promo-first flag.
            if (!analyticsSent) {
                analyticsSent = true;
                AnalyticsTracker tracker = new AnalyticsTracker(getContext());
                if (promoFirst) {
                    tracker.getTracker().send(
                            new Hit()
                                    .setType("event")
                                    .setCategory("reg")
                                    .setAction("launch")
                                    .setLabel("promos_screen")
                    );
                } else {
                    tracker.getTracker().send(
                            new Hit()
                                    .setType("event")
                                    .setCategory("bonus")
                                    .setAction("view")
                                    .setLabel("promos_screen")
                    );
                }
            }

            offersContainer.setVisibility(View.VISIBLE);

            // The screen has one row, id 1, whose items are offersAdapter.
            categoryListRowAdapter.add(new ListRow(1, new HeaderItem(getString(R.string.promo_subcat_title)), offersAdapter));

            rowsFragment.setAdapter(categoryListRowAdapter);
            rowsFragment.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                @Override
                @UnstableApi
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                    // Selection position comes from the row's view holder, which matches
                    // offersAdapter indices since the row wraps that adapter.
                    ListRowPresenter.ViewHolder listRowViewHolder = (ListRowPresenter.ViewHolder)rowViewHolder;
                    selectedPosition = listRowViewHolder.getSelectedPosition();
                    Promotion promo = (Promotion) item;
                    showPreview(promo);
                    // A hover is reported both to analytics and to the notification logger the
                    // first time each promotion is focused.
                    if (promo != null && !hoveredPromotions.contains(promo)) {
                        AnalyticsTracker tracker = new AnalyticsTracker(getActivity().getApplicationContext());
                        tracker.getTracker().send(
                                new Hit()
                                        .setType("event")
                                        .setCategory("bonus")
                                        .setAction("hover")
                                        .put("pid", promo.getPromoId())
                                        .setLabel(promo.getTrackingName())
                        );
                        // Log the notifications impression as well.
                        NotificationLogger.logEvent(SessionProvider.get(getContext()), NotificationTargetConfig.TargetSegments.offers.toString(), promo.getPromoId(), NotificationTargetConfig.TargetActions.hovered.toString());

                        hoveredPromotions.add(promo);
                    }

                }
            });

            // Binds the first card's text before any selection event arrives, so the pane is not
            // empty on first display.
            bindPromotionDetails((Promotion) offersAdapter.get(0));

            rowsFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    final Promotion promotion = (Promotion) item;
                    Intent promotionIntent = new Intent(getContext(), PromotionDetailsActivity.class);
                    // The details screen receives the promotion under the same extra key used by
                    // scrollToPromotion.
                    promotionIntent.putExtra("promotion_key", promotion);
                    startActivity(promotionIntent);
                }
            });
        } else {
            Log.i(TAG, "no offers to show");
            mainActivity.setDpadKeysEnabled(false);
            // This is when none of the offers are available and/or they are all redeemed or ineligible for the active account.
            PromoPrefsStore promoPrefs2 = PromoPrefsStore.getInstance(getContext());
            // With nothing to show, the branch is chosen by acceptance and the notification-center
            // flag: neither gives a registration prompt, only the notification center starts
            // registration directly, and acceptance gives the no-offers error screen.
            if (!promoPrefs2.isPpAccepted() && !promoPrefs2.isNotificationCenterInstalled()) {
                // not logged in so prompt the registration screen.
                ((MainActivity)getActivity()).promptRegistration(true);

            } else if (!promoPrefs2.isPpAccepted()) {
                ((MainActivity)getActivity()).startRegistration();
            } else {
                ((MainActivity)getActivity()).promptRegistration(false);
                mainActivity = (MainActivity) getActivity();
                Bundle errorArgs = new Bundle();
                errorArgs.putString("error_type", "error_type_no_offers");
                errorArgs.putString("error_title", getString(R.string.no_offers));
                errorArgs.putString("error_description", getString(R.string.try_later));
                // The error fragment replaces whatever sits in the FrameLayout that holds this
                // fragment's view, using that container's id.
                mainActivity.replaceFragment(((FrameLayout)getView().getParent()).getId(), ErrorFragment.newInstance(errorArgs), false, "ContentErrorFragment");
            }

        }
    }

    @UnstableApi
    public final void showPreview(Promotion promo) {
        if (promo != null) {
            loadingBar.setVisibility(View.VISIBLE);
            String previewUrl = promo.getPreviewMediaUrl();

            // Any URL containing ".mp4" anywhere, such as one with a query string after the
            // extension, is played as video; every other value, empty or null included, goes to
            // Glide as an image.
            if (!TextUtils.isEmpty(previewUrl) && previewUrl.contains(".mp4") ) {
                previewImage.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                MediaItem videoItem = MediaItem.fromUri(Uri.parse(previewUrl));
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(videoItem);
                isVideoShown = true;
                player.setMediaSource(mediaSource);
                // Repeat-one loops the preview for as long as the card stays selected.
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                player.setPlayWhenReady(true);
                player.prepare();

            } else {
                previewImage.setVisibility(View.VISIBLE);
                // Stopping the player and clearing isVideoShown keeps onStart from replaying a
                // video for an image card.
                player.stop();
                playerView.setVisibility(View.GONE);
                isVideoShown = false;

                Glide.with(getContext()).load(previewUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> imageTarget, boolean isFirstResource) {
                        loadingBar.setVisibility(View.GONE);
                        // Returning false in both callbacks lets Glide go on with its normal
                        // handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> imageTarget, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        loadingBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(previewImage);
            }
            // Text and redeemed panel are refreshed for every selection, whichever preview type
            // was chosen.
            bindPromotionDetails(promo);
            updateRedeemedText(promo);
        } else {
            Log.e(TAG, "Promotion Object was Null!");
        }
    }


}
