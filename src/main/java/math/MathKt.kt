/*
 * Folds any number of Float or Int values down to their smallest or largest; with no extra
 * arguments each function returns a.
 */
package math

import kotlin.math.max
import kotlin.math.min

inline fun minOf(a: Float, vararg other: Float): Float {
    var value = a
    for (x in other) value = min(value, x)
    return value
}

inline fun maxOf(a: Float, vararg other: Float): Float {
    var value = a
    for (x in other) value = max(value, x)
    return value
}

inline fun maxOf(a: Int, vararg other: Int): Int {
    var value = a
    for (x in other) value = max(value, x)
    return value
}

/**
 * When the values are equal it returns a, so maxOf(x, y) keeps the first argument on ties.
 */
fun <T>maxOf(
    a: T, b: T
): T where T: Comparable<T> =
        if (a >= b) a else b
