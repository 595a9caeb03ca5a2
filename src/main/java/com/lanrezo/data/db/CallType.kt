package com.lanrezo.data.db

/** Kind of a call log entry; CallLogPage labels them by ordinal, so the order is fixed. */
enum class CallType { OutgoingCall, IncomingCall, RejectedCall, MissedCall, CancelledCall, UnAnsweredCall }
