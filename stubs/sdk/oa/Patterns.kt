// Stand-in for the floating-window library's pattern enums (obfuscated oa.a_2 = show pattern, oa.b_2 = side pattern):
// only the constants the app uses.
package oa

enum class a_2 { CURRENT_ACTIVITY }

enum class b_2 {
    DEFAULT, LEFT, RIGHT, TOP, BOTTOM, AUTO_HORIZONTAL, AUTO_VERTICAL,
    RESULT_LEFT, RESULT_RIGHT, RESULT_TOP, RESULT_BOTTOM, RESULT_HORIZONTAL, RESULT_VERTICAL, RESULT_HALF_RECOVER
}
