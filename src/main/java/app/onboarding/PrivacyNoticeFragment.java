/*
 * Shows a full-screen onboarding dialog with a privacy notice at the top and a button for each
 * further legal document below it. onCreateView sets the title and body from the legal item of
 * type "privacyNotice", loading its body from the item's URL through HtmlLoadTask. When there is
 * no such item or its URL is empty, both come from string resources instead. onViewCreated then
 * logs a "displayed" notification for each first-launch legal document and adds a button for every
 * one except the privacy notice; clicking a button logs analytics and opens that document in a
 * PrivacyPolicyBoxFragment. The continue button dismisses the dialog, and onDestroy reports the
 * close to the registered DismissListener.
 */
package app.onboarding;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.core.DensityUtils;
import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.LegalDocs;
import com.draratro.dtv.promos.model.LegalItem;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import tasks.HtmlLoadTask;

import analytics2.Hit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;
import tracking.NotificationLogger;

import util.StringUtil;

import session.SessionProvider;

import java.util.List;

public class PrivacyNoticeFragment extends DialogFragment {

    public static final String TAG = PrivacyNoticeFragment.class.getSimpleName();
    public TextView policyText;
    public Button continueButton;
    /**
     * Set through setListener and used only in onDestroy; while it is null, the close goes
     * unreported.
     */
    public DismissListener listener;
    public LinearLayout buttonLayout;
    public TextView titleText;


    public static PrivacyNoticeFragment newInstance() {
        return new PrivacyNoticeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the dialog_theme resource changes the
        // dialog's look.
        setStyle(0, R.style.dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_notice_fragment, container, false);

        titleText = (TextView) view.findViewById(R.id.title_text);
        policyText = (TextView) view.findViewById(R.id.privacy_policy_text);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        continueButton = (Button) view.findViewById(R.id.continue_button);

        LegalDocs docs = new LegalDocs(getContext());
        // The same type string is skipped in onViewCreated when document buttons are added, so the
        // main notice is not offered a second time as a button.
        LegalItem privacyPolicy = docs.getDocumentType("privacyNotice");

        // An empty documentUrl counts the same as a missing item: the title and body then both
        // come from string resources.
        if (privacyPolicy != null && !StringUtil.isEmpty(privacyPolicy.documentUrl)) {
            titleText.setText(privacyPolicy.title);
            String url = privacyPolicy.documentUrl;
            HtmlLoadTask loadTask = new HtmlLoadTask(url, getActivity(), new HtmlLoadTask.HtmlLoadCallback() {
                @Override
                public void onLoaded(String text, String url) {
                    if (text != null) {
                        // Escaped line breaks in the loaded text become real ones, e.g. "A\\nB"
                        // shows as two lines. Null text falls back to the bundled notice body,
                        // while the title set above stays the item's title.
                        policyText.setText(text.replace("\\n", "\n"));
                    } else {
                        policyText.setText(policyText.getContext().getString(R.string.privacy_notice));
                    }
                }
            });
            loadTask.execute("");

        } else {
            titleText.setText(getString(R.string.privacy_notice_title));
            policyText.setText(getString(R.string.privacy_notice));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Relies on buttonLayout from onCreateView, so it may only be called once the view exists. The
     * name labels the analytics and notification logs, the title is both the button label and the
     * dialog title, and the url is what the dialog loads.
     */
    public final void addDocumentButton(final String name, final String title, final String url) {

        String text = title;
        final Button button = new Button(getContext(), null, R.attr.buttonStyle, R.style.roboto_light_12sp_white_left);
        // Width is fixed at 230dp converted to pixels; height wraps the text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) DensityUtils.dpToPx(230, getContext()),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);
        button.setText(text);

        button.setPadding((int) DensityUtils.dpToPx(10, getContext()),
                (int) DensityUtils.dpToPx(10, getContext()),
                (int) DensityUtils.dpToPx(10, getContext()),
                (int) DensityUtils.dpToPx(10, getContext()));
        button.setAllCaps(false);
        button.setMinHeight(0);
        // The blue background is the default. When hasKnownPackage is true it is replaced by the
        // white one, and text turns black while the button is focused and white otherwise.
        button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bttn_bkgd_blue_none_selector));
        if (PromoPrefsStore.getInstance(getContext()).hasKnownPackage()) {
            button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bttn_bkgd_white_none_selector));
            button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    button.setTextColor(ContextCompat.getColor(hasFocus ? getContext() : getContext(), hasFocus ? R.color.black : R.color.white));
                }
            });
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One click sends an analytics event (category "bonus", action "p_notice", label =
                // document name) and a "viewed" legal notification, then opens the document.
                new AnalyticsTracker(getActivity().getApplicationContext())
                        .getLogger().log(new Hit()
                        .setType("event")
                        .setCategory("bonus")
                        .setAction("p_notice")
                        .setLabel(name));
                NotificationLogger.log(SessionProvider.getSession(getContext()), NotificationTargetConfig.TargetSegments.legal.toString(), name, NotificationTargetConfig.TargetActions.viewed.toString());
                openDocument(PrivacyNoticeFragment.this, title, url);

            }
        });

        buttonLayout.addView(button);

    }

    /**
     * Static entry point that only forwards to the given fragment's showPolicyDialog.
     */
    public static void openDocument(PrivacyNoticeFragment privacyNoticeFragment, String title, String url) {
        privacyNoticeFragment.showPolicyDialog(title, url);
    }


    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public final void showPolicyDialog(String title, String textUrl) {
        PrivacyPolicyBoxFragment newDialog = PrivacyPolicyBoxFragment.newInstance(title, textUrl);
        // Shown through the activity's fragment manager rather than this fragment's child manager,
        // so the document dialog is a sibling of this dialog.
        newDialog.show(getActivity().getSupportFragmentManager(), PrivacyPolicyBoxFragment.TAG);

    }

    public interface DismissListener {
        void onClosed();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();

            if (window != null) {
                // Stretches the dialog to the whole screen over the transparent_background_EE
                // colour.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(R.color.transparent_background_EE);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the continue button the same white-background focus styling as the document
        // buttons.
        if (PromoPrefsStore.getInstance(getContext()).hasKnownPackage()) {
            continueButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bttn_bkgd_white_none_selector));
            continueButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    continueButton.setTextColor(ContextCompat.getColor(hasFocus ? getContext() : getContext(), hasFocus ? R.color.black : R.color.white));
                }
            });
        }
        // Focus goes to continue before the document buttons are added, so it is the first control
        // focused.
        continueButton.requestFocus();
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("event", "bonus",
                        "p_notice",
                        "continue", new AnalyticsTracker(PrivacyNoticeFragment.this
                                .getActivity().getApplicationContext()).getLogger());
                // Only the dialog is dismissed here; the listener is notified from onDestroy.
                getDialog().dismiss();

            }
        });

            LegalDocs docs = new LegalDocs(getContext());
            // A null list adds no buttons and logs nothing.
            List<LegalItem> docList = docs.getDocsForPlacement(LegalItem.AVAILABLE_PLACEMENT.firstLaunch.toString());
            if (docList != null) {
                for (LegalItem doc : docList) {
                    // The "displayed" log runs for every first-launch document, including the
                    // privacy notice that gets no button.
                    NotificationLogger.log(SessionProvider.getSession(getContext()), NotificationTargetConfig.TargetSegments.legal.toString(), doc.getName(), NotificationTargetConfig.TargetActions.displayed.toString());
                    if (!doc.type.equalsIgnoreCase("privacyNotice")) {// skip main document already being displayed
                        addDocumentButton(doc.getName(), doc.title, doc.documentUrl);
                    }
                }
            }


    }
}
