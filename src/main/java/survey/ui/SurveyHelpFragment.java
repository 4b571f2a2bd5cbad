/*
 * A help page with no answer to give. When the activity is created, it inflates a layout with
 * three text views, fills each one from an HTML string resource after bullet replacement, and adds
 * the layout to the answer container. On initial focus the right arrow is enabled and focused so
 * the user can move on straight away.
 */
package survey.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.core.BulletTextFormatter;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.Nullable;

public class SurveyHelpFragment extends SurveyQuestionFragment {

    public static final String TAG = SurveyHelpFragment.class.getSimpleName();

    public SurveyHelpFragment(SurveyParams survey) {
        super(survey, LayoutStyle.NOSCROLL);
    }

    public final void buildHelpView() {
        final View v = getActivity().getLayoutInflater().inflate(R.layout.survey_help_fragment, null);

        TextView arrow = v.findViewById(R.id.survey_help_arrow);
        TextView middle = v.findViewById(R.id.survey_help_middle);
        TextView back = v.findViewById(R.id.survey_help_back);

        // Each string is parsed as legacy-mode HTML and then passed through BulletTextFormatter
        // before it is shown.
        arrow.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(getString(R.string.survey_help_text1), Html.FROM_HTML_MODE_LEGACY)));
        middle.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(getString(R.string.survey_help_text2), Html.FROM_HTML_MODE_LEGACY)));
        back.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(getString(R.string.survey_help_text3), Html.FROM_HTML_MODE_LEGACY)));

        getAnswerContainer().addView(v);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buildHelpView();
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();
        // Nothing is saved on this page, so moving on is always allowed.
        enableRightArrow();
        focusRightArrow();
    }
}
