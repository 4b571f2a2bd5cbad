/*
 * Caps the logo's top margin: requests at or above the large dimension get the large one.
 * Everything else, even a larger request, gets the medium margin.
 */
package app.ui

import android.content.res.Resources
import app.resources.ResourceIds

class SimpleLogoMargin(logoResId: Int) : BaseFullScreenGuidanceStylist(logoResId) {

    override fun computeTopMargin(requestedMargin: Int, resources: Resources): Int =
            if (requestedMargin >= resources.getDimension(ResourceIds.dimen.logoTopMarginLarge).toInt()) {
                resources.getDimension(ResourceIds.dimen.logoTopMarginLarge).toInt()
            } else {
                resources.getDimension(ResourceIds.dimen.logoTopMarginMedium).toInt()
            }

}
