/*
 * Snaps a requested logo top margin down to the nearest of three dimension tiers. Example with
 * large 48, medium 32, small 16: a request of 40 gives 32, 60 gives 48, and 10 gives 16.
 */
package app.ui

import android.content.res.Resources
import app.resources.ResourceIds

class TieredLogoMargin(logoResId: Int) : BaseFullScreenGuidanceStylist(logoResId) {
    override fun computeTopMargin(requestedMargin: Int, resources: Resources): Int {
        val smallMargin = resources.getDimension(ResourceIds.dimen.logoTopMarginSmall).toInt()
        val mediumMargin = resources.getDimension(ResourceIds.dimen.logoTopMarginMedium).toInt()
        val largeMargin = resources.getDimension(ResourceIds.dimen.logoTopMarginLarge).toInt()
        val topMargin = when {
            requestedMargin >= largeMargin -> largeMargin
            requestedMargin >= mediumMargin -> mediumMargin
            else -> smallMargin
        }
        return topMargin
    }
}
