/*
 * Adds focus-driven title coloring and extra top spacing for the third row of the guided actions
 * list on top of GuidedRegistrationFragment, and passes clicked action ids on as ints to
 * onActionSelected. onCreateView lets the superclass build the view, then setupRecyclerView
 * attaches a scroll listener and an item decoration to the actions list. On every scroll, the
 * listener reloads the two colors from resources into the fields and installs a focus listener on
 * the row at adapter position 2, and that focus listener reads those fields.
 */
package app.onboarding;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.GuidedAction;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DensityUtils;
import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.R;

import androidx.annotation.NonNull;

public class SelectableGuidedFragment extends GuidedRegistrationFragment {
    public static String TAG = SelectableGuidedFragment.class.getSimpleName();
    /**
     * Both color fields stay 0 until the scroll listener first finds row 2 bound.
     */
    public int unfocusedTextColor;
    public int selectedTextColor;

    public static BaseGuidedStepFragment newInstance() {
        return new SelectableGuidedFragment();
    }

    @Override  
    public void onGuidedActionClicked(GuidedAction action) {      
      // The value is narrowed to int before it is passed to onActionSelected.
      int cardId = (int) action.getId(); 
      onActionSelected(cardId);                    
    }  

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        setupRecyclerView(root);
        return root;
    }

    public final void setupRecyclerView(View root) {
        VerticalGridView actionsList = root.findViewById(R.id.guidedactions_list);

        actionsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView parent, int dx, int dy) {
                super.onScrolled(parent, dx, dy);

                // Runs on every scroll callback, so row 2's focus listener is replaced each time
                // with one using freshly loaded colors.
                if (actionsList.getAdapter() != null && parent != null) {
                    int index = 2;
                    // This is null until adapter position 2 is bound to a view, so nothing is
                    // recolored before the third row exists.
                    RecyclerView.ViewHolder child = parent.findViewHolderForAdapterPosition(index);
                    if (child != null) {
                        View view = child.itemView;
                        TextView titleView = (TextView) view.findViewById(R.id.guidedactions_item_title);

                        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getContext());
                        // The unfocused color is the same in both branches; only the focused color
                        // depends on whether a known package is recorded.
                        if (prefs.hasKnownPackage()) {
                            unfocusedTextColor = getResources().getColor(R.color.unfocus_text, null);
                            selectedTextColor = getResources().getColor(R.color.selected_title_card_text, null);
                        }
                        else {
                            unfocusedTextColor = getResources().getColor(R.color.unfocus_text, null);
                            selectedTextColor = getResources().getColor(R.color.guidedActionTextColor, null);
                        }

                        // Listen to focus change so color updates when user presses Up/Down
                        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                titleView.setTextColor(hasFocus ? selectedTextColor : unfocusedTextColor);
                            }
                        });

                        // Set initial color
                        titleView.setTextColor(view.hasFocus() ? selectedTextColor : unfocusedTextColor);
                    }
                }
            }
        });

        // Extra top spacing above the third action
        actionsList.addItemDecoration(new TopSpacingDecoration());
    }

    /**
     * Inner, not static, because it needs the fragment's getContext() to convert dp to pixels.
     */
    public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view,
                      RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only adapter position 2 gets 150 dp of top offset; every other row keeps the offsets
            // that super sets.
            if (parent.getChildAdapterPosition(view) == 2) {
                outRect.set(outRect.left, (int) DensityUtils.dpToPx(150F, getContext()), outRect.right, outRect.bottom);
            }
        }
    }


}
