/*
 * A vertical question page with no input to collect: on initial focus the right arrow is enabled
 * and focused so the user can continue at once.
 */
package survey.ui;

import com.draratro.dtv.promos.model.SurveyParams;

public class SurveyScrollFragment extends SurveyQuestionFragment {

    public static final String TAG = SurveyScrollFragment.class.getSimpleName();

    public SurveyScrollFragment(SurveyParams survey) {
        super(survey, LayoutStyle.VERTICAL);
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();
        enableRightArrow();
        focusRightArrow();
    }
}
