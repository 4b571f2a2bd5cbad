/*
 * Builds one product's showcase screen. It fills texts, loads a background image with Glide, wires
 * up to two action buttons, shows a price line and an optional QR "more" section. onCreateView
 * finds the views and stores them in fields. It then calls loadPrices, which either starts
 * PriceFetchTask or shows the product's own prices through showPrices, and then
 * fitDescriptionHeight, which shrinks the description to fit. moreViewOpen is shared by the
 * more-button click handler and the back handler. lastButtonWidth is shared by the two layout
 * listeners that equalise button widths.
 */
package app.onboarding;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import analytics2.Hit;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Product;
import com.draratro.dtv.promos.model.ProductPrice;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import androidx.core.content.ContextCompat;

import app.core.DensityUtils;
import app.core.NumberParser;
import app.core.PlaceholderExpander;
import app.core.PromoPrefsStore;
import app.core.QrCodeRenderer;
import app.core.TextEllipsizer;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

import tasks.PriceFetchTask;

import session.SessionProvider;

import util.StringUtil;

import analytics.AnalyticsTracker;
import tracking.NotificationLogger;

public class ProductShowcaseFragment extends Fragment {
    public static final String TAG = ProductShowcaseFragment.class.getSimpleName();
    /**
     * Bundle key under which the product is stored by the one-argument constructor and read back
     * in onCreate.
     */
    public static final String ARG_PRODUCT = "product";
    public Product product;
    /**
     * Starts true while the info section is shown and the buy section is hidden; each more-button
     * click flips it, and the back handler reads it to choose between finishing the activity and
     * toggling back.
     */
    public boolean moreViewOpen = true;
    /**
     * Zero means no width has been recorded yet; after that it only ever grows and holds the
     * shared width, in pixels, of both action buttons.
     */
    public int lastButtonWidth = 0;
    /**
     * Used by adjustButtonWidths as an upper bound, in pixels, on a button's width.
     */
    public int minButtonWidth = 400;
    public RelativeLayout mainLayout;
    public LinearLayout priceSection;
    public TextView originalPriceView;
    public TextView salePriceView;
    public Button actionButton1;
    public Button actionButton2;
    public TextView descriptionView;


    /**
     * Keeps the product both in the field and in the arguments, so a fragment rebuilt through the
     * empty constructor can still find it; putSerializable requires Product to be Serializable.
     */
    public ProductShowcaseFragment(Product product) {
        this.product = product;
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        setArguments(args);
    }

