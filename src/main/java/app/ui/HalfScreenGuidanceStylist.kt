package app.ui

/**
 * Adds hooks for image margin, description fitting and content height.
 */
abstract class HalfScreenGuidanceStylist : BaseGuidanceStylist() {

    /**
     * Updates to have different leading margin base on [show].
     */
    abstract fun setHasImage(show: Boolean)

    /**
     * Sets the max Lines of description and check text is fitting.
     */
    abstract fun updateDescriptionLayout()

    /**
     * Returns Guidance content's height.
     */
    abstract fun getContentHeight(): Int

}
