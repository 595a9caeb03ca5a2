package config

/** Field names of the purchase events logged to the server. */
object EventKeys {
    const val event = "event"
    const val code = "code"
    const val uuid = "uuid"
    const val orderId = "orderId"
    const val result = "result"
    const val resultCode = "resultCode"
    const val durationTime = "durationTime"
    const val elapsedTime = "elapsedTime"
}
