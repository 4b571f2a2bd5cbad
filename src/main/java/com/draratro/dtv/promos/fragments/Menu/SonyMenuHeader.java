/*
 * A ListView subclass that only forwards the three standard view constructors, so it can be built
 * in code or inflated from XML; it adds no behavior.
 */
package com.draratro.dtv.promos.fragments.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SonyMenuHeader extends ListView {

    public SonyMenuHeader(Context context) {
        super(context);
    }

    public SonyMenuHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SonyMenuHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



}
