@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package quavedor

import okio.Buffer
import okio.Buffer.UnsafeCursor
import okio.Options
import okio.Segment
import okio.asUtf8ToByteArray
import okio.resolveDefaultParameter

/**
 * Lowercase hex digits as UTF-8 bytes, indexed by nibble value 0 to 15.
 */
internal val HEX_DIGITS = "0123456789abcdef".asUtf8ToByteArray()

fun Buffer.attachUnsafeCursor(
    unsafeCursor: UnsafeCursor
): UnsafeCursor {
    val cursor = okio.resolveDefaultParameter(unsafeCursor)
    // A cursor may belong to one buffer at a time. A second attach throws IllegalStateException.
    check(cursor.buffer == null) { "already attached to a buffer" }
    cursor.buffer = this
    cursor.readWrite = true
    return cursor
}

/**
 * Compares bytes[bytesOffset until bytesLimit] with the buffer, starting at segmentPos. It follows
 * next when a segment is used up, so the caller must ensure that many bytes are present.
 */
internal fun rangeEquals(
    segment: Segment,
    segmentPos: Int,
    bytes: ByteArray,
    bytesOffset: Int,
    bytesLimit: Int,
): Boolean {
    var pos = segmentPos
    var limit = segment.limit
    var data = segment.data
    var seg = segment
    for (i in bytesOffset until bytesLimit) {
        if (pos == limit) {
            seg = seg.next!!
            data = seg.data
            pos = seg.pos
            limit = seg.limit
        }
        if (data[pos] != bytes[i]) return false
        pos++
    }
    return true
}

internal fun Buffer.readUtf8Line(
    newline: Long
): String {
    // newline is the index of '\n'. The newline > 0 test keeps get() from reading index -1.
    // Example: "ab\r\n" with newline 3 returns "ab" and skips 2 bytes.
    return if (newline > 0 && get(newline - 1) == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = readUtf8(newline - 1L)
        skip(2L)
        result

    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = readUtf8(newline)
        skip(1L)
        result
    }
}

/**
 * Returns the index of the matched option. Otherwise it returns the longest option that is a
 * prefix of the buffer, or -1. With selectTruncated, -2 means the buffer ended before the trie
 * decided, and an empty buffer gives -2.
 */
internal fun Buffer.selectPrefix(
    options: Options,
    selectTruncated: Boolean = false
): Int {
    val head = head ?: return if (selectTruncated) -2 else -1

    var s: Segment? = head
    var data = head.data
    var pos = head.pos
    var limit = head.limit

    val trie = options.trie
    var trieIndex = 0

    var prefixIndex = -1

    navigateTrie@ while (true) {
        // A negative value scans that many bytes in sequence. A non-negative value selects among
        // that many single-byte choices.
        val scanOrSelect = trie[trieIndex++]

        // This option ends at this node. It is kept so a later mismatch can still return the
        // longest matching option.
        val possiblePrefixIndex = trie[trieIndex++]
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }

        // Checked after recording possiblePrefixIndex, so an option ending exactly at the end of
        // the buffer is still found.
        if (s == null) break@navigateTrie

        if (scanOrSelect < 0) {
            // Scan: take multiple bytes from the buffer and the trie, looking for any mismatch.
            val scanByteCount = scanOrSelect * -1
            val trieLimit = trieIndex + scanByteCount
            while (true) {
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[trieIndex++]) return prefixIndex // Fail 'cause we found a mismatch.
                val scanComplete = trieIndex == trieLimit

                // Advance to the next buffer segment if this one is exhausted.
                if (pos == limit) {
                    s = s!!.next!!
                    pos = s.pos
                    data = s.data
                    limit = s.limit
                    // Segments form a ring, so arriving back at head means every byte was read.
                    if (s === head) {
                        if (!scanComplete) break@navigateTrie // We were exhausted before the scan completed.
                        s = null // We were exhausted at the end of the scan.
                    }
                }

                if (scanComplete) {
                    break // We've completed this scan.
                }
            }

            // After a scan, a value of 0 or more is a result. A negative value is the negated
            // index of the next node.
            val nextStepHigh = trie[trieIndex]
            if (nextStepHigh >= 0) return nextStepHigh // Found an exact match.
            trieIndex = -nextStepHigh // Continue the trie at the new index.
        } else {
            // Select: take one byte from the buffer, find a match in the trie.
            val selectChoiceCount = scanOrSelect
            val byteMask = 0xff
            val selectByte = byteMask and (data[pos++].toInt())
            val selectLimit = trieIndex + selectChoiceCount
            while (true) {
                if (trieIndex == selectLimit) return prefixIndex // Fail 'cause we couldn't find a match.
                if (selectByte == trie[trieIndex]) break // Found a matching choice.
                trieIndex++
            }

            // Advance to the next buffer segment if this one is exhausted.
            if (pos == limit) {
                s = s!!.next!!
                pos = s.pos
                data = s.data
                limit = s.limit
                if (s === head) {
                    s = null // No more segments! The next trie node will be our last.
                }
            }

            // Each choice's target sits selectChoiceCount entries after its byte. With 3 choices,
            // byte k has its target at k + 3.
            val selectedPosition = trie[trieIndex + selectChoiceCount]
            if (selectedPosition >= 0) return selectedPosition // Found an exact match.
            trieIndex = -selectedPosition // Continue the trie at the new index.
        }
    }

    // Reached only when the buffer ran out partway through the trie.
    return if (selectTruncated) -2 else prefixIndex
}
