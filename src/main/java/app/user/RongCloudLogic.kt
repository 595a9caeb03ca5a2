package app.user

import app.api.ApiService
import apierror.ApiException
import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import app.support.CommandHistory
import app.support.EventDispatcher
import app.support.NamedValue.Companion.named
import app.support.NamedValue.Companion.withValue
import app.support.getContentType2
import app.ui.lazylist.CoinRechargeViewModel2
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.lanrezo.data.models.rongcloud.HyperLinkMsg
import com.lanrezo.data.models.rongcloud.NoneFlagMsg
import com.lanrezo.data.models.rongcloud.SingleJsonMsg
import com.lanrezo.data.models.socket.SocketResponseEvent
import config.ConfigKeys
import storage.PreferenceStore
import io.rong.imlib.IRongCoreCallback
import io.rong.imlib.IRongCoreEnum
import io.rong.imlib.IRongCoreListener
import io.rong.imlib.RongCoreClient
import io.rong.imlib.RongIMClient
import io.rong.imlib.listener.OnReceiveMessageWrapperListener
import io.rong.imlib.model.InitOption
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.ReceivedProfile
import io.rong.message.CommandMessage
import io.rong.message.TextMessage
import app.userinit.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

object RongCloudLogic {

    var token: String? = null
        private set

    private val _state = MutableStateFlow(CounterState())
    val state: StateFlow<CounterState> = _state

    var isConnected=false

    private val connectCallback=ConnectCallbackImpl()
    private val connectionStatusListener=IRongCoreListener.ConnectionStatusListener { status ->
        AppLogger.error("IRongCoreListener.ConnectionStatusListener::"+status)
        when (status) {
            IRongCoreListener.ConnectionStatusListener.ConnectionStatus.TIMEOUT, IRongCoreListener.ConnectionStatusListener.ConnectionStatus.UNCONNECTED
            -> {
                AppLogger.error("rc connect timeout!")
                isConnected=false
                initRongCloud()
            }
            IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED ->{
            }else -> {

            }
        }
    }
    private val receiveMessageListener=ReceiveMessageListener()

    private fun initRongCloud(){
        AppScope.scope.launch(Dispatchers.IO) {
            try {
                var configManager = AppConfigManager
                var appKey=configManager.getChannelValue()
                migrateChatHistory(appKey)
                PreferenceStore.putString(ConfigKeys.rcAppKey,appKey)
                var areaCode = configManager.findConfigValue(ConfigKeys.rcAreaCode)

                var areaCodeValue = InitOption.AreaCode.BJ

                when(areaCode){
                    "" -> areaCodeValue = InitOption.AreaCode.BJ
                    "" -> areaCodeValue = InitOption.AreaCode.SG
                    "" -> areaCodeValue = InitOption.AreaCode.NA
                    "" -> areaCodeValue = InitOption.AreaCode.SA
                    "" -> areaCodeValue = InitOption.AreaCode.SG_B
                }

                val option = InitOption.Builder().build()
                option.areaCode = areaCodeValue

                AppLogger.error("reading to init rc")

                RongCoreClient.init(Utils.getApp(), appKey, option)
                //  The following is the static message registration method.
                registerMessageTypes()
                AppLogger.error("rc init complete,isNewRCData:${configManager.hasConfigKey()} ,appKey:$appKey ,areaCode:$areaCodeValue")

                RongCoreClient.addConnectionStatusListener(connectionStatusListener)



                if (!token.isNullOrEmpty()) {
                    RongCoreClient.connect(token, connectCallback)
                } else {
                    AppLogger.error("The token is null and please handle error.")
                    AppLogger.error("file: RCLogic.kt")
                }



                RongCoreClient.addOnReceiveMessageListener(receiveMessageListener)

            } catch (e: Exception) {
                AppLogger.error("" + e)
            }
        }

    }


