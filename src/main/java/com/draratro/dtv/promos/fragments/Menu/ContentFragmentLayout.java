/*
 * A FrameLayout that keeps up and down focus moves inside itself. For those two directions,
 * focusSearch asks the normal search for the next view. It returns null unless containsView finds
 * that view in this layout's subtree, so focus does not leave. Other directions pass through
 * unchanged.
 */
package com.draratro.dtv.promos.fragments.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ContentFragmentLayout extends FrameLayout {

    public ContentFragmentLayout(@NonNull Context context) {
        super(context);
    }

    public ContentFragmentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentFragmentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContentFragmentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Breadth-first walk from viewGroup, using a list as a queue; it matches by identity (==), not
     * equals, and returns false once every descendant has been visited without a match.
     */
    public final boolean containsView(View viewGroup, View view) {
        List<View> viewQueue = new ArrayList<>();
        viewQueue.add(viewGroup);

        while (!viewQueue.isEmpty()) {
            View v = viewQueue.remove(0);
            if (v == view) return true;
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    // Children are appended at the tail, so all views at one depth are checked
                    // before any deeper ones.
                    viewQueue.add(vg.getChildAt(i));
                }
            }
        }

        return false;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        switch (direction) {
            case FOCUS_DOWN:
            case FOCUS_UP:
                View nextFocus = super.focusSearch(focused, direction);
                // A null result from the normal search also ends as null, because containsView
                // never matches null against the views it walks.
                return containsView(this, nextFocus) ? nextFocus : null;
            default:
                return super.focusSearch(focused, direction);
        }
    }
}
