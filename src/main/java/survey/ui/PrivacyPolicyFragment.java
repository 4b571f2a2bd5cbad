package survey.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import loader.HtmlLoadTask;
import app.core.BulletTextFormatter;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;

import d.m0_2;
import d.o0_2;

/**
 * Shows policy text loaded from policyUrl, with one accept button that sends the next broadcast.
 */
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
    public void M0(@o0_2 Bundle savedInstanceState) {
        super.M0(savedInstanceState);
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();
        if(agreeButton!=null){
            // Moving right from the left arrow lands on the accept button.
            setLeftArrowNextFocusRight(agreeButton.getId());
        }
    }

    @Override
    public void r1(@m0_2 View view, @o0_2 Bundle savedInstanceState) {
        super.r1(view, savedInstanceState);
        getQuestionView().setText(k0(R.string.privacyPolicyTitle));
        agreeButton=view.findViewById(R.id.agreeButton);
        agreeButton.setText(k0(R.string.accept));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNextBroadcast();
            }
        });
        privacyText=view.findViewById(R.id.privacytext);

        // The text fills in asynchronously. When the load returns null, the text view keeps
        // whatever it already shows.
        HtmlLoadTask privacyPolicy=new HtmlLoadTask(policyUrl, G(), new HtmlLoadTask.HtmlLoadCallback() {
            @Override
            public void onLoadFinished(String contents, String tag) {
                if(contents!=null) {
                    privacyText.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(contents,0)));
                }
            }
        });
        privacyPolicy.execute("");

        setDefaultFocusView(agreeButton);
    }
}
