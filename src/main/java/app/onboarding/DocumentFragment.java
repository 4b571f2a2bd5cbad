/*
 * Shows a titled, scrollable legal text as a guided step. newInstance puts the title and document
 * URL into the fragment arguments, and onCreateView reads them back. It then downloads the HTML
 * with HtmlLoadTask and renders it into the scroll text view when the callback delivers it. A
 * scroll listener enables or disables a down arrow depending on whether the end of the text has
 * been reached. The only action is Close, which logs an event and pops back to the
 * OptinStepFragment on the back stack.
 */
package app.onboarding;

import android.os.Bundle;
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

import com.draratro.dtv.promos.R;

import tasks.HtmlLoadTask;

import app.core.BulletTextFormatter;
import app.core.PromoPrefsStore;

import androidx.annotation.NonNull;

import androidx.core.text.HtmlCompat;

import java.util.List;

import analytics.AnalyticsTracker;
import analytics.AnalyticsLogger;

public class DocumentFragment extends BaseGuidedStepFragment {

    private static final String TAG = DocumentFragment.class.getSimpleName();
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them.
     */
    private static final String URL_KEY = "text_url_key";
    private static final String TITLE_KEY = "doc_title";

    private TextView scrollText;

    private ScrollView scrollView;
    /**
     * Raw HTML from the last successful load; it stays null when no URL was given or the load
     * returned null.
     */
    private String docText;
    private String docTitle;

    /**
     * Passes the values through the arguments Bundle rather than fields, so onCreateView can read
     * them from getArguments().
     */
    public static BaseGuidedStepFragment newInstance(String _docTitle, String _textUrl) {

        DocumentFragment fragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, _docTitle);
        args.putString(URL_KEY, _textUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        // Builds the guidance from docTitle, which onCreateView assigns from the arguments;
        // description and breadcrumb are empty and no icon is used.
        return new GuidanceStylist.Guidance(docTitle, "", "", null);
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Chooses between two scrollbar layouts: the standard one below Android 10 as reported by
        // PromoPrefsStore, the white variant from Android 10 on.
        if (!PromoPrefsStore.isAtLeastAndroid10()) {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.scrollbar_guidedstep_fragment;
                }
            };
        } else {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.scrollbar_guidedstep_fragment_white;
                }
            };
        }
    }


    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        String methodType;

        // The analytics category is "ISW" inside the initial setup flow and "reg" otherwise.
        if (isInitialSetup) {
            methodType = "ISW";
        } else {
            methodType = "reg";
        }

        AnalyticsTracker tracker = new AnalyticsTracker(getActivity().getApplicationContext());

        // Action ids are longs, so the id is cast to int to compare it with R.id.close.
        int actionId = (int) action.getId();
        if (actionId == R.id.close) {
            AnalyticsLogger.logEvent("event", methodType, "policy", "close", tracker.getTracker());
            // A flags value of 0 pops the steps above OptinStepFragment but keeps
            // OptinStepFragment itself on screen.
            GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getActivity().getSupportFragmentManager())
                    .popBackStackToGuidedStepSupportFragment(OptinStepFragment.class, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // super.onCreateView inflates the stylist layout chosen above, so the lookups below find
        // views in that layout.
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);

        view.findViewById(R.id.logo_view).setVisibility(View.INVISIBLE);
        TextView docTitleView = view.findViewById(R.id.guidance_title);
        scrollView = view.findViewById(R.id.guidance_description_scroll_view);
        scrollText = view.findViewById(R.id.guidance_scroll_text);

        Bundle args = getArguments();
        docTitle = args.getString(TITLE_KEY);
        String url = args.getString(URL_KEY);

        // The title view is set directly from the argument, so it shows the title whether or not
        // onCreateGuidance ran before docTitle was assigned.
        docTitleView.setText(docTitle);

        // With no URL nothing is loaded and the scroll text stays empty.
        if (url != null) {
            HtmlLoadTask task = new HtmlLoadTask(url, getActivity(), new HtmlLoadTask.HtmlLoadCallback() {

                @Override
                public void onLoaded(String result, String finalUrl) {
                    // A null result means the load failed; the text view then keeps whatever it
                    // already shows.
                    if (result != null) {
                        docText = result;

                        // The HTML is parsed with flag 0 (legacy mode), and BulletTextFormatter
                        // then rewrites the bullets in the resulting text before it is shown.
                        scrollText.setText(BulletTextFormatter.replaceBulletsWithText(HtmlCompat.fromHtml(docText, 0)));
                    }
                }
            });
            // The load runs asynchronously, so this method returns the view before the text
            // arrives through onLoaded.
            task.execute("");
        }

        final ImageView arrowImage = view.findViewById(R.id.arrow_image);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Scroll changes while the scroll view is unfocused leave the arrow state
                // untouched.
                if (!scrollView.hasFocus()) {
                    return;
                }
                // the arrow is disabled once the end of the text is reached
                if ((scrollView.getScrollY() >= (scrollText.getMeasuredHeight() - scrollView.getMeasuredHeight()))) {
                    // Example: with the text measured at 2000 px and the scroll view at 500 px,
                    // any scrollY of 1500 or more disables the arrow. Text shorter than the view
                    // gives a negative threshold, so every scroll disables it.
                    arrowImage.setEnabled(false);
                } else {
                    // Scrolling back above the threshold re-enables the arrow.
                    arrowImage.setEnabled(true);
                }
            }

        });

        // Posting defers the focus request until after the current message, when the new view
        // hierarchy is attached.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                setInitialFocus(scrollView);
            }
        });
        return view;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // The single Close action; its id is the one onGuidedActionClicked checks.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.close)
                .id(R.id.close)
                .build());
    }

}
