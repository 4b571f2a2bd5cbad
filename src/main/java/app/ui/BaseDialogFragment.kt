/*
 * Configures a dialog fragment from its arguments bundle: guidance data, an initial selection, and
 * a list-style flag that picks both the actions stylist and which grid id is looked up. After the
 * view is created, r1 selects the initial position, labels the k0 icon, and attaches two listeners
 * to the actions grid. The child listener announces the child at position l3() and hides the
 * siblings of every other child. The global layout listener ellipsizes overflowing u0 edit texts,
 * detaches the child listener and removes itself, so these steps run for the first layout pass
 * only.
 */
package app.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import accessibility.AccessibilityUtils
import accessibility.InitialFocusHandler

import androidx.leanback.app.t_2
import androidx.leanback.widget.GuidedActionEditText
import androidx.leanback.widget.VerticalGridView
import androidx.leanback.widget.e1_2
import androidx.leanback.widget.n0_2

import app.R

import com.draratro.dtv.uilibrary.data.ParcelableGuidance

abstract class BaseDialogFragment : t_2() {
    /**
     * Shared by the listeners installed in r1 and cleared in X0 before the superclass call.
     */
    private val guidedActionAnimator = InitialFocusHandler()
    /**
     * Read lazily on first access, so arguments must be set by then. If there are no arguments or
     * no parcelable under the key, a placeholder ParcelableGuidance with a fixed message is used
     * instead of failing.
     */
    private val guidanceData: ParcelableGuidance by lazy {
        arguments
            ?.getParcelable("com.draratro.dtv.uilibrary.const.guidance_data")
            ?: ParcelableGuidance("No Guidance data was found.")
    }

    /**
     * The list-style flag from the arguments is passed through here, so the stylist agrees with
     * the grid id chosen in r1.
     */
    override fun A3(): n0_2 {
        return GuidedActionsStylist(isListStyle())
    }

    override fun X0() {
        guidedActionAnimator.clear()
        super.X0()
    }

    open fun hasActions(): Boolean {
        // This is true when m() of the guidance data has at least one element, including when the
        // data is the fallback placeholder.
        return !guidanceData.m().isEmpty()
    }

    fun getInitialPosition(): Int {
        arguments?.let {
            // Returns -1 both when there are no arguments and when the key is absent; r1 treats
            // that as no initial selection.
            return it.getInt("com.draratro.dtv.uilibrary.const.guidance_actions_initial_position", -1)
        }
        return -1
    }

    /**
     * Builds one spoken string from the l0, j0 and h0 text views under v1, then the u0 view under
     * v2, joined by concatenateWithPause. Either view may be null, and a missing id passes a null
     * TextView to getDescription.
     */
    open fun buildAccessibilityText(v1: View?, v2: View?): String {
        var infoText =
            AccessibilityUtils.getDescription((v1?.findViewById<View>(R.id.l0)) as TextView?)
        infoText = AccessibilityUtils.concatenateWithPause(
            infoText,
            AccessibilityUtils.getDescription(v1?.findViewById<View>(R.id.j0) as TextView?)
        )
        infoText = AccessibilityUtils.concatenateWithPause(
            infoText,
            AccessibilityUtils.getDescription(v1?.findViewById<View>(R.id.h0) as TextView?)
        )
        return AccessibilityUtils.concatenateWithPause(
            infoText,
            AccessibilityUtils.getDescription(v2?.findViewById<View>(R.id.u0) as TextView?)
        )
    }

    fun getGuidanceData() = guidanceData

    /**
     * Whether the actions are shown in list style.
     * If not provided with a boolean value in the arguments, its defaulted to false
     */
    open fun isListStyle(): Boolean {
        // A bundle without the key also reads as false, since getBoolean defaults to false.
        arguments?.let {
            return it.getBoolean("com.draratro.dtv.uilibrary.const.guidance_actions_list_style")
        }
        return false
    }

    abstract fun createGuidanceStylist(): BaseGuidanceStylist

