/*
 * An immutable set of bottom-sheet settings that is compared by value. equals and hashCode cover
 * all eleven constructor properties, so two configs with the same settings count as equal.
 * Dimension and PeekHeight wrap an Int, and -1 marks Unspecified.
 */
package app.bottomsheet

class SheetConfig(
    val state: SheetState2 = SheetState2.Collapsed,
    val maxWidth: Dimension = Dimension.Unspecified,
    val maxHeight: Dimension = Dimension.Unspecified,
    val fitToContents: Boolean = true,
    val offset: Int = 0,
    val halfExpandedRatio: Float = 0.5f,
    val hideable: Boolean = true,
    val peekHeight: PeekHeight = PeekHeight.Unspecified,
    val skipCollapsed: Boolean = true,
    val draggable: Boolean = false,
    val gestureEnabled: Boolean = false,

    ) {

    /**
     * Checks identity first, then each property in turn, and returns false at the first one that
     * differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SheetConfig) return false
        if (state != other.state) return false
        if (maxWidth != other.maxWidth) return false
        if (maxHeight != other.maxHeight) return false
        if (fitToContents != other.fitToContents) return false
        if (offset != other.offset) return false
        if (halfExpandedRatio != other.halfExpandedRatio) return false
        if (hideable != other.hideable) return false
        if (peekHeight != other.peekHeight) return false
        if (skipCollapsed != other.skipCollapsed) return false
        if (draggable != other.draggable) return false
        return gestureEnabled == other.gestureEnabled
    }

    /**
     * Folds every property with the usual multiply-by-31 step, so configs that are equal by equals
     * give the same hash. Any property added to equals must be added here too.
     */
    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + maxWidth.hashCode()
        result = 31 * result + maxHeight.hashCode()
        result = 31 * result + fitToContents.hashCode()
        result = 31 * result + offset.hashCode()
        result = 31 * result + halfExpandedRatio.hashCode()
        result = 31 * result + hideable.hashCode()
        result = 31 * result + peekHeight.hashCode()
        result = 31 * result + skipCollapsed.hashCode()
        result = 31 * result + draggable.hashCode()
        result = 31 * result + gestureEnabled.hashCode()
        return result
    }

    enum class SheetState2 {
        Expanded,
        HalfExpanded,
        Collapsed
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmInline
    value class Dimension @PublishedApi internal constructor(@PublishedApi internal val value: Int) {
        companion object {
            /**
             * -1 means no size has been set.
             */
            val Unspecified = Dimension(-1)
        }
    }

    @Suppress("NOTHING_TO_INLINE")
    @JvmInline
    value class PeekHeight @PublishedApi internal constructor(@PublishedApi internal val value: Int) {
        companion object {
            /**
             * -1 means no peek height has been chosen.
             */
            val Unspecified = PeekHeight(-1)
        }
    }
}
