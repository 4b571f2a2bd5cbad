/*
 * Styles leanback guided actions and adds accessibility details. onCreateView stores the theme and
 * sets up the actions grid. It gives the grid a delegate that reports the list as a one-column
 * collection and speaks an edit field's description on focus. Text colours come from that theme,
 * so getActionTextColor and w need onCreateView to have run first. measureActionsHeight estimates
 * the list height from dimension resources.
 */
package app.ui

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidedActionEditText
import androidx.leanback.widget.GuidedActionsStylist
import app.actions.LabeledGuidedAction
import app.resources.ResourceIds
import app.util.TypedArrayUtil

class AccessibleActionsStylist(val listLayout: Boolean) : ActionsStylist() {

    /**
     * Set only in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var theme: Resources.Theme

    init {
        if (!listLayout) {
            R()
        }
    }

    override fun C(vh: GuidedActionsStylist.ViewHolder, action: GuidedAction) {
        // Only LabeledGuidedAction supplies a description; for other actions, or a null one, the
        // title keeps its current content description.
        val label: CharSequence? = (action as? LabeledGuidedAction)?.titleDescription
        label?.let { vh.titleView.contentDescription = label }
        super.C(vh, action)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val actionsView: View = super.onCreateView(inflater, container)
        theme = inflater.context.theme

        actionsGridView?.apply { windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE }

        actionsGridView?.apply {
            accessibilityDelegate = object : View.AccessibilityDelegate() {

                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    val listAdapter = actionsGridView.adapter ?: return
                    // Rows equal the adapter's item count, with one column and no hierarchy; with
                    // no adapter, no collection info is set.
                    info.collectionInfo = AccessibilityNodeInfo.CollectionInfo.obtain(listAdapter.itemCount, 1, false)
                }

                override fun onRequestSendAccessibilityEvent(host: ViewGroup, child: View, event: AccessibilityEvent): Boolean {
                    if (AccessibilityEvent.TYPE_VIEW_FOCUSED == event.eventType) {
                        // If the focused child has no edit-title view, the event's description
                        // becomes null.
                        val editText: EditText? = child.findViewById<GuidedActionEditText>(ResourceIds.id.actionEditTitle)
                        event.contentDescription = editText?.contentDescription
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event)
                }
            }
        }

        return actionsView
    }

    override fun getContentLayoutId(): Int = super.getContentLayoutId()

    fun getActionTextColor(focused: Boolean): Int {
        // Picks the focused or unfocused attribute index from the ActionTextColors style of the
        // stored theme.
        return TypedArrayUtil.getColor(theme.obtainStyledAttributes(ResourceIds.styleable.ActionTextColors),
                if (focused) ResourceIds.styleable.ActionTextColors_focusedColor else ResourceIds.styleable.ActionTextColors_unfocusedColor)
    }

    fun measureActionsHeight(): Int {
        val list = actionsGridView ?: throw IllegalStateException("Actions view is not initialized!")
        // Counts the grid's attached child views, not the adapter's items.
        val childCount = list.childCount
        if (childCount == 0) {
            return 0
        }

        val resources = list.resources
        val actionHeight = resources.getDimension(ResourceIds.dimen.actionItemHeight)
        val space = resources.getDimension(ResourceIds.dimen.actionItemSpacing)
        val fadeLength = resources.getDimension(ResourceIds.dimen.actionsListPaddingTop)
        val extraSpace = resources.getDimension(ResourceIds.dimen.actionsListPaddingBottom)

        // Example: 3 children, item height 48, spacing 8, paddings 16 and 24 gives 144 + 16 + 16 +
        // 24 = 200, truncated by toInt.
        return (actionHeight * childCount + space * (childCount - 1) + fadeLength + extraSpace).toInt()
    }

    override fun w(vh: GuidedActionsStylist.ViewHolder, focused: Boolean) {
        // Recolours the title whenever focus changes, using the colour that matches the new focus
        // state.
        vh.titleView?.setTextColor(getActionTextColor(focused))
    }
}
