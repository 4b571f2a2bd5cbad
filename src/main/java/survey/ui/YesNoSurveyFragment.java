/*
 * Two-answer question page that replaces the survey's answers with "No" and "Yes" before its
 * superclass sets the page up.
 */
package survey.ui;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class YesNoSurveyFragment extends ChoiceQuestionFragment {
    public RadioGroup radioGroup;
    public static final String TAG = YesNoSurveyFragment.class.getSimpleName();

    public YesNoSurveyFragment(SurveyParams params) {
        super(params);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // "No" is index 0 and "Yes" is index 1. These lists are set before super.onActivityCreated
        // so any work there that reads the survey's answers sees them.
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.no));
        options.add(getString(R.string.yes));
        getSurvey().setAnswersPrimary(options);
        getSurvey().setAnswersSecondary(new ArrayList<String>());
        super.onActivityCreated(savedInstanceState);
    }
}