    private suspend fun fetchRcToken() {
        try {
            val configManager = AppConfigManager
            val appKey = configManager.findConfigValue(ConfigKeys.rcAppKey)
            val apiService: ApiService = ApiService.apiService
            var token = apiService.getRongCloudToken(
                params = if (appKey != null) mapOf("appKey" to appKey) else emptyMap(),
            )
            if(token==null){
                AppLogger.error("Failed to get RongCloud token return ~~")
            }

            AppLogger.error("The RongCloud token was successfully acquired")
            this.token = token

        } catch (e: ApiException) {
            AppLogger.error("fail to get rc token" + e)
        } catch (e: Exception) {
            AppLogger.error("fail to get rc token" + e)
        }
    }

    fun clearToken(){
        token=null
    }

    /**
     * disconnect client
     */
    fun disconnect2() {
        RongIMClient.getInstance().disconnect(false)
    }

    /**
     * auto reconnect
     */
    suspend fun reconnectIfLoggedIn() {
        if (UserManager.state.value.isLogin) {
            fetchRcToken()
            initRongCloud()
        }
    }


    private class ConnectCallbackImpl :
        IRongCoreCallback.ConnectCallback() {

        override fun onSuccess(userId: String) {
            AppLogger.error("rc connected,userId" + userId)
            isConnected=true
            EventDispatcher.post("EVENT_RC_CONNECT_SUCCESS".named())
            launchStateUpdate()
        }

        override fun onError(errorCode: IRongCoreEnum.ConnectionErrorCode) {

        }

        override fun onDatabaseOpened(status: IRongCoreEnum.DatabaseOpenStatus?) {

        }

    }

    private class ReceiveMessageListener :
        OnReceiveMessageWrapperListener() {

        override fun onReceivedMessage(message: Message, profile: ReceivedProfile) {
            val totalCount: Int = profile.left
            val isOffline: Boolean = profile.isOffline
            val isHasPackage: Boolean = profile.hasPackage()
            AppLogger.error("RC receive message: messageType:" + message.objectName + " message:" + message)
            when (message.objectName) {
                "RC:TxtMsg" -> {
                    handleCompensationMessage(message)
                    if(Navigator.currentPage==Route.Chat.route){
                        EventDispatcher.post("EVENT_RECEIVE_MESSAGE".withValue(message))
                    }else{
                        val targetId=message.targetId
                        EventDispatcher.post("EVENT_UPDATE_CONVERSATION".withValue(targetId))
                    }
                }
                "RC:ImgMsg" -> {
                    if(Navigator.currentPage==Route.Chat.route){
                        EventDispatcher.post("EVENT_RECEIVE_MESSAGE".withValue(message))
                    }else{
                        val targetId=message.targetId
                        EventDispatcher.post("EVENT_UPDATE_CONVERSATION".withValue(targetId))
                    }
                }
                "RC:CmdMsg" -> {
                    handleCommandMessage(message.content as CommandMessage)
                }
                "LC:NoneFlagMsg" -> {
                    handleMessage(message)
                }
                "LC:SingleJsonMsg" -> {
                    handleMessage(message)
                }
                "LC:HyperLinkMsg" -> {
                    handleMessage(message)
                }
                "RC:VcMsg" ->{
                    if(Navigator.currentPage==Route.Chat.route){
                        EventDispatcher.post("EVENT_RECEIVE_MESSAGE".withValue(message))
                    }else{
                        val targetId=message.targetId
                        EventDispatcher.post("EVENT_UPDATE_CONVERSATION".withValue(targetId))
                    }
                }
                "RC:HQVCMsg" ->{

                    if(Navigator.currentPage==Route.Chat.route){
                        EventDispatcher.post("EVENT_RECEIVE_MESSAGE".withValue(message))
                    }else{
                        val targetId=message.targetId
                        EventDispatcher.post("EVENT_UPDATE_CONVERSATION".withValue(targetId))
                    }
                }
                "RC:GIFMsg" ->{

                    if(Navigator.currentPage==Route.Chat.route){
                        EventDispatcher.post("EVENT_RECEIVE_MESSAGE".withValue(message))
                    }else{
                        val targetId=message.targetId
                        EventDispatcher.post("EVENT_UPDATE_CONVERSATION".withValue(targetId))
                    }

                }
                else ->{
                    MessageRepository.deleteMessage(message)
                }
            }
        }
    }

