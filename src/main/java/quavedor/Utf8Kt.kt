/*
 * Measures and validates UTF-8 for display, writes ByteString bytes into an okio Buffer, and
 * converts between hex digits and their values. utf8PrefixLength decodes the array once and counts
 * UTF-16 chars. The file-level suppression lets writeUtf8Range call okio's internal
 * internalArray().
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package quavedor

import okio.Buffer
import okio.ByteString

/**
 * Returns how many UTF-16 chars the first maxCodePoints code points take up, or the whole array's
 * count if it holds fewer. It returns -1 if, before that limit, it meets malformed or truncated
 * UTF-8, an overlong or surrogate encoding, U+FFFD, or a control character other than \n and \r.
 * Each check comes after the codePoints++ == maxCodePoints test, so bad bytes past the limit are
 * ignored.
 */
fun ByteArray.utf8PrefixLength(maxCodePoints: Int): Int {
    var i = 0
    var codePoints = 0
    var charCount = 0
    val limit = this.size
    while (i < limit) {
        val b0 = this[i].toInt()
        when {
            b0 >= 0 -> {
                if (codePoints++ == maxCodePoints) return charCount
                // Because && binds tighter than ||, this rejects a control character that is not
                // \n or \r, or a value of 0xfffd.
                if (b0 != '\n'.code && b0 != '\r'.code && ((b0 in 0..31) || (0x7f <= b0 && b0 < 0xa0)) || b0 == 0xfffd) return -1
                charCount += if (b0 < 65536) 1 else 2
                i++
                while (i < limit && this[i] >= 0) {
                    if (codePoints++ == maxCodePoints) return charCount
                    val codePoint = this[i++].toInt()
                    if (codePoint != '\n'.code && codePoint != '\r'.code && ((codePoint in 0..31) || (0x7f <= codePoint && codePoint < 0xa0)) || codePoint == 0xfffd) return -1
                    charCount += if (codePoint < 65536) 1 else 2
                }
            }
            // b0 is a signed byte, so shr 5 == -2 matches leading bytes 0xC0 to 0xDF. For C3 A9
            // the xor formula gives 0xE9, which is é and adds 1 char.
            b0 shr 5 == -2 -> {
                // A sequence cut off at the end of the array counts as malformed.
                if ((i + 1) >= limit) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                val b1 = this[i + 1].toInt()
                if ((b1 and 0xc0) != 0x80) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                val codePoint = b1 xor 0x0f80 xor (b0 shl 6)
                // A value below 0x80 is an overlong encoding of an ASCII character.
                if (codePoint < 0x80) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                if (codePoints++ == maxCodePoints) return charCount
                if (codePoint != '\n'.code && codePoint != '\r'.code && ((codePoint in 0..31) || (0x7f <= codePoint && codePoint < 0xa0)) || codePoint == 0xfffd) return -1
                charCount += if (codePoint < 65536) 1 else 2
                i += 2
            }
            b0 shr 4 == -2 -> {
                if ((i + 2) >= limit) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                val b1 = this[i + 1].toInt()
                if ((b1 and 0xc0) != 0x80) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                val b2 = this[i + 2].toInt()
                if ((b2 and 0xc0) != 0x80) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                // The xor constant removes the marker bits of all three bytes at once. Results
                // below 0x800 are overlong, and D800 to DFFF are surrogates.
                val codePoint = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
                if (codePoint < 0x800) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                if (codePoint in 0xd800..0xdfff) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                if (codePoints++ == maxCodePoints) return charCount
                if (codePoint != '\n'.code && codePoint != '\r'.code && ((codePoint in 0..31) || (0x7f <= codePoint && codePoint < 0xa0)) || codePoint == 0xfffd) return -1
                charCount += if (codePoint < 65536) 1 else 2
                i += 3
            }
            // Four-byte sequences must decode to 0x10000 to 0x10FFFF. For example, F0 9F 98 80
            // gives U+1F600 and adds 2 chars, because it needs a surrogate pair.
            b0 shr 3 == -2 -> {
                if ((i + 3) >= limit) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                val b1 = this[i + 1].toInt()
                if ((b1 and 0xc0) != 0x80) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                val b2 = this[i + 2].toInt()
                if ((b2 and 0xc0) != 0x80) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                val b3 = this[i + 3].toInt()
                if ((b3 and 0xc0) != 0x80) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                val codePoint = b3 xor 0x381f80 xor
                        (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
                if (codePoint > 0x10ffff) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                if (codePoint in 0xd800..0xdfff) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                if (codePoint < 0x10000) {
                    if (codePoints++ == maxCodePoints) return charCount
                    return -1
                }
                if (codePoints++ == maxCodePoints) return charCount
                if (codePoint != '\n'.code && codePoint != '\r'.code && ((codePoint in 0..31) || (0x7f <= codePoint && codePoint < 0xa0)) || codePoint == 0xfffd) return -1
                charCount += if (codePoint < 65536) 1 else 2
                i += 4
            }
            else -> {
                // Covers continuation bytes that appear without a leading byte, and leading bytes
                // 0xF8 and above.
                if (codePoints++ == maxCodePoints) return charCount
                return -1 // Illegal leading byte.
            }
        }
    }
    return charCount
}

/**
 * Copies the bytes as they are, with no UTF-8 check; offset and byteCount are not validated here.
 */
fun ByteString.writeUtf8Range(buffer: Buffer, offset: Int, byteCount: Int) {
    buffer.write(internalArray(), offset, byteCount)
}

/**
 * Maps a value from 0 to 15 to its lowercase hex character; for example, index 11 gives 'b'.
 */
internal val HEX_DIGIT_CHARS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
    'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * Accepts either letter case, so 'C' and 'c' both give 12; any other character throws.
 */
internal fun Char.parseHexDigit() =
    when (this) {
        in '0'..'9' -> this - '0'
        in 'a'..'f' -> this - 'a' + 0xa
        in 'A'..'F' -> this - 'A' + 0xa
        else -> throw IllegalArgumentException("Unexpected hex digit: $this")
    }
