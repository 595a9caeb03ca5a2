/*
 * Holds an alignment with an integer position and size, and toString labels it as Rect.
 */
package match

import androidx.compose.ui.Alignment

data class TipRect(val alignment: Alignment, val x: Int, val y: Int, val width: Int, val height: Int) {

    override fun toString(): String {
        return "Rect(alignment=$alignment, x=$x, y=$y, width=$width, height=$height)"
    }
}
