/*
 * Shows the privacy policy as a Leanback guided step with one Close action. The guidance title
 * joins the app name and the policy title; the guidance description is left empty. The policy body
 * instead goes into a separate scrolling text view taken from the stylist's layout, with its text
 * read from PromoPrefsStore, parsed as HTML and bullet-formatted. A scroll listener enables an
 * arrow image until the text has been scrolled to its end. Close logs an analytics event under
 * "ISW" or "reg", depending on the inherited isInitialSetup flag, and pops back to
 * OptinStepFragment.
 */
package app.onboarding;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;
import app.core.BulletTextFormatter;
import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.R;

import androidx.annotation.NonNull;

import java.util.List;

public class PrivacyPolicyGuidanceFragment extends BaseGuidedStepFragment {
    public ScrollView scrollView;
    public TextView textView;

    public static final String TAG_NAME = PrivacyPolicyGuidanceFragment.class.getSimpleName();
    public static String getTagName() {
        return TAG_NAME;
    }
    public static BaseGuidedStepFragment newInstance() {
        return new PrivacyPolicyGuidanceFragment();
    }


    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle icicle) {
                String text = "";

        // The replacements run on an empty string, so the description is empty and the policy text
        // shown comes only from onCreateView.
        String descriptionImproved = text.replace("\\n", "\n").replace("&amp;", "&");
        // The title is two lines, the app name then the policy title.
        String title = getString(R.string.app_name)+"\n" +getString(R.string.privacyPolicyTitle) ;
        String breadcrumb = "";
        return new GuidanceStylist.Guidance(title, descriptionImproved, breadcrumb, null);
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Picks the plain layout below Android 10 and the white variant from 10 onward. Each
        // layout must contain the scroll view, scroll text, title and arrow ids that onCreateView
        // looks up.
        if(!PromoPrefsStore.isAtLeastAndroid10()) {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.scrollbar_guidedstep_fragment;
                }
            };
        }else {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.scrollbar_guidedstep_fragment_white;
                }
            };
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction stepAction) {
        // The category separates initial setup ("ISW") from registration ("reg") in analytics.
        String eventCategory =  isInitialSetup ? "ISW" : "reg";
        AnalyticsTracker tracker = new AnalyticsTracker(getActivity().getApplicationContext());
        // Action ids are longs, so the id is cast to compare with the int resource id.
        if ((int) stepAction.getId() == R.id.closePrivacyPolicy) {

            AnalyticsLogger.log("event", eventCategory,
                    "policy", "close", tracker.getLogger());

            // With flags 0, the entries above OptinStepFragment are popped and it is left showing.
            GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getActivity().getSupportFragmentManager()).popBackStackToGuidedStepSupportFragment(OptinStepFragment.class, 0);


        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);

        scrollView =  (ScrollView) view.findViewById(R.id.guidance_description_scroll_view);
        textView = (TextView) view.findViewById(R.id.guidance_scroll_text);
        // The text shown is getPpText from PromoPrefsStore, parsed in legacy HTML mode, with
        // bullets replaced through BulletTextFormatter.
        textView.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(PromoPrefsStore.getInstance(getActivity()).getPpText(), Html.FROM_HTML_MODE_LEGACY)));

        TextView titleContainer = (TextView)view.findViewById(R.id.guidance_title_container);

        ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Scroll changes while the scroll view lacks focus leave the arrow as it is.
                if(!scrollView.hasFocus()){
                    return;
                }

                // the arrow is disabled once the text is scrolled to its end
                if (scrollView.getScrollY() >=  textView.getMeasuredHeight() - scrollView.getMeasuredHeight()) {
                    // E.g. with text 1500px tall in a 600px scroll view, a scrollY of 900 or more
                    // disables the arrow, and 899 keeps it enabled.
                    arrowImage.setEnabled(false);
                } else {
                    arrowImage.setEnabled(true);
                }
            }
        });
        // Posting defers the inherited resizeScrollView until the view is attached and laid out,
        // once sizes are measured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                resizeScrollView(scrollView);
            }
        });

        return view;

    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction.Builder builder = new GuidedAction.Builder(getActivity());
        // The action id is taken from the resource. onGuidedActionClicked only acts when the id equals
        // R.id.closePrivacyPolicy, so the two must stay in step.
        actions.add(builder.title(R.string.close).id(R.id.closePrivacyPolicy).build());
    }


}