    /**
     * Set the description for the icon used in the screen reader
     * @param iconContentDescription String - description for the icon
     */
    fun setIconContentDescription(iconContentDescription: String) {
        view?.findViewById<ImageView?>(R.id.k0)?.apply {
            // A blank description marks the icon as not important for accessibility, so screen
            // readers skip it; the description is still assigned. Nothing happens if there is no
            // view or no k0 image.
            importantForAccessibility = when {
                iconContentDescription.isBlank() -> View.IMPORTANT_FOR_ACCESSIBILITY_NO
                else -> View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
            contentDescription = iconContentDescription
        }
    }

    override fun r1(rootView: View, savedInstanceState: Bundle?) {
        super.r1(rootView, savedInstanceState)
        // Applied only on first creation, so a restored fragment keeps its restored selection; -1
        // means no initial position.
        if (savedInstanceState == null && getInitialPosition() >= 0) {
            Z3(getInitialPosition())
        }
        // A blank o() leaves the icon's accessibility settings as the layout defines them.
        if (getGuidanceData().o().isNotBlank()) {
            setIconContentDescription(getGuidanceData().o())
        }

        // The grid id must match the list-style flag given to GuidedActionsStylist. The cast below
        // throws if the view is absent or is not a VerticalGridView.
        val v2 = when {
            isListStyle() -> rootView.findViewById<View>(R.id.guidedactions_list)
            else -> rootView.findViewById<View>(R.id.guidedactions_list2)
        }
        val verticalGridView = v2 as VerticalGridView
        verticalGridView.setOnChildLaidOutListener(object : e1_2 {
            override fun a(
                parent: ViewGroup?,
                child: View,
                position: Int,
                id: Long
            ) {
                // Only the child at position l3() is announced, with text built from the root view
                // and that child; for any other laid-out child, the handler hides its siblings
                // instead.
                if (position == l3()) {
                    guidedActionAnimator.announce(requireView(), null, child, buildAccessibilityText(requireView(), child))
                } else {
                    guidedActionAnimator.hideSiblings(child, null)
                }
            }
        })

        verticalGridView.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val layoutManager = verticalGridView.layoutManager
                    val positionView =
                        when {
                        // The elvis operator binds tighter than the comparison, so this reads as
                        // (Q() or 0) > l3(). With a null layout manager the left side is 0, and
                        // positionView is null unless l3() is negative.
                        layoutManager?.Q() ?: 0 > l3() -> layoutManager?.J(l3())
                        else -> null
                    }
                    val childCount = layoutManager?.Q() ?: 0

                    for (i in 0 until childCount) {
                        val itemView = layoutManager?.J(i)

                        val editText =
                            itemView?.findViewById<GuidedActionEditText>(R.id.u0)
                        editText?.let {
                            val lineCount = it.lineCount
                            // Ellipsizes text taller than its view. Example: five 20 px lines in a
                            // 60 px field with maxLines 3 gives 100 > 60. The text up to the start
                            // of line index 2 is kept, and the rest is shortened to one view width
                            // ending in an ellipsis.
                            if (lineCount * it.lineHeight > it.height) {
                                val lineStart: Int = it.layout.getLineStart(it.maxLines - 1)
                                val ellipsizedText = TextUtils.ellipsize(
                                    it.text.subSequence(lineStart, it.text.length),
                                    it.paint, it.width.toFloat(),
                                    TextUtils.TruncateAt.END
                                )
                                val newText =StringBuilder().append( it.text.subSequence(0, lineStart))
                                    .append(ellipsizedText)
                                    .toString()
                                // The EDITABLE buffer type keeps the replaced text editable in the
                                // GuidedActionEditText.
                                it.setText(newText, TextView.BufferType.EDITABLE)
                            }
                        }
                    }
                    // Detached after the first global layout, so later child layouts neither
                    // announce nor hide siblings.
                    verticalGridView.setOnChildLaidOutListener(null)
                    // The announcement here, which includes the l0 view, happens only when Q()
                    // returns 0. A null layout manager compares as null and skips it.
                    if (layoutManager?.Q() == 0) {
                        val titleTextView =
                            rootView.findViewById<TextView?>(R.id.l0)
                        guidedActionAnimator.announce(requireView(), titleTextView, positionView, buildAccessibilityText(requireView(), positionView))
                    }
                    // Removing itself makes this whole block run on a single layout pass.
                    verticalGridView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
    }

    companion object {
        const val TAG = "BaseDialogFragment"
    }

}
