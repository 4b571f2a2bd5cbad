/*
 * Shows the registration step as one centered row of two cards, one to pick an existing account
 * and one to type an email address, plus an optional skip button. onCreateView builds the view
 * from the layout given by the custom guidance stylist. setupViews then fills the title and
 * description and either hides the skip button or styles it, and last attaches a child rows
 * fragment into the selection container. Card clicks and the skip button both go to
 * onActionSelected with an action id, so the inherited registration logic decides where each
 * choice leads.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.ChooseEmailCard;

import app.core.PromoPrefsStore;

import ui.cards.CenteredRowPresenter;
import ui.cards.ChooseEmailPresenter;

public class ChooseEmailFragment extends RegistrationFragment  {


    /**
     * Child fragment that hosts the card row; setupRows creates a new one each time the view is
     * built.
     */
    public RowsSupportFragment rowsFragment;

    public static String TAG = ChooseEmailFragment.class.getSimpleName();
    public FrameLayout selectionContainer;


    /**
     * Returns the base step type so the factory can treat every registration variant alike.
     */
    public static BaseGuidedStepFragment newInstance() {
        return new ChooseEmailFragment();
    }


    /**
     * Colors for the skip button's two focus states; setupSkipButton fills them before the focus
     * listener first reads them.
     */
    public int selectedTextColor, transparentColor, unfocusedTextColor, focusedBackgroundColor;

    public Button skipButton;


    /**
     * Swaps the default guidance layout for one that holds the title, desc, selection_view and
     * skip views that setupViews looks up.
     */
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.choose_email_card_fragment;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private void setupSkipButton() {

        // Two palettes, chosen by whether the stored prefs report a known package; only the
        // focused text and background colors differ between them.
        if(PromoPrefsStore.getInstance(getContext()).hasKnownPackage()) {
            unfocusedTextColor = getResources().getColor(R.color.unfocus_text,null);
            selectedTextColor = getResources().getColor(R.color.selected_title_card_text,null);
            transparentColor = getResources().getColor(R.color.full_transparent_color,null);
            focusedBackgroundColor = getResources().getColor(R.color.selected_card_background,null);
        } else {
            unfocusedTextColor = getResources().getColor(R.color.unfocus_text,null);
            selectedTextColor = getResources().getColor(R.color.guidedActionTextColor,null);
            transparentColor = getResources().getColor(R.color.full_transparent_color,null);
            focusedBackgroundColor = getResources().getColor(R.color.guidedActionSetupBgFocusedColor,null);

        }

        // Repaints only when focus changes, so the button keeps its layout styling until focus
        // first moves onto or off it.
        skipButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    skipButton.setTextColor(selectedTextColor);
                    skipButton.setBackgroundColor(focusedBackgroundColor);
                } else {
                    skipButton.setTextColor(unfocusedTextColor);

                    skipButton.setBackgroundColor(transparentColor);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The skip goes through the same action handling as the cards, with the skip view
                // id as the action id.
                onActionSelected(R.id.skip);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view from the layout returned by onCreateGuidanceStylist, so
        // that layout must contain every id used in setupViews.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setupViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // skipButton was assigned in setupViews during onCreateView, which runs before onStart.
        skipButton.setFocusable(true);
    }

    private void setupRows() {
        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(
                new CenteredRowPresenter(3, false));

        rowsFragment = new RowsSupportFragment();
        // replace rather than add, so a rebuilt view swaps out any earlier rows fragment in the
        // same container instead of stacking a second one.
        getChildFragmentManager().beginTransaction().replace(selectionContainer.getId(), rowsFragment).commit();

        ChooseEmailPresenter presenter = new ChooseEmailPresenter(getContext());


        ArrayObjectAdapter mGridRowAdapter = new ArrayObjectAdapter(presenter);

        // Each card carries the action id that a click hands to onActionSelected: this card gives
        // useExistingEmail and the next gives enterEmail.
        ChooseEmailCard mapCard = new ChooseEmailCard();
        mapCard.Title = getString(R.string.use_google_account);
        mapCard.Action = getString(R.string.register_email);
        mapCard.ActionId = R.id.useExistingEmail;
        mapCard.Image  = ContextCompat.getDrawable(getContext(),R.drawable.icon_mail);
        mGridRowAdapter.add(mapCard);

        ChooseEmailCard listCard2 = new ChooseEmailCard();
        listCard2.Title = getString(R.string.enter_email_address);
        listCard2.Action = getString(R.string.register_email);
        listCard2.ActionId = R.id.enterEmail;
        listCard2.Image  = ContextCompat.getDrawable(getContext(),R.drawable.icon_person);

        mGridRowAdapter.add(listCard2);

        // The row needs a HeaderItem but shows no header text.
        mRowsAdapter.add(new ListRow(new HeaderItem(""), mGridRowAdapter));

        rowsFragment.setAdapter(mRowsAdapter);

        rowsFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {

            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // The cast holds because the row adapter holds only the ChooseEmailCard items
                // added above.
                ChooseEmailCard card = (ChooseEmailCard)item;

                onActionSelected(card.ActionId);
            }

        });

    }

    private void setupViews(View v) {

        // Fills the heading from the inherited title and description fields.
        hideActionFragment(v);
        ((TextView) v.findViewById(R.id.title)).setText(title);
        ((TextView) v.findViewById(R.id.desc)).setText(description);


        this.selectionContainer = (FrameLayout) v.findViewById(R.id.selection_view);
        this.skipButton = (Button) v.findViewById(R.id.skip);
        // A stored registration date means the device is already registered, so the skip button is
        // removed and its colors and listeners are never set up.
        if(PromoPrefsStore.getInstance(getContext()).getDeviceRegDate() != null) {
            this.skipButton.setVisibility(View.GONE);
        } else {
            setupSkipButton();
        }
        // Must follow the assignment of selectionContainer, whose id the child fragment
        // transaction uses.
        setupRows();

    }

}
