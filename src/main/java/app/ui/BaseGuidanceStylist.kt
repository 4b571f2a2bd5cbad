/*
 * Fills the guidance views after the superclass inflates them, and keeps the inflated root for
 * subclasses until h() runs. When the guidance is a GuidanceData, its CharSequence texts and
 * content descriptions go straight onto the views. For any guidance, views whose fields are empty
 * are hidden.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.h0_2

abstract class BaseGuidanceStylist : h0_2() {

    private var rootView: View? = null

    override fun g(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        guidance: h0_2.a_2
    ): View {
        val root = super.g(inflater, parent, guidance)
        // Only GuidanceData carries content descriptions, and the views receive its original
        // CharSequence values rather than the String copies passed to the superclass.
        if (guidance is GuidanceData) {

            f()?.apply {
                text = guidance.getTitleText()
                contentDescription = guidance.getTitleContentDescription()
            }

            d()?.apply {
                text = guidance.getDescriptionText()
                contentDescription = guidance.getDescriptionContentDescription()
            }

            c()?.apply {
                text = guidance.getSubtextText()
                contentDescription = guidance.getSubtextContentDescription()
            }

            e()?.apply {
                contentDescription = guidance.getImageContentDescription()
                // The image is exposed to accessibility only when it has a description, so a null
                // description keeps screen readers from announcing it.
                importantForAccessibility = when {
                    guidance.getImageContentDescription() != null -> View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    else -> View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
            }
        }

        // These checks run for every guidance type and hide views with GONE, so empty views take
        // no space.
        if (guidance.b().isNullOrEmpty()) {
            d()?.apply { visibility = View.GONE }
        }
        if (guidance.c() == null) {
            e()?.apply { visibility = View.GONE }
        }
        if (guidance.a().isNullOrEmpty()) {
            c()?.apply { visibility = View.GONE }
        }

        // Kept for getRootView, which subclasses use to find views and read layout sizes.
        rootView = root

        return root

    }

    override fun h() {
        super.h()
        // Nulled after the superclass runs, so callers of getRootView must handle null from then
        // on.
        rootView = null
    }

    fun getRootView(): View? {
        return rootView
    }

    /**
     * Guidance data class that holds all data and content descriptions
     * to fill in the guidance content
     */
    class GuidanceData(
        private val titleText: CharSequence? = null,
        private val titleContentDescription: CharSequence? = null,
        private val descriptionText: CharSequence? = null,
        private val descriptionContentDescription: CharSequence? = null,
        private val subtextText: CharSequence? = null,
        private val subtextContentDescription: CharSequence? = null,
        private val image: Drawable?,
        private val imageContentDescription: CharSequence? = null
    ) : h0_2.a_2(titleText?.toString(), descriptionText?.toString(), subtextText?.toString(), image) {

        fun getDescriptionContentDescription() = descriptionContentDescription

        fun getDescriptionText() =  descriptionText

        fun getImage() = image

        fun getImageContentDescription() = imageContentDescription

        fun getSubtextContentDescription() = subtextContentDescription

        fun getSubtextText() = subtextText

        fun getTitleContentDescription() = titleContentDescription

        fun getTitleText() = titleText

    }
}
