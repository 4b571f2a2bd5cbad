/*
 * A leanback guided-action edit field that never goes single-line: each setSingleLine call,
 * whatever its argument, reaches the parent as false, so the text can wrap.
 */
package com.draratro.dtv.promos.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.GuidedActionEditText;

public class MultiLineTitleGuidedActionEditText extends GuidedActionEditText {
    public MultiLineTitleGuidedActionEditText(Context context) {
        super(context);
    }

    public MultiLineTitleGuidedActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineTitleGuidedActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The argument is discarded, so a caller that asks for single-line mode still gets multi-line
     * text.
     */
    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(false);
    }
}
