package conversation

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object ConversationViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.message.conversation.ConversationViewModel" } }
