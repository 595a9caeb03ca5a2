/*
 * Three key holders, one per chat view model. Each provide is static for Java callers and returns
 * a constant string.
 */
package chat

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object ChatViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.chat.ChatViewModel" } }
object TranslateMessageViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.chat.TranslateMessageViewModel" } }
object TranslateMigrateViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.chat.TranslateMigrateViewModel" } }
