/*
 * A named boolean flag, which GateKeeperCache stores under its name for each app id.
 */
package gatekeeper

data class GateKeeper(val name : String , val value : Boolean)
