/*
 * A question page that only selects the vertical layout style and otherwise keeps the base
 * fragment's behaviour unchanged.
 */
package survey.ui;

import com.draratro.dtv.promos.model.SurveyParams;

public class SurveyVerticalFragment extends SurveyQuestionFragment {

    public static final String TAG = SurveyVerticalFragment.class.getSimpleName();

    public SurveyVerticalFragment(SurveyParams survey) {
        super(survey, LayoutStyle.VERTICAL);
    }
}
