package runtime.ui

/** An image file name with the width and height it is shown at. */
data class ImageWithDimensions(val name: String, val width: Int, val height: Int)
