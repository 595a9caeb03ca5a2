package config

import app.support.getStringResource
import com.lanrezo.R

/** App-wide settings: the pay sources sent with recharge orders and fixed texts. */
object AppConfig {
    const val vipPaySource = "vip"

    fun defaultPaySource(): String = "recharge"

    val defaultPraiseButtonText: String get() = getStringResource(R.string.praise)
}
