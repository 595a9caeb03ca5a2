/*
 * Keeps one process-wide list of the last 20 command ids so that repeats can be rejected.
 */
package app.support

abstract class CommandHistory {
    companion object {
        private val MAX_HISTORY_SIZE = 20
        private val history = mutableListOf<String>()

        fun recordCommand(commandId: String): Boolean {
            // Duplicates return false without changing the order. Once a 21st id arrives the
            // oldest is dropped, so that id can be recorded again.
            if (history.contains(commandId))return false

            history.add(commandId)
            if (history.size > MAX_HISTORY_SIZE) {
                history.removeAt(0)
            }

            return true
        }
    }
}
