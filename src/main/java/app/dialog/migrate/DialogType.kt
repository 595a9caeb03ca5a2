/*
 * Lists the kinds of home dialog and the states of a message translation.
 */
package app.dialog.migrate

enum class DialogType { RewardActivity, MigrateUser, RewardRegisterRewardOnce, RewardNewUserDiscount, VipSubscription }

enum class TranslateStatus { Idle, Translating, Translated }
