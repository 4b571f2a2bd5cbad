package app.onboarding;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.i0_2;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DensityUtils;
import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.R;

import d.m0_2;

/**
 * Registration step in which the third action gets extra top spacing and its own focus colours.
 */
public class SelectableGuidedFragment extends GuidedRegistrationFragment {
    public static String TAG7 = SelectableGuidedFragment.class.getSimpleName();
    public int unfocusedTextColor;
    public int selectedTextColor;

    public static BaseGuidedStepFragment newInstance() {
        return new SelectableGuidedFragment();
    }

    @Override  
    public void G3(i0_2 action) {      
      // The value is narrowed to int before it is passed to selectCard.
      int cardId = (int) action.c(); 
      selectCard(cardId);                    
    }  

    @Override
    public View W0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.W0(inflater, container, savedInstanceState);
        setupRecyclerView(root);
        return root;
    }

    public final void setupRecyclerView(View root) {
        VerticalGridView actionsList = root.findViewById(R.id.guidedactions_list);

        // Runs on every scroll. Each run reapplies the colours to whatever child index 2 yields,
        // and replaces that view's focus listener.
        actionsList.r(new RecyclerView.t_2() {
            @Override
            public void b(@m0_2 RecyclerView parent, int dx, int dy) {
                super.b(parent, dx, dy);

                if (actionsList.getAdapter() != null && parent != null) {
                    // Must match the position checked in TopSpacingDecoration, so both treat the
                    // same action.
                    int index = 2;
                    RecyclerView.e0 child = parent.h0(index);
                    if (child != null) {
                        View view = child.a;
                        TextView titleView = (TextView) view.findViewById(R.id.guidedactions_item_title);

                        PromoPrefsStore prefs = PromoPrefsStore.getInstance(G());
                        // Only the focused colour depends on the known-package check. The
                        // unfocused colour is the same in both cases.
                        if (prefs.hasKnownPackage()) {
                            unfocusedTextColor = d0().getColor(R.color.unfocus_text, null);
                            selectedTextColor = d0().getColor(R.color.selected_title_card_text, null);
                        }
                        else {
                            unfocusedTextColor = d0().getColor(R.color.unfocus_text, null);
                            selectedTextColor = d0().getColor(R.color.guidedActionTextColor, null);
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
        actionsList.n(new TopSpacingDecoration());
    }

    /**
     * Inner, not static, because it needs the fragment's G() to convert dp to pixels.
     */
    public class TopSpacingDecoration extends RecyclerView.o_2 {
        @Override
        public void g(Rect outRect, View view,
                      RecyclerView parent, RecyclerView.b0_2 state) {
            super.g(outRect, view, parent, state);
            if (parent.p0(view) == 2) {
                // Only the top offset changes, and the other sides keep the superclass values. For
                // example, 150 dp at density 2 gives 300 px.
                outRect.set(outRect.left, (int) DensityUtils.dpToPx(150F, G()), outRect.right, outRect.bottom);
            }
        }
    }


}
