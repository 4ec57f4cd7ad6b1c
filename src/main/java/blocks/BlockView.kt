package blocks

/**
 * A tile of a BlocksLayout: the size of the object it shows and its width-to-height ratio, which
 * the layout shares a row by. An expandable tile may take a whole row (isWide).
 */
interface BlockView {
    // Set when a loaded preview changes the ratio, so the layout measures again.
    val isRatioChanged: Boolean
        get() = false

    fun isExpandable(): Boolean = false

    fun isWide(): Boolean = isExpandable()

    fun getObjectHeight(): Double

    fun getObjectWidth(): Double

    fun getRatio(): Double
}

// The object size under the property names the layout reads it by.
val BlockView.objectWidth: Double get() = getObjectWidth()
val BlockView.objectHeight: Double get() = getObjectHeight()
