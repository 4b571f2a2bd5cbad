/*
 * Draws a fixed row of small bar segments and fills a share of them from a percentage progress
 * value. The segments are created when the view is made. A setProgress call that arrives before
 * then is held in pendingIndex and applied right after the segments exist, so callers need not
 * wait for the view.
 */
package survey.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.core.DensityUtils;

import com.draratro.dtv.promos.R;

public class BreadcrumbFragment extends Fragment {
    public static final String TAG = BreadcrumbFragment.class.getSimpleName();
    public ViewGroup breadcrumbRoot;
    /**
     * Number of segments; setProgress divides progress across exactly this many children.
     */
    public final int SEGMENT_COUNT = 12;
    public final int NO_INDEX = -1;
    /**
     * Holds a progress value received while breadcrumbRoot was still null; NO_INDEX means nothing
     * is waiting.
     */
    public int pendingIndex = NO_INDEX;

    public BreadcrumbFragment() {
    }

    /**
     * Each segment is 30 dp wide and 10 dp tall with a 10 dp end gap, converted to pixels for the
     * current screen density.
     */
    public final void addSegments() {
        for (int idx = 0; idx < SEGMENT_COUNT; idx++) {
            View segment = new View(getContext());
            segment.setBackgroundResource(R.color.breadcrumb_default);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtils.dpToPx(30.0F, getContext()), (int) DensityUtils.dpToPx(10.0F, getContext()));
            params.setMarginEnd((int) DensityUtils.dpToPx(10.0F, getContext()));

            segment.setLayoutParams(params);
            breadcrumbRoot.addView(segment);
        }
        // Replays progress that arrived before the view existed, then clears it so it is applied
        // only once.
        if (pendingIndex != NO_INDEX) {
            setProgress(pendingIndex);
            pendingIndex = NO_INDEX;
        }
    }

    public void setProgress(int progress) {
        if (breadcrumbRoot == null) {
            pendingIndex = progress;
            return;
        }
        // progress is a percentage, mapped onto the segments
        int segmentIndex = (progress * SEGMENT_COUNT) / 100;
        int childCount = 0;
        while (childCount < segmentIndex) {
            View child = breadcrumbRoot.getChildAt(childCount);
            child.setBackgroundResource(R.color.breadcrumb_filled);
            childCount++;
        }
        int otherChildCount = childCount;
        // Resets every remaining segment, so lowering the progress clears segments that an
        // earlier, higher call had filled.
        while (otherChildCount < breadcrumbRoot.getChildCount()) {
            View child = breadcrumbRoot.getChildAt(otherChildCount);
            child.setBackgroundResource(R.color.breadcrumb_default);
            otherChildCount++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_breadcrumb_fragment, container, false);
        breadcrumbRoot = view.findViewById(R.id.breadcrumb_root);
        // Building the segments here sets breadcrumbRoot first, so any pending progress can be
        // applied at once.
        addSegments();
        return view;
    }
}
