// Stand-in for the floating-window library's animation endpoints: where a side animation starts and ends, and on which axis.
package common

data class AnimationPosition(val target: Int, val start: Int, val isHorizontal: Boolean)
