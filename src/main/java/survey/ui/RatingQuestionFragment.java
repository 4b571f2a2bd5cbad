/*
 * Shows a star-rating question inflated from a layout and stores the whole-star count as the
 * single-choice answer index. A click saves the bar's current rating; when a spoken-feedback
 * accessibility service was found, it first steps the rating up by one and wraps past the maximum
 * to zero. The accessibilityEnabled flag is set only in requestInitialFocus, so clicks before that
 * use the normal path.
 */
package survey.ui;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.RatingBar;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.Nullable;

import java.util.List;

public class RatingQuestionFragment extends SurveyQuestionFragment {

    public static final String TAG = RatingQuestionFragment.class.getSimpleName();

    public RatingBar ratingBar;
    /**
     * Re-evaluated on each requestInitialFocus and false until the first call.
     */
    public boolean accessibilityEnabled = false;

    public RatingQuestionFragment(SurveyParams surveyParams) {
        super(surveyParams, LayoutStyle.VERTICAL);
    }

    /**
     * Create the ratings
     */
    public final void buildView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.survey_star_fragment, null);

        ratingBar = (RatingBar)view.findViewById(R.id.starRating);
        // The layout id is replaced by a generated one, which updateFocus uses as the target of
        // both arrow focus links.
        ratingBar.setId(View.generateViewId());
        ratingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast drops any fractional part, so a half star counts as the lower whole
                // number.
                int selection = (int) ratingBar.getRating();

                if (accessibilityEnabled) {
                    // single-button operation: cycle the rating, wrapping to 0 past the maximum
                    selection++;
                    // With 5 stars, a rating of 5 becomes 6 and wraps to 0, so repeated clicks
                    // cycle through 1 to 5 and then 0.
                    if (selection > ratingBar.getNumStars()) {
                        selection = 0;
                    }

                    ratingBar.setRating(selection);
                    // Read back so the saved value is what the bar actually holds after setRating.
                    selection = (int) ratingBar.getRating();
                }

                currentResult = buildSingleChoiceResult(selection);
                saveResult(getPosition(), currentResult);

                // In accessibility mode focus stays on the bar so further clicks keep cycling the
                // rating.
                if (!accessibilityEnabled) {
                    enableRightArrow();
                    focusRightArrow();
                }
            }
        });

        // Restores the first saved index as the star count; the element null check covers a list
        // that contains a null entry.
        if (selectedIds != null && selectedIds.size() > 0 && selectedIds.get(0) != null) {
            int result = selectedIds.get(0);

            ratingBar.setRating(result);
            updateFocus();
        }

        getAnswerContainer().addView(view);
    }

    public final boolean checkAccessibilityEnabled(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null || !am.isEnabled()) {
            return false;
        }

        // Returns true only when at least one enabled service gives spoken feedback; an empty list
        // breaks out of the labelled block to the false return.
        presumeScreenReader:
        {

            List<AccessibilityServiceInfo> list = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);

            if (list.isEmpty()) {
                break presumeScreenReader;
            }

            return true;
        }

        return false;
    }

    public final void updateFocus() {
        // The right arrow is enabled unconditionally, so the user can move on without touching the
        // bar.
        enableRightArrow();
        if (isFocused()) {
            setLeftArrowNextFocusRight(ratingBar.getId());
            setRightArrowNextFocusLeft(ratingBar.getId());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        buildView();
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();

        if (ratingBar != null) {
            ratingBar.requestFocus();
            updateFocus();
        }
        // Checked each time the page receives initial focus, so a screen reader turned on during
        // the survey is picked up on the next visit.
        accessibilityEnabled = checkAccessibilityEnabled(getContext());

    }
}
