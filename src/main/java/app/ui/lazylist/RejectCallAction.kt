/*
 * Stops the ringtone through RingPlayer when the reject action is invoked.
 */
package app.ui.lazylist

import app.support.RingPlayer

internal class RejectCallAction : ()->Unit{
    override fun invoke() {
        // stop ring
        RingPlayer.stopRing()
    }
}
