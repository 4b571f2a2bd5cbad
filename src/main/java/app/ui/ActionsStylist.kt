/*
 * Declares an abstract stylist whose subclasses must supply a content layout resource id.
 */
package app.ui

import androidx.leanback.widget.n0_2

abstract class ActionsStylist : n0_2() {

    abstract fun getContentLayoutId(): Int

}
