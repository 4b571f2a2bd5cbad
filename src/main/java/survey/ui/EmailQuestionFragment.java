/*
 * A text question whose input counts as valid only when it is a plausible email address.
 */
package survey.ui;

import android.text.TextUtils;
import android.util.Patterns;

import com.draratro.dtv.promos.model.SurveyParams;

public class EmailQuestionFragment extends TextQuestionFragment {

    public static final String TAG = EmailQuestionFragment.class.getSimpleName();

    public EmailQuestionFragment(SurveyParams survey) {
        super(survey);
    }

    @Override
    public boolean isValidInput(CharSequence text) {
        return isValidEmail(text);
    }

    public boolean isValidEmail (CharSequence target) {
        // The emptiness check runs first, so null or empty text is rejected before the email
        // pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
