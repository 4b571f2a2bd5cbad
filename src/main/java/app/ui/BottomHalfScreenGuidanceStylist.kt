/*
 * Lays out a bottom half-screen guidance panel and trims its description to the height that view
 * already has. After inflation, g records the description's maxLines from the layout, sets the
 * root's start margin according to whether an image exists, and runs updateDescriptionLayout. That
 * method restores the recorded line limit and fits at once when the root is laid out. Otherwise it
 * defers to BottomHalfLayoutListener, which caps e() at the root height before fitting.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.h0_2

import app.resources.ResourceIds

import m1.q0_2

class BottomHalfScreenGuidanceStylist : HalfScreenGuidanceStylist() {
    /**
     * Read from the inflated layout in g. updateDescriptionLayout restores it before each fit
     * because fitting lowers maxLines.
     */
    var descriptionMaxLines = 0

    override fun g(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        guidance: h0_2.a_2
    ): View {
        val view = super.g(inflater, parent, guidance)

        d().apply {
            descriptionMaxLines = maxLines
        }

        // A non-null c() selects the O7 start margin; null selects N7.
        setHasImage(guidance.c() != null)
        updateDescriptionLayout()

        return view
    }

    override fun i(): Int = ResourceIds.LayoutIds.s1

    /**
     * Updates to have different leading margin base on [hasImage].
     */
    override fun setHasImage(hasImage: Boolean) {
        getRootView()?.run {
            val margin = when {
                hasImage -> ResourceIds.DimenIds.O7
                else -> ResourceIds.DimenIds.N7
            }
            (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                marginStart = resources.getDimension(margin).toInt()
            }
        }
    }

    /**
     * Returns Guidance content's height.
     */
    override fun getContentHeight(): Int {
        // Includes both margins. Example: a height of 300 with margins 24 and 16 gives 340.
        // Returns 0 when there is no root.
        return getRootView()?.run {
            height +
                    ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                    ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        } ?: 0
    }

    /**
     * [BottomHalfLayoutListener] helps in listening to layout changes of the guidanceRoot
     * and proceeds with description fitting only when the guidanceRoot is properly laid out.
     */
    class BottomHalfLayoutListener(
        private val parentView: View,
        private val bottomHalfScreenGuidanceStylist: BottomHalfScreenGuidanceStylist
    ) :
        View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            l: Int,
            t: Int,
            r: Int,
            b: Int,
            oldL: Int,
            oldT: Int,
            oldR: Int,
            oldB: Int
        ) {
            // Removed first, so it reacts to one layout change only.
            v.removeOnLayoutChangeListener(this)
            bottomHalfScreenGuidanceStylist.e()?.apply {
                maxHeight = parentView.height
            }
            bottomHalfScreenGuidanceStylist.fitDescriptionLines()
        }
    }

    /**
     * Sets the max Lines of description and check text is fitting.
     */
    override fun updateDescriptionLayout() {
        val root = getRootView() ?: return
        d().run {
            maxLines = descriptionMaxLines
        }

        // Fitting compares against real view heights, so it runs now only when U0 holds for the
        // root and no layout is pending.
        if (q0_2.U0(root) && !root.isLayoutRequested) {
            e()?.apply {
                maxHeight = root.height
            }
            fitDescriptionLines()
        } else {
            val layoutListener = BottomHalfScreenGuidanceStylist.BottomHalfLayoutListener(
                root, this
            )
            root.addOnLayoutChangeListener(layoutListener)
        }
    }

    /**
     * Check the description can be fitted in the layout, by decreasing one line every time.
     * If still no fit hide the description view.
     */
    private fun fitDescriptionLines() {
        d().run {
            // Starts from the actual line count, then drops one line per pass until the measured
            // height fits the view's current height. Example: height 100 with 30 px lines goes
            // from 5 lines (150) to 4 (120) to 3 (90), which fits.
            maxLines = lineCount
        }
        var available = true
        while (available) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(d().width, View.MeasureSpec.EXACTLY)
            d().measure(widthSpec, 0)

            if (d().visibility == View.VISIBLE) {
                if (d().measuredHeight > d().height) {
                    d().maxLines = d().maxLines - 1
                    // Reaching zero lines hides the description with GONE and ends the loop; a
                    // description that is already hidden is never fitted.
                    if (d().maxLines <= 0) {
                        d().visibility = View.GONE
                        available = false
                    }
                } else {
                    available = false
                }
            } else {
                available = false
            }
        }

        d().maxLines
        d().height
    }

    companion object{
        const val TAG = "BottomHalfScreenGuidanceStylist"
    }
}