    private fun handleCompensationMessage(message: Message){
        if(message.objectName=="RC:TxtMsg"){
            if((message.content.extra=="compensation")){
                val currentPage=Navigator.currentPage
                if(currentPage!=Route.Splash.route && currentPage!=Route.Login.route&&currentPage!= Route.Register.route){
                    var textMessage=message.content as TextMessage
                    CoinRechargeViewModel2.showError(textMessage.content.orEmpty())
                }
            }
        }
    }

    /**
     * handle Command Message
     */
    fun handleCommandMessage(message: CommandMessage) {

        if (message.data != null) {
            val event =
                GsonUtils.fromJson(message.data, SocketResponseEvent::class.java)
            if (!CommandHistory.recordCommand(event.commandId)) {
                return
            }
            when (event.command) {
                "onPickUp" -> {
                    CallStateHolder.onPickUp(event)
                }
                "onCall" -> {
                    CallStateHolder.onCallEvent(event)
                }
                "onDev" -> {
                }
                "onChat" -> {
                    EventDispatcher.post("EVENT_RC_COMMAND_MESSAGE".withValue(event
                    ))
                }
                "onGiftAsk" -> {
                    EventDispatcher.post("EVENT_RC_COMMAND_MESSAGE".withValue(event
                    ))
                }
                else -> {
                    AppLogger.error("no comsume message："+ event.command)
                }
            }
        }
    }

    fun handleMessage(message: Message){
        val extraFlag=message.content.getContentType2()
        if(extraFlag=="special_offer"){
            AppLogger.debug("RC listens for the message [NoneFlagMsg] to refresh the active state." + message.content.extra)
            EventDispatcher.post("EVENT_REFRESH_HOME_REWARD_ACTIVITY".withValue(message.content.extra))
            val msgRepository=MessageRepository
            msgRepository.deleteMessage(message)
            val t= message.targetId
            msgRepository.removeConversationAsync(targetId = t)
        }else{

            if(Navigator.currentPage==Route.Chat.route){
                EventDispatcher.post("EVENT_RECEIVE_MESSAGE".withValue(message))
            }else{
                val targetId=message.targetId
                EventDispatcher.post("EVENT_UPDATE_CONVERSATION".withValue(targetId))
            }
        }
    }

    private fun registerMessageTypes() {
        val list = mutableListOf<Class<out MessageContent>>()
        list.add(SingleJsonMsg::class.java)
        list.add(NoneFlagMsg::class.java)
        list.add(HyperLinkMsg::class.java)
        RongIMClient.registerMessageType(list)

    }


    suspend fun updateStateSuspend() {
        val count = MessageRepository.getTotalUnreadCount2()
        _state.update { it.copy(totalUnreadCount = count) }
    }

    fun launchStateUpdate() {
        AppScope.scope.launch {
            updateStateSuspend()
        }
    }

    private fun migrateChatHistory(appKey:String?){
        try {
            var copyFromKey = PreferenceStore.getString(ConfigKeys.rcAppKey)
            AppLogger.error("current use rc_ket: " + appKey)
            AppLogger.error("previous use rc_ket: " + copyFromKey)

            if (copyFromKey!!.isNotEmpty() && copyFromKey != appKey) {

                AppLogger.error("RC app_rc_key change need to copy file to new directory for chat history~~ previousKey:$copyFromKey,appKey:$appKey")
                var userId = UserManager.userId()
                FileUtils.copy(
                    Utils.getApp().filesDir.absolutePath + "" + copyFromKey + "" + userId + "",
                    Utils.getApp().filesDir.absolutePath + "" + appKey + "" + userId + ""
                )
            }
        } catch (e: Exception) {
            AppLogger.error("copy error:" + e.message)
        }
    }


}

data class CounterState(val totalUnreadCount: Int = 0)
