/*
 * Shows a single legal document in a full-screen dialog, with its title and URL carried in the
 * fragment arguments. onCreateView inflates the layout and keeps its two text views.
 * onActivityCreated, which runs after onCreateView, reads the arguments, sets the title and starts
 * loading the URL. The callback parses the loaded text as HTML and passes it through
 * BulletTextFormatter before showing it. When the URL or the loaded text is null, the body keeps
 * whatever the layout defines.
 */
package app.onboarding;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import app.core.BulletTextFormatter;

import com.draratro.dtv.promos.R;

import tasks.HtmlLoadTask;

import androidx.annotation.Nullable;

public class PrivacyPolicyBoxFragment extends DialogFragment {

    public static final String TAG = PrivacyPolicyBoxFragment.class.getSimpleName();
    public TextView policyText;
    public static final String DOC_TITLE_KEY = "doc_title";
    public static final String TEXT_URL_KEY = "text_url_key";
    public TextView titleText;


    /**
     * Title and URL are stored in the arguments under DOC_TITLE_KEY and TEXT_URL_KEY, and onActivityCreated reads
     * them back with the same keys. Either one may be null.
     */
    public static PrivacyPolicyBoxFragment newInstance(String title, String textUrl) {
        PrivacyPolicyBoxFragment fragment = new PrivacyPolicyBoxFragment();
        Bundle args = new Bundle();
        args.putString(DOC_TITLE_KEY, title);
        args.putString(TEXT_URL_KEY, textUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the arguments exist, as newInstance sets them; a fragment created any other way
        // has none.
        String title = args.getString(DOC_TITLE_KEY);
        String textUrl = args.getString(TEXT_URL_KEY);
        // A null title leaves the title view empty.
        titleText.setText(title);
        if (textUrl != null) {
            HtmlLoadTask loadTask = new HtmlLoadTask(textUrl, getActivity(), new HtmlLoadTask.HtmlLoadCallback() {
                @Override
                public void onLoaded(String text, String url) {
                    if (text != null) {

                        // Flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY; the parsed Spanned is then
                        // passed to BulletTextFormatter before it reaches the view.
                        CharSequence formattedText = BulletTextFormatter.replaceBulletsWithText(HtmlCompat.fromHtml(text, 0));
                        policyText.setText(formattedText);
                    }
                }
            });
            loadTask.execute("");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same dialog style as PrivacyNoticeFragment.
        setStyle(0, R.style.dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy_box_fragment, container, false);

        titleText = (TextView) view.findViewById(R.id.title_text);
        policyText = (TextView) view.findViewById(R.id.privacy_policy_text);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Unlike PrivacyNoticeFragment, no window background is set here, so the theme's
                // background stays.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
