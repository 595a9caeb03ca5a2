/*
 * Caches gate keepers per app id in nested concurrent maps, replacing an app's whole map on each
 * set.
 */
package gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperCache {

    private val cache = ConcurrentHashMap<String , ConcurrentHashMap<String , GateKeeper>>()

    /**
     * An unknown app id gives null; otherwise a new list copy of the values, in no fixed order.
     */
    fun getGateKeepers(appId : String) : List<GateKeeper>? = cache[appId]?.entries?.run {
        ArrayList<GateKeeper>(size).apply {
            this@run.forEach { add(it.value) }
        }
    }

    fun setGateKeepers(appId : String , gateKeeperList : List<GateKeeper>) {
        // The inner map is filled before it is published, and for duplicate names the last entry
        // wins.
        ConcurrentHashMap<String , GateKeeper>().apply {
            gateKeeperList.forEach { put(it.name , it) }
        }.also { cache[appId] = it }
    }
}
