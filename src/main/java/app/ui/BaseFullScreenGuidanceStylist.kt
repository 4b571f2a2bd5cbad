/*
 * Fits a full-screen guidance description into the height left beside its container. After
 * inflation, g shows or hides the D2 logo according to logoResId, then fits the description. It
 * fits at once if the root is already laid out, otherwise on the root's next layout change through
 * FullScreenLayoutListener. Fitting first computes the leftover height, adjusting the A2
 * container's top margin along the way, then removes description lines until the text fits,
 * keeping at least one.
 */
package app.ui

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.leanback.widget.h0_2

import app.resources.ResourceIds

import m1.q0_2

abstract class BaseFullScreenGuidanceStylist(val logoResId: Int) : BaseGuidanceStylist() {

    override fun g(inflater: LayoutInflater, parent: ViewGroup?, guidance: h0_2.a_2): View {
        val view = super.g(inflater, parent, guidance)
        getRootView()?.also { root ->
            root.findViewById<ImageView>(ResourceIds.ViewIds.D2).also { logo ->
                when {
                    // Zero means no logo; the view is set to GONE so it takes no space.
                    logoResId != 0 -> {
                        logo.setImageResource(logoResId)
                        logo.visibility = View.VISIBLE
                    }
                    else -> logo.visibility = View.GONE
                }
            }
        }

        fitDescriptionWhenLaidOut()
        return view
    }

    override fun i(): Int = ResourceIds.LayoutIds.w1

    /**
     * Set the max Lines of description
     * @param maxHeight the extra height the description may take beyond its measured height
     */
    private fun fitDescriptionLines(maxHeight: Int) {
        // maxHeight is added to the current measured height, so only a negative value shrinks the
        // text. Example: a measured height of 200 with maxHeight -80 gives a target of 120, and
        // lines are removed one at a time until the measured height is at most 120.
        d().let {
            // A zero height spec is UNSPECIFIED, so the measured height covers every line allowed
            // by maxLines.
            it.measure(View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY), 0)
            val maxDescriptionHeight = it.measuredHeight + maxHeight
            it.maxLines = it.lineCount

            while (it.measuredHeight > maxDescriptionHeight) {
                it.maxLines = it.maxLines - 1
                // Stops before remeasuring once one line is left, so the description never drops
                // below one line, even if it still overflows.
                if (it.maxLines <= 1) {
                    break
                }
                val widthSpec = View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY)
                it.measure(widthSpec, 0)
            }
            val finalLines = it.maxLines
        }
    }

    /**
     * Updates the content's top margin and returns the height left
     * after the content's measured height and its margins.
     */
    private fun computeContentHeight(root: View): Int {
        // Returns the root height minus the container's measured height, its bottom margin and the
        // chosen top margin. Example: 1080 - 1000 - 40 = 40, and a top margin of 120 gives -80,
        // telling fitDescriptionLines to shrink by 80 px.
        val totalHeight = root.height
        val descriptionContainer = root.findViewById<RelativeLayout>(ResourceIds.ViewIds.A2)

        descriptionContainer.also {
            it.measure(
                View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.AT_MOST),
                0
            )
        }
        val bottomMargin =
            (descriptionContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val maxDescHeight = totalHeight - descriptionContainer.measuredHeight - bottomMargin

        // With a logo, the top margin is the fixed v9 dimension; without one, subclasses derive it
        // from the remaining space through computeTopMargin.
        val topMargin =
            if (logoResId != 0) descriptionContainer.resources.getDimension(ResourceIds.DimenIds.v9)
                .toInt() else computeTopMargin(maxDescHeight, descriptionContainer.resources)
        val descriptionTopMargin = (descriptionContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

        // Layout params are touched only when the margin actually differs.
        if (topMargin != descriptionTopMargin)
            (descriptionContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                it.setMargins(it.leftMargin, topMargin, it.rightMargin, it.bottomMargin)
            }

        val bottom =
            (descriptionContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val top =
            (descriptionContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        return maxDescHeight - topMargin
    }

    abstract fun computeTopMargin(maxDescriptionHeight: Int, res: Resources): Int

    /**
     * [FullScreenLayoutListener] helps in listening to layout changes of the guidanceRoot
     * and proceeds with description fitting only when the guidanceRoot is properly laid out
     */
    class FullScreenLayoutListener(
        private val parentView: View,
        private val fullScreenGuidanceStylist: BaseFullScreenGuidanceStylist
    ) : View.OnLayoutChangeListener {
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
            // Removed first, so fitting runs once per registration rather than on every later
            // layout change.
            v.removeOnLayoutChangeListener(this)
            fullScreenGuidanceStylist.fitDescriptionLines(
                fullScreenGuidanceStylist.computeContentHeight(parentView)
            )
        }
    }

    /**
     * To ensure fitting only when the parent container is laid out with the intended size
     */
    private fun fitDescriptionWhenLaidOut() {
        val root = getRootView() ?: return
        d().let {
            // Reset to unlimited so measuring starts from the whole text, not from lines cut by an
            // earlier fit.
            it.maxLines = Int.MAX_VALUE
            // Fits now only when U0 holds for the root and no layout is pending, because the root
            // height would otherwise be stale; else it waits for the next layout change.
            if (q0_2.U0(root) && !root.isLayoutRequested) {
                val contentHeight = computeContentHeight(root)
                fitDescriptionLines(contentHeight)
            } else {
                val layoutListener = FullScreenLayoutListener(root, this)
                root.addOnLayoutChangeListener(layoutListener)
            }
        }
    }

    companion object {
        const val TAG = "BaseFullScreenGuidanceStylist"
    }
}
