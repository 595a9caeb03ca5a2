/*
 * Cuts text to a character limit and returns "" for null or empty input.
 */
package app.support

abstract class TextEllipsis {
    companion object {
        // Full flexibility
        fun truncate(
            text: String?,
            maxLength: Int = 12,
            addEllipsis: Boolean = true
        ): String {
            if (text.isNullOrEmpty()) return ""
            return if (text.length > maxLength) {
                // For example, truncate("abcdefg", 5) gives "abcde…", and with addEllipsis false
                // it gives "abcde".
                text.substring(0, maxLength) + if (addEllipsis) "…" else ""
            } else {
                text
            }
        }

        // Shorthand for a fixed 10-char limit with ellipsis
        fun truncateShort(text: String?): String {
            if (text.isNullOrEmpty()) return ""
            // Text of exactly 10 characters comes back unchanged. Lengths count UTF-16 units, so a
            // surrogate pair can be split.
            return if (text.length > 10) text.substring(0, 10) + "…" else text
        }


    }
}
