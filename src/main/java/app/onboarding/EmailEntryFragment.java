package app.onboarding;

import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;

import com.draratro.dtv.promos.R;

import androidx.annotation.NonNull;

/**
 * Guidance-only step with a title and no actions, using a stylist whose onProvideLayoutId() returns
 * R.layout.email_entry_fragment.
 */
public class EmailEntryFragment extends BaseGuidedStepFragment {

    public static final String TAG = EmailEntryFragment.class.getSimpleName();

    /**
     * Gets a new instance of the EmailEntryFragment
     */
    public static BaseGuidedStepFragment newInstance() {
        return new EmailEntryFragment();
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
        return new GuidanceStylist.Guidance(
                getString(R.string.enter_email_title),
                null,
                null,
                null);
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.email_entry_fragment;
            }
        };
    }
}
