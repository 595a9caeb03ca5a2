/*
 * Carries the migrate-user dialog's text, in English by default, with its translation status and
 * lookup map.
 */
package app.dialog.migrate

/**
 * Each draft list is split where runtime values go, e.g. the balance sits between "(" and "
 * coins)", so the order of the fragments matters.
 */
data class MigrateUser(
    val type: TranslateStatus = TranslateStatus.Idle,
    val translateMap: Map<String, String> = mapOf(),
    val downloadButton: String = "Download & Get Free Coins",
    val showCoinDraftList: List<String> = listOf(
        "Your current coin balance (",
        " coins) will be kept in current application,and at ",
        " you will get:\n",
        " coin rewards\n*First recharge discount\n*Account information synchronization\n*The same hot hostesses"
    ),
    val showInviteDraftList: List<String> = listOf(
        "Fill in your invitation code: ",
        " on the ",
        "registration page, and all your personal information in the app will be synchronized."
    )
)
