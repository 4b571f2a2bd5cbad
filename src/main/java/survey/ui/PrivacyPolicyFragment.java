/*
 * Shows the privacy policy as a survey step: a fixed title, policy text loaded in the background
 * from policyUrl and shown as formatted HTML, and an accept button that moves on by sending the
 * next-step broadcast.
 */
package survey.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tasks.HtmlLoadTask;
import app.core.BulletTextFormatter;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PrivacyPolicyFragment extends SurveyQuestionFragment {
    public static final String TAG =PrivacyPolicyFragment.class.getSimpleName();
    public TextView privacyText;
    public Button agreeButton;
    public String policyUrl;

    public PrivacyPolicyFragment(SurveyParams params,String policyUrl) {
        super(params,LayoutStyle.SUBMITTC);
        this.policyUrl=policyUrl;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();
        if(agreeButton!=null){
            setLeftArrowNextFocusRight(agreeButton.getId());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getQuestionView().setText(getString(R.string.privacyPolicyTitle));
        agreeButton=view.findViewById(R.id.agreeButton);
        agreeButton.setText(getString(R.string.accept));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNextBroadcast();
            }
        });
        privacyText=view.findViewById(R.id.privacytext);

        // Null contents leave the text view unchanged; other contents are parsed as HTML and have
        // bullets rewritten like other survey text.
        HtmlLoadTask privacyPolicy=new HtmlLoadTask(policyUrl, getContext(), new HtmlLoadTask.HtmlLoadCallback() {
            @Override
            public void onLoaded(String contents, String tag) {
                if(contents!=null) {
                    privacyText.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(contents,0)));
                }
            }
        });
        privacyPolicy.execute("");

        // Marks the accept button as the view the base class focuses by default.
        setDefaultFocusView(agreeButton);
    }
}