    /**
     * The system rebuilds the fragment with this constructor; onCreate then takes the product back
     * from the arguments.
     */
    public ProductShowcaseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set already when built with the product constructor; after the system rebuilds the
        // fragment only the arguments hold it, and requireArguments throws if there are none.
        if (product == null) {
            product = (Product) requireArguments().getSerializable(ARG_PRODUCT);
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * The defaults parsed here are used only when the product has no fetch URL; otherwise the
     * prices come from the fetch callback.
     */
    public final void loadPrices(View root) {
        final Float[] actualPrice = {NumberParser.parseFloat(product.getDefaultActualPrice())};
        final Float[] salePrice = {NumberParser.parseFloat(product.getDefaultSalePrice())};

        // These lookups must happen before any showPrices call, since showPrices writes into these
        // fields, including from the later fetch callback.
        priceSection = root.findViewById(R.id.priceSection);
        originalPriceView = root.findViewById(R.id.orginalprice);
        salePriceView = root.findViewById(R.id.saleprice);

        if (product.getPriceFetchURL() != null) {
            // The URL and each header value go through placeholder expansion; header keys are
            // passed unchanged.
            String priceFetchURL = PlaceholderExpander.expandPlaceholders(getContext(), product.getPriceFetchURL());
            HashMap<String, String> headers = new HashMap<>();
            if (product.getPriceFetchHeaders() != null) {
                for (String key : product.getPriceFetchHeaders().keySet()) {
                    headers.put(key, PlaceholderExpander.expandPlaceholders(getContext(), product.getPriceFetchHeaders().get(key)));
                }
            }
            // The listener receives the parsed price object; the original and current price, and
            // each value and currency within them, may each be null.
            PriceFetchTask priceFetchTask = new PriceFetchTask(getContext(), new PriceFetchTask.PriceFetchListener() {
                @Override
                public void onPriceFetched(ProductPrice productPrice, String priceJsonResponse) {
                    // With no usable response nothing is written, so the price views keep their
                    // layout state.
                    if (productPrice == null || productPrice.product == null) return;
                    Float originalPrice = null;
                    String currencyOriginal = null;
                    if (productPrice.product.originalPrice != null) {
                        originalPrice = productPrice.product.originalPrice.value != null ? productPrice.product.originalPrice.value : null;
                        currencyOriginal = productPrice.product.originalPrice.currency != null ? productPrice.product.originalPrice.currency : null;
                    }
                    Float salePrice = null;
                    String currencySale = null;
                    if (productPrice.product.currentPrice != null) {
                        salePrice = productPrice.product.currentPrice.value != null ? productPrice.product.currentPrice.value : null;
                        currencySale = productPrice.product.currentPrice.currency != null ? productPrice.product.currentPrice.currency : null;
                    }

                    // Use a currency only when both prices agree, or when just one of them has one
                    String currency = null;
                    // Worked cases: original "en-US" and sale null gives "en-US"; both "en-US"
                    // gives "en-US"; "en-US" against "de-DE" gives null. A null currency later
                    // makes formatPrice return null for both prices.
                    if (currencyOriginal == null || currencySale == null) {
                        if (currencyOriginal == null && currencySale != null) {
                            currency = currencySale;
                        } else if (currencyOriginal != null) {
                            currency = currencyOriginal;
                        }
                    } else if (currencyOriginal.equals(currencySale)) {
                        currency = currencyOriginal;
                    }
                    String log = String.format("message=%s, currency=%s, originalp=%s, activep=%s", productPrice.product.priceAlternateMessage, currency, originalPrice, salePrice);
                    String tag = ProductShowcaseFragment.getLogTag();
                    // The fetched alternate message replaces the product's own price message.
                    showPrices(productPrice.product.priceAlternateMessage,
                            currency,
                            originalPrice,
                            salePrice);
                }
            }, priceFetchURL, headers);

            // Results arrive only through the listener above, after this call returns.
            priceFetchTask.execute();
        } else {
            // Without a fetch URL the product's message, currency and parsed default prices are
            // shown at once.
            showPrices(product.getPriceMessage(), product.getCurrency(), actualPrice[0], salePrice[0]);
        }
    }

    // Shrinks the description so the lowest visible button stays on screen
    public final void fitDescriptionHeight() {
        // The listener is never removed, so the check runs on every global layout pass of
        // mainLayout. After one shrink the button sits above the screen edge and the check stops
        // changing anything.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A detached fragment has no context, so the pass is skipped.
                        if (getContext() == null) return;

                        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

                        // Pixels divided by density gives the height in dp; dpToPx turns it back
                        // into pixels, which are compared with the on-screen button positions
                        // below.
                        float screenHeightInDp = DensityUtils.dpToPx(dm.heightPixels / dm.density, getContext());

                        // Stays 0 when neither button is visible, so the size check below does not
                        // fire for any positive screen height.
                        int finalButtonPosition = 0;
                        if (actionButton2 != null && actionButton2.getVisibility() == View.VISIBLE) {
                            int[] location1 = new int[2];
                            actionButton2.getLocationOnScreen(location1);
                            // The view height already includes the padding, so the top plus the
                            // height gives the button's real bottom edge.
                            finalButtonPosition = location1[1] + actionButton2.getHeight();
                        } else if (actionButton1 != null && actionButton1.getVisibility() == View.VISIBLE) {
                            int[] location = new int[2];
                            actionButton1.getLocationOnScreen(location);
                            finalButtonPosition = location[1] + actionButton1.getHeight();
                        }

                        int screenHeightInPx = (int) screenHeightInDp;
                        // Example: screen 1080 px, button bottom at 1100, and dpToPx(50) giving
                        // 100. The overlap plus margin is 20 + 100 = 120, so a 400 px description
                        // becomes 280 px.
                        if (finalButtonPosition >= screenHeightInPx) {
                            int buttonHeight = finalButtonPosition - screenHeightInPx + (int) DensityUtils.dpToPx(50, getContext());
                            int descriptionHeightNew = descriptionView.getHeight() - buttonHeight;

                            ViewGroup.LayoutParams layoutParams = descriptionView.getLayoutParams();
                            layoutParams.height = descriptionHeightNew;
                            // Setting the layout params again makes the new height take effect in
                            // the next layout pass.
                            descriptionView.setLayoutParams(layoutParams);

                            // Ellipsizing runs after the height is fixed, so the text is cut to
                            // the reduced box.
                            TextEllipsizer.ellipsize(descriptionView);
                        }
                    }
                }
        );
    }

    /**
     * Returns null when the currency tag gives no available locale or formatting throws; callers
     * treat null as "cannot show this price". The currency instance comes from the locale built
     * from the tag.
     */
    public final String formatPrice(String currency, Float price) {
        String formattedPrice = null;
        try {
            // The currency string is read as a locale language tag such as "en-US", not as an ISO
            // currency code; a null tag makes forLanguageTag throw, which the catch turns into a
            // null result.
            Locale locale = Locale.forLanguageTag(currency);
            // A tag that parses but names no installed locale yields null without formatting; a
            // null price makes format throw, which is also caught.
            if (LocaleUtils.isAvailableLocale(locale)) {
                NumberFormat format = NumberFormat.getCurrencyInstance(locale);
                formattedPrice = format.format(price);
            }
        } catch (Exception ex) {

        }
        return formattedPrice;
    }

    public final void setupMoreView(View root, Button moreButton) {
        // Both texts are captured once here; the focus and click handlers compare against and
        // switch between them.
        String moreButtonText = product.getMoreButtonText();
        String moreDoneButtonText = product.getMoreViewDoneButtonText();

        LinearLayout sectionInfo = root.findViewById(R.id.sectionInfo);
        LinearLayout sectionButton = root.findViewById(R.id.sectionButton);
        LinearLayout sectionBuy = root.findViewById(R.id.sectionBuy);

        moreButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The arrow icon follows the current label: a gray arrow for the "more" label, a
                // flipped gray arrow for the "done" label, and a white arrow when the button is
                // unfocused. If both labels are equal the first branch wins.
                if (hasFocus && moreButton.getText().equals(moreButtonText)) {
                    moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.arrow_gray), null);
                } else if (hasFocus && moreButton.getText().equals(moreDoneButtonText)) {
                    moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.arrow_gray_flip), null);
                } else {
                    moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.arrow_white), null);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is flipped first, so false here means the buy section with the QR code
                // is being opened.
                moreViewOpen = !moreViewOpen;
                if (!moreViewOpen) {
                    moreButton.setText(moreDoneButtonText);
                    moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.arrow_gray_flip), null);
                    expandView(sectionBuy);
                    collapseView(sectionInfo);
                } else {
                    moreButton.setText(moreButtonText);
                    moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.arrow_gray), null);
                    expandView(sectionInfo);
                    collapseView(sectionBuy);
                }
                // Final visibility is set right after the animations start; collapseView itself
                // sets GONE only when its animation reaches the end.
                sectionInfo.setVisibility(moreViewOpen ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
                sectionBuy.setVisibility(moreViewOpen ? LinearLayout.INVISIBLE : LinearLayout.VISIBLE);

                // The event target is "view_qrcode" when the buy section opens and "hide_qrcode"
                // when it closes.
                new AnalyticsTracker(getActivity().getApplicationContext()).getTracker()
                        .send(new Hit()
                                .setType("event")
                                .setCategory("product")
                                .setAction("click")
                                .put("target", moreViewOpen ? "hide_qrcode" : "view_qrcode")
                                .setLabel(product.getName()));

                NotificationLogger.logAction(SessionProvider.get(getContext()),
                        NotificationTargetConfig.TargetSegments.product.toString(),
                        product.getName(),
                        NotificationTargetConfig.TargetActions.clicked.toString());
            }

        });

        LinearLayout grayQrBox = root.findViewById(R.id.gray_qr_box);
        ImageView qrCodeView = root.findViewById(R.id.qrcode);
        TextView displayUrlView = root.findViewById(R.id.display_url);
        TextView qrCodeText = root.findViewById(R.id.qrcode_text);

        // The caption is hidden when the text is null or empty.
        if (!StringUtil.isNullOrEmpty(product.getMoreViewText())) {
            qrCodeText.setText(product.getMoreViewText());
        } else {
            qrCodeText.setVisibility(View.GONE);
        }

        if (product.getMoreViewConfig() != null) {
            String qrUrl = product.getMoreViewConfig().get("qr_url");

            String qrIncludeLogo = product.getMoreViewConfig().get("qr_include_logo");
            // The logo is included unless the key holds "false" in any letter case; a missing key
            // includes it.
            boolean includeLogo = (qrIncludeLogo == null || !qrIncludeLogo.equalsIgnoreCase("false"));

            // There are three cases. With no URL and null text the whole gray box is hidden. With
            // a URL the expanded URL is drawn as a 256 by 256 code. With text but no URL only the
            // image is hidden. An empty string counts as text here, so the box stays.
            if (qrUrl == null && product.getMoreViewText() == null) {
                grayQrBox.setVisibility(View.GONE);
            } else if (qrUrl != null) {
                qrUrl = PlaceholderExpander.expandPlaceholders(getContext(), qrUrl);
                QrCodeRenderer.drawQrCode(getContext(), qrUrl, 256, 256, includeLogo, 100, qrCodeView);
            } else {
                qrCodeView.setVisibility(View.GONE);
            }
            // The display URL is set only when configured; otherwise the view keeps its layout
            // text.
            String displayUrl = product.getMoreViewConfig().get("display_url");
            if (displayUrl != null) {
                displayUrlView.setText(PlaceholderExpander.expandPlaceholders(getContext(), displayUrl));
            }
        } else {
            // Without any config only the QR image is hidden; the box and caption follow the text
            // check above.
            qrCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the height from the view's last measure and shrinks the layout height linearly toward
     * 0. The last frame sets GONE instead of height 0, so the layout height keeps its last
     * intermediate value until expandView resets it.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration equals the height in dp, in milliseconds: 600 px at density 2 animates for
        // 300 ms. A zero height gives a zero duration.
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    public static void expandView(final View view) {
        // Measures at the parent's current width with unbounded height to get the natural content
        // height, so the parent must already be laid out; a parent of width 0 measures the view at
        // width 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The view starts at 1 px and is made visible, so it grows from almost nothing rather than
        // appearing at full height.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame restores WRAP_CONTENT, so later content changes can still resize
                // the section.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Makes both buttons the same width, capped at minButtonWidth. Example: button1 reports 500,
     * is capped to 400, and as the first call sets lastButtonWidth and button2 to 400. A later
     * call where button2 reports 300 widens it to 400.
     */
    public final void adjustButtonWidths(Button currentButton, Button previousButton) {
        int adjustedButtonWidth = currentButton.getWidth();
        if (adjustedButtonWidth > minButtonWidth) {
            adjustedButtonWidth = minButtonWidth;
            currentButton.setWidth(adjustedButtonWidth);
        }

        // First call: the current width becomes the shared width, and the other button takes it
        // too.
        if (lastButtonWidth == 0) {
            lastButtonWidth = adjustedButtonWidth;
            previousButton.setWidth(adjustedButtonWidth);
        } else if (lastButtonWidth > adjustedButtonWidth) {
            currentButton.setWidth(lastButtonWidth);
        } else if (lastButtonWidth < adjustedButtonWidth) {
            // A wider current button raises the shared width and widens the other one; equal
            // widths change nothing.
            previousButton.setWidth(adjustedButtonWidth);
            lastButtonWidth = adjustedButtonWidth;
        }
    }

    public final void showPrices(String priceAlternateMessage, String currency, Float actualPrice, Float salePrice) {
        // shownPriceView is the view made visible at the end; it defaults to the original-price
        // view unless a branch switches it to the sale view.
        boolean priceDisplayed = true;
        TextView shownPriceView = originalPriceView;
        String formattedActualPrice = formatPrice(currency, actualPrice);
        String formattedSalePrice = formatPrice(currency, salePrice);

        if (priceAlternateMessage == null) {
            if (salePrice != null && actualPrice != null && formattedActualPrice != null && formattedSalePrice != null) {
                // Example: actual 20 and sale 15 shows 20 struck through in gray plus 15 in the
                // sale view. Equal prices, or a sale price above the actual one, show only the
                // sale price, placed in the original-price view.
                if (actualPrice > salePrice) {
                    originalPriceView.setText(formattedActualPrice);
                    originalPriceView.setVisibility(View.VISIBLE);
                    originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    originalPriceView.setTextColor(Color.GRAY);
                    salePriceView.setText(formattedSalePrice);
                    shownPriceView = salePriceView;
                } else {
                    originalPriceView.setText(formattedSalePrice);
                }
            } else if (salePrice != null && formattedSalePrice != null) {
                salePriceView.setText(formattedSalePrice);
                shownPriceView = salePriceView;
            } else if (actualPrice != null && formattedActualPrice != null) {
                originalPriceView.setText(formattedActualPrice);
            } else {
                // With no formattable price, neither view nor the section is made visible.
                priceDisplayed = false;
            }
        } else {
            // Example: "Now {salePrice}" with a formatted sale price becomes "Now " plus that
            // price. A placeholder whose price could not be formatted stays in the text, and then
            // the whole message is suppressed.
            String priceMsg = priceAlternateMessage;
            if (formattedActualPrice != null) {
                priceMsg = priceMsg.replace("{actualPrice}", formattedActualPrice);
            }
            if (formattedSalePrice != null) {
                priceMsg = priceMsg.replace("{salePrice}", formattedSalePrice);
            }

            if (!priceMsg.contains("{actualPrice}") && !priceMsg.contains("{salePrice}")) {
                originalPriceView.setText(priceMsg);
            } else {
                priceDisplayed = false;
            }
        }

        // Views are only ever made visible here, never hidden, so a later call cannot hide what an
        // earlier one showed.
        if (priceDisplayed) {
            shownPriceView.setVisibility(View.VISIBLE);
            priceSection.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is not attached to the container here; the fragment framework adds it.
        View root = inflater.inflate(R.layout.product_showcase_fragment, container, false);

        mainLayout = root.findViewById(R.id.mainLayout);

        FrameLayout progressLayout = root.findViewById(R.id.frame_progress);
        final RelativeLayout gradient = root.findViewById(R.id.showcase_gradient);
        LinearLayout showcase_layout = root.findViewById(R.id.showcase_layout);

        TextView model = root.findViewById(R.id.model);
        model.setText(product.getModelName());

        TextView title = root.findViewById(R.id.title);
        title.setText(product.getTitle());

        descriptionView = root.findViewById(R.id.desc);
        descriptionView.setText(product.getDescription());

        actionButton1 = root.findViewById(R.id.action_button1);
        // The first button needs both a label and an intent; without either it is removed from the
        // layout.
        if (StringUtil.isNullOrEmpty(product.getActionButtonText())
                || StringUtil.isNullOrEmpty(product.getActionButtonIntent())) {
            actionButton1.setVisibility(View.GONE);
        } else {
            actionButton1.setText(product.getActionButtonText());

            actionButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AnalyticsTracker(getActivity().getApplicationContext()).getTracker()
                            .send(new Hit()
                                    .setType("event")
                                    .setCategory("product")
                                    .setAction("click")
                                    .put("target", "action_button1")
                                    .setLabel(product.getName()));

                    NotificationLogger.logAction(SessionProvider.get(getContext()),
                            NotificationTargetConfig.TargetSegments.product.toString(),
                            product.getName(),
                            NotificationTargetConfig.TargetActions.clicked.toString());

                    // The click is tracked and logged first, then the product's intent string is
                    // launched.
                    PromoPrefsStore.launchUri(getContext(), product.getActionButtonIntent());
                }
            });
        }

        actionButton2 = root.findViewById(R.id.action_button2);
        // The second button stays visible only with a label and a more-view type that wires it up;
        // any other type hides it.
        if (StringUtil.isNullOrEmpty(product.getMoreButtonText())) {
            actionButton2.setVisibility(View.GONE);
        } else {
            actionButton2.setText(product.getMoreButtonText());

            switch (product.getMoreViewType()) {
                case QRCode:
                    setupMoreView(root, actionButton2);
                    break;
                case Intent:
                    // Removes any compound drawables the layout set, since the Intent type has no
                    // open or close arrow.
                    actionButton2.setCompoundDrawables(null, null, null, null);
                    // For the Intent type, a missing more-view config hides the button.
                    final String intentUri = product.getMoreViewConfig() != null ? product.getMoreViewConfig().get("intent") : null;
                    if (!StringUtil.isNullOrEmpty(intentUri)) {
                        actionButton2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                new AnalyticsTracker(getActivity().getApplicationContext()).getTracker()
                                        .send(new Hit()
                                                .setType("event")
                                                .setCategory("product")
                                                .setAction("click")
                                                .put("target", "action_button2")
                                                .setLabel(product.getName()));

                                PromoPrefsStore.launchUri(getContext(), intentUri);
                            }
                        });
                    } else {
                        actionButton2.setVisibility(View.GONE);
                    }

                    break;
                default:
                    actionButton2.setVisibility(View.GONE);
                    break;
            }
        }

        // Widths are equalised only when both buttons are visible; each listener passes its own
        // button first, so whichever lays out triggers the shared width check.
        if (actionButton1.getVisibility() == View.VISIBLE &&
                actionButton2.getVisibility() == View.VISIBLE) {
            actionButton1.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adjustButtonWidths(actionButton1, actionButton2);
                        }
                    });

            actionButton2.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adjustButtonWidths(actionButton2, actionButton1);
                        }
                    });
        }

        // The progress frame is hidden and the background set only when the bitmap arrives;
        // Glide.with(this) ties the request to this fragment.
        Glide.with(this).asBitmap().load(product.getDetailMediaUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                progressLayout.setVisibility(View.GONE);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resource);
                mainLayout.setBackground(bitmapDrawable);
            }
        });

        //hide gradient if necessary
        if (product.getConfig() != null) {
            // Only the value "false", in any letter case, hides the gradient; other values leave
            // it shown.
            if (product.getConfig().containsKey("gradient_shown")) {
                String isShown = product.getConfig().get("gradient_shown");
                if (isShown.equalsIgnoreCase("false")) {
                    gradient.setVisibility(View.INVISIBLE);
                }
            }
        }
        // For the text_right layout the gradient is mirrored horizontally and the text block is
        // moved to the parent's end with a 42 dp end margin; setMargins also zeroes the left and
        // bottom margins.
        if (product.getLayout() == Product.DisplayLayout.text_right) {
            gradient.setScaleX(-1);

            ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) showcase_layout.getLayoutParams();
            buttonParams.setMargins(0, buttonParams.topMargin, (int) DensityUtils.dpToPx(42, getContext()), 0);
            showcase_layout.setLayoutParams(buttonParams);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showcase_layout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            showcase_layout.setLayoutParams(params);
        }

        // Runs after the layout and button setup, so the price views it looks up and fills already
        // exist.
        loadPrices(root);

        // Registered after both buttons have their final visibility, which the listener uses to
        // pick the lowest button.
        fitDescriptionHeight();

        // Back closes the QR code view first, then the screen
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The back handler is registered on the activity for as long as this fragment's
                // view lifecycle is active. With the QR view open, back toggles it closed through the
                // same click path, including the analytics events.
                if (moreViewOpen) {
                    getActivity().finish();
                } else {
                    actionButton2.performClick();
                }
            }
        });

        // A viewed action is logged each time the view is created, including when it is recreated.
        NotificationLogger.logAction(SessionProvider.get(getContext()),
                NotificationTargetConfig.TargetSegments.product.toString(),
                product.getName(),
                NotificationTargetConfig.TargetActions.viewed.toString());

        return root;

    }
}
