package wheelview

/** Whether a wheel draws its selection band, and whether each step gives haptic feedback. */
data class SelectorOptions(val enabled: Boolean = true, val selectEffectEnabled: Boolean = true)
