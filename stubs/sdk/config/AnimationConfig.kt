// Stand-in for the floating-window library's window config, as far as its animators read it.
package config

import interfaces.StoryPlaybackController
import oa.b_2

class AnimationConfig(var animatorFactory: StoryPlaybackController? = null, var sidePattern: b_2 = b_2.DEFAULT)
