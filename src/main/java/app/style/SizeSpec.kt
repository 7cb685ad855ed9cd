/*
 * Sealed set of size choices: FractionSize carries a Float, PixelSize an Int, and the other three
 * carry no data.
 */
package app.style

sealed class SizeSpec {

    class FractionSize(val value: Float): SizeSpec()

    object WrapContentSize : SizeSpec()

    object MatchParentSize: SizeSpec()

    class PixelSize(val value: Int): SizeSpec()

    object AutoSize : SizeSpec()
}
