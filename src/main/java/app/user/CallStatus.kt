/*
 * Names the stages of a call, from idle through incoming or outgoing, in a call, and hang-up.
 */
package app.user

enum class CallStatus { idle, incomingCall, outgoingCall, inCall, handUp, waitHandUpResult }
