// Stand-in for the app's REST backend (ApiService paths), the log host (liveChat), the translation
// service (detect/translate), the OSS upload target and the third-party pay page, on one JDK HTTP server.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

internal val routes = """
92749a78-e44b-4232-89f5-dabba8eda5c3 rearCameraOpen|0eb39d86-ecd2-4b20-befb-7fee398d4d33 pickUp|0c68d9ea-7e1d-499d-940a-0dc0bdf90c18 deleteAccount
fa144f21-eb18-4169-9b1f-83ee01706c43 updateAgoraUid|5d40a794-596b-47a5-b1cd-f34c60f5e14d submitInstallReferer|20fee0cf-bf57-4c7e-b90c-4b477dbf69f9 flashChat
eba4d7e5-0469-4f96-ab67-3d420fc9fa45 flashChat|d8cc4d56-239c-4de5-aba1-922b7faff36b oauth|d368b668-a2e1-4fb6-a46d-0853ac93169a randomSentence
76dd30bb-e7d4-42d7-90c7-76094c8e63f6 addFriend|2bf0ff2e-daea-4dc2-805e-74df0fcf424c getUserInfo|5df9cdbf-8ded-4dcb-b706-f9d4322ac827 getGoodsLastSpecialOfferV2
8850dd0b-6515-4f8d-b0cc-997aa73470ff channelCreate|2b0191c6-258e-4a32-b1dc-9402f4344878 evaluateSubmit|a94eb52c-353b-4193-ad8e-c40dc2890318 bannerInfo
0247f152-bb84-4d29-a4f0-6fa23c8b9ac1 checkBroadcasterInvitation|bd34242d-f542-4e95-aa4e-6827b4905d2a activeing|e49e55c2-5eae-412f-8d06-1c3bbf1c0984 goodsSearch
335945db-b30e-4fc7-860d-6036994b20ad rearCameraConfig|936ef48b-26dc-477a-8954-781254525bb8 getRongCloudToken|0ad14444-a628-476d-b4ea-e6e6001f9788 rechargePaymentGp
1df2dd6a-3641-49e0-9880-f82ace7ef4b6 complainRemoveBlock|0c1d86bb-461c-4040-932e-fb23bdf6b7d9 giveUserGifts|75d6a7f6-1120-4407-bb27-92a135403650 getPayChannel
d1d1a701-de3f-468d-9883-e39aa836cd09 logout|bce648b8-7aed-4f25-80dc-fc15d1416958 baseInfoSearch|071f1586-6821-4aee-ae10-e7ae73782321 getUserCoins
78a0ae24-70ee-4d08-8a17-bd023d800af3 hangUp|d4902ef2-b7a5-4c9e-a669-314ef7af37dd updateAvatar|e8ec91dd-14f6-48c1-8f66-578eaa1da573 giftUserCode
d8598060-6d27-4ba5-839e-123834e068ed unFriend|1999fba1-21eb-414a-bade-95370eb4396c listV2Gift|d086dc31-6126-4643-ab2e-585dd1bdd264 presentedGet
3710e30a-5f93-469f-8f10-440d88560a74 strongGuideConfig|82a52375-1478-480b-8133-81e12658688f saveUserInfo|d4d59e70-830e-4868-8410-8c5dab27440c coinPresentedGet
af03eb47-cc39-4df8-abc0-956e38e12bce updateMedia|5b242dd7-3cd0-4a3a-8ab9-758df9b8dd80 getAppConfig|0cdb4a50-3421-412b-8bcc-41a9b529bd05 matchCancel
22e313b4-e639-41d8-846f-d74beac1e718 modeSwitch|e2e685a6-39be-4752-b441-5058c393eb4d getUserListOnlineStatus|98ef782d-33fa-432b-989f-6a30bc8062c3 callResult
80482fe8-e48e-4a18-ae8f-05de92a345ce getStories|a38131c2-123f-44a6-8612-fa18579ccf88 complainBlockList|d675fb9e-acdd-499e-bacc-f6332a42d435 getFriendsListPage
e97541fd-44b8-430c-92cd-fcc121bbf5bb getBroadcasterExtraInfo|acd05d08-7365-49f2-adce-859e044ddb8f switchNotDisturb|1c869927-ea5c-43b8-9d15-fa8ce08db6aa rankUsers
2b77ed0c-a2c0-41a6-be01-c93d4eb70e53 randomBroadcaster|ddcacb8c-9fd2-40ce-b3ea-d35d6042764f getUserOnlineStatus|d02e1022-435b-448b-b783-41c721c06106 getStrategy
1563de9c-d77e-470b-b28e-d554ad2100dd rankBroadcasters|50e0fcea-1b47-4f5f-b0d1-5d854a4c1505 createImSession|fddb196f-5147-465c-90f9-d833cdf9cbc6 ascribeRecord
3fde36df-47a9-4da0-919e-ca5c83b9294f rechargeCreate|1b9ac80a-7508-4a9c-895c-1ae54f5ebe6a getOssPolicy|68f35eb9-6486-4090-9881-52a445d446a0 complainInsertRecord
229b7ba6-51c2-442b-b81a-74b1d06d75e6 broadcasterInvitation|90984c0a-b240-4bcc-8771-0bd84f15d235 channelJoin|5b53d22b-8762-4300-958c-589d4f9bdcee userFaqGet
3359b1bf-de27-47a1-a12b-8d44a9471081 saveUserBaseInfo|15461fe3-ca1b-49e0-9ce5-7f2dfad7af37 getSubscription|1d168d46-f907-4c7c-abf9-ea81df597e8d wallSearch
70ccf544-06a8-4ec1-a1f7-e6b46a03acf0 getGiftCount""".trim().split('|', '\n').associate { it.substringBefore(' ') to it.substringAfter(' ') }

class Api(private val s: Store, private val base: () -> String) {
    private val gson = GsonBuilder().serializeNulls().create()

    fun handle(ex: HttpExchange) = try {
        val path = ex.requestURI.path
        when {
            path == "/log/live-chat" -> liveChat(ex)
            path.startsWith("/translate/") -> translate(ex, path.removePrefix("/translate/"))
            path.startsWith("/oss") -> if (ex.requestMethod == "POST") upload(ex) else file(ex, path.removePrefix("/oss/"))
            path == "/pay/notify" -> payNotify(ex)
            path.startsWith("/pay/") -> payPage(ex, path.removePrefix("/pay/"))
            path == "/im/send" -> api(ex, "imSend")
            else -> routes[path.trimStart('/')]?.let { api(ex, it) } ?: send(ex, 404, "text/plain", "Not found".toByteArray())
        }
    } catch (e: Exception) {
        e.printStackTrace(); runCatching { send(ex, 500, "text/plain", e.toString().toByteArray()) }
    } finally { ex.close() }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }

    private fun json(ex: HttpExchange, v: Any?) = send(ex, 200, "application/json; charset=utf-8", gson.toJson(v).toByteArray())
    private fun envelope(ex: HttpExchange, code: Int, msg: String, data: Any?) =
        json(ex, mapOf("code" to code, "key" to (if (code == 0) "success" else "error"), "msg" to msg, "data" to data))

    private fun query(ex: HttpExchange): Map<String, List<String>> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .map { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        .groupBy({ it.first }, { it.second })

    /** Query fields, then JSON or form body fields, as one object. */
    private fun params(ex: HttpExchange, raw: String): JsonObject {
        val o = JsonObject()
        query(ex).forEach { (k, v) -> o.addProperty(k, v.last()) }
        val json = runCatching { JsonParser.parseString(raw) }.getOrNull()
        if (json != null && json.isJsonObject) json.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, v) }
        else raw.split('&').filter { it.contains('=') }
            .forEach { o.addProperty(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('='), "UTF-8")) }
        return o
    }

    private fun auth(ex: HttpExchange): User {
        val h = ex.requestHeaders.getFirst("Authorization")
        if (h.isNullOrBlank()) throw Fail(1002, "Token is empty")
        if (!h.startsWith("Bearer ")) throw Fail(1004, "Token format error")
        val t = h.removePrefix("Bearer ").trim()
        if (t in s.replaced) throw Fail(1006, "Logged in on another device")
        val u = s.users[s.tokens[t]] ?: throw Fail(1001, "Token invalid")
        return if (u.deleted) throw Fail(1003, "Token error") else u
    }

    private fun api(ex: HttpExchange, name: String) {
        val b = params(ex, ex.requestBody.readBytes().toString(Charsets.UTF_8))
        try {
            envelope(ex, 0, "success", synchronized(s) { call(ex, name, b) })
        } catch (f: Fail) {
            envelope(ex, f.code, f.message ?: "error", null)
        }
    }

    private fun call(ex: HttpExchange, name: String, b: JsonObject): Any? {
        if (name == "oauth") return s.login(b.int("oauthType"), b.str("token").orEmpty())
        if (name == "getAppConfig") {
            val c = s.obj("appConfig")
            return mapOf("ver" to c.int("ver"), "items" to if (b.int("ver") >= c.int("ver")) JsonArray() else c["items"])
        }
        val me = auth(ex)
        fun other(k: String = "userId") = b.id(k).takeUnless { it.isNullOrBlank() }?.let { s.user(it) } ?: me
        return when (name) {
            "getUserInfo" -> s.userInfo(other(), me)
            "getUserCoins" -> mapOf("availableCoins" to me.coins)
            "saveUserInfo", "saveUserBaseInfo" -> {
                b.str("nickname")?.let { if (it.isBlank() || it.length > s.rule("maxNickname")) throw Fail(10050, "Invalid nickname"); me.nickname = it }
                b.str("about")?.let { if (it.length > s.rule("maxAbout")) throw Fail(10051, "About too long"); me.about = it }
                b.int("gender").takeIf { it in 1..2 }?.let { me.gender = it }
                b.str("birthday")?.takeIf { it.isNotBlank() }?.let { me.birthday = it }
                b.str("country")?.let { me.country = it }
                b.str("language")?.let { me.language = it }
                (b.str("avatar") ?: b.str("avatarPath"))?.let { me.avatar = uploaded(it, me) }
                me.registered = true
                s.userInfo(me, me)
            }
            "updateAvatar" -> { me.avatar = uploaded(b.str("avatarPath"), me); s.avatarResp(me.avatar) }
            "updateMedia" -> {
                when (b.int("actionType")) {
                    1 -> me.media.add(Media(s.next("m"), b.str("mediaType") ?: "photo", uploaded(b.str("mediaPath"), me)))
                    2 -> me.media.firstOrNull { it.mediaId == b.str("updateMediaId") }?.mediaPath = uploaded(b.str("mediaPath"), me)
                    3 -> if (!me.media.removeIf { it.mediaId == b.id("deleteMediaId") }) throw Fail(10052, "Media not found")
                    else -> throw Fail(10053, "Unknown action")
                }
                s.mediaList(me)
            }
            "getStrategy" -> s.obj("strategy").deepCopy().apply {
                getAsJsonObject("flashChatConfig").apply { addProperty("isFreeCall", me.freeCalls > 0); addProperty("residueFreeCallTimes", me.freeCalls) }
                addProperty("isMatchCallFree", me.freeCalls > 0); addProperty("timestamp", System.currentTimeMillis().toString())
                addProperty("imSessionBalance", me.imBalance); add("imSessionBroadcasterIds", gson.toJsonTree(me.imSessions))
            }
            "bannerInfo" -> s.list("banners").map { it.asJsonObject.deepCopy().apply { addProperty("pic", s.url(str("pic"))); str("jumpUrl")?.let { u -> addProperty("jumpUrl", s.url(u)) } } }
            "goodsSearch" -> listOfNotNull(s.promotion(me)) + s.list("goods").map { s.goodsJson(it.asJsonObject) }
            "getSubscription" -> s.list("subscriptions").map { s.goodsJson(it.asJsonObject) }
            "getPayChannel" -> mapOf("extra" to mapOf("isShowTppPopout" to false, "tppPopoutType" to 0, "chooseChannel" to "GP"),
                "channelList" to s.list("payChannels").map { it.asJsonObject.deepCopy().apply { addProperty("iconUrl", s.url(str("iconUrl"))) } })
            "strongGuideConfig" -> s.obj("strongGuide").deepCopy().apply { addProperty("inIcon", s.url(str("inIcon"))) }
            "presentedGet" -> s.promotion(me)
            "coinPresentedGet" -> if (me.rewardPending > 0 && me.registered) {
                val c = me.rewardPending; me.rewardPending = 0; me.coins += c; s.coinsChanged(me)
                mapOf("coins" to c, "title" to "Welcome gift", "bottomDocument" to "$c coins were added to your balance")
            } else mapOf("coins" to 0, "title" to null, "bottomDocument" to null)
            "getGoodsLastSpecialOfferV2" -> s.offers(me).filter { b.str("invitationId").isNullOrBlank() || it.str("invitationId") == b.str("invitationId") }
            "checkBroadcasterInvitation" -> s.invitation(b.str("invitationId")) != null
            "broadcasterInvitation" -> s.invitation(b.str("invitationId"))?.let { listOf(s.goodsJson(it.getAsJsonObject("goods"), mapOf("invitationId" to it.str("invitationId")))) }
                ?: throw Fail(10022, "Invitation expired")
            "rechargeCreate" -> s.createOrder(me, b, base() + "/pay")
            "rechargePaymentGp" -> s.verifyGp(me, b)
            "giveUserGifts" -> s.gift(me, b)
            "giftUserCode" -> s.list("gifts").map { it.asJsonObject }.firstOrNull { it.str("code") == b.str("code") }?.let { s.giftItem(it) } ?: throw Fail(10040, "Gift not found")
            "listV2Gift" -> s.list("gifts").map { s.giftItem(it.asJsonObject) }
            "getGiftCount" -> other().let { u ->
                val gifts = s.list("gifts").map { it.asJsonObject }.filter { (u.gifts[it.str("code")] ?: 0) > 0 }
                fun nums(special: Boolean) = gifts.filter { (it.str("giftDesc") == "special") == special }.map { mapOf("code" to it.str("code"), "num" to u.gifts[it.str("code")], "url" to s.url(it.str("iconPath"))) }
                mapOf("activityGiftNum" to emptyList<Any>(), "normalGiftNum" to nums(false), "specialEffectsGiftNum" to nums(true))
            }
            "getBroadcasterExtraInfo" -> other().let { u -> mapOf("giftList" to u.gifts.keys.toList(), "specialEffectsGiftList" to emptyList<Any>(),
                "labelsList" to u.labels, "applicableTags" to u.evalTags.entries.sortedByDescending { it.value }.take(3).map { it.key }) }
            "wallSearch" -> s.wall(me, b, false)
            "getStories" -> s.wall(me, b, true)
            "rankUsers", "rankBroadcasters" -> s.ranking(me, name == "rankBroadcasters", b.int("count").takeIf { it > 0 } ?: b.int("pageSize"))
            "randomSentence" -> s.list("sentences").map { it.asString }.shuffled()
            "randomBroadcaster" -> s.broadcasters(me).let { l -> l.filter { s.status(it.userId) == "Online" }.ifEmpty { l } }.randomOrNull()
                ?.let { s.userInfo(it, me) } ?: throw Fail(10035, "No broadcaster")
            "flashChat" -> s.flash(me, b)
            "matchCancel" -> s.channels.values.filter { it.match && it.from == me.userId && it.state == "ringing" }.forEach { s.end(it, 1, me.userId) }.let { true }
            "channelCreate" -> s.create(me, b)
            "channelJoin" -> s.join(me, b.str("channelName"))
            "pickUp" -> s.pickUp(me, b.str("channelName"))
            "hangUp" -> s.channel(me, b.str("channelName")).let { c ->
                if (c.match && c.to.isEmpty() && me.userId != c.from) c.offered.remove(me.userId) else s.end(c, b.int("handUpReason"), me.userId)
                true
            }
            "updateAgoraUid" -> { me.agoraUid = b.str("agoraUid").orEmpty(); true }
            "callResult" -> s.result(me, b.str("channelName"))
            "evaluateSubmit" -> s.evaluate(me, b)
            "rearCameraConfig" -> mapOf("isOpenCamera" to (me.rearUntil > System.currentTimeMillis()), "openCoins" to s.rule("openCoins"), "openDay" to s.rule("openDay"))
            "rearCameraOpen" -> {
                if (me.rearUntil <= System.currentTimeMillis()) { s.charge(me, s.rule("openCoins")); me.rearUntil = System.currentTimeMillis() + s.rule("openDay") * 86400000L }
                true
            }
            "getUserOnlineStatus" -> s.status(s.user(b.id("userId")).userId)
            "getUserListOnlineStatus" -> (query(ex)["userIds"] ?: emptyList()).flatMap { it.split(',') }.associateWith { s.status(it) }
            "addFriend" -> s.user(b.id("followUserId")).let { if (it === me) throw Fail(10036, "Cannot follow yourself"); me.follows.add(it.userId); true }
            "unFriend" -> me.follows.remove(b.id("followUserId")).let { true }
            "getFriendsListPage" -> me.follows.mapNotNull { s.users[it]?.takeIf { u -> !u.deleted } }.drop((b.int("page").coerceAtLeast(1) - 1) * (b.int("limit").takeIf { it > 0 } ?: 20))
                .take(b.int("limit").takeIf { it > 0 } ?: 20).map { u ->
                    mapOf("userId" to u.userId, "userType" to u.userType, "nickname" to u.nickname, "avatar" to s.url(u.avatar), "avatarUrl" to s.url(u.avatar),
                        "gender" to u.gender, "birthday" to u.birthday, "age" to s.age(u.birthday), "language" to u.language, "country" to u.country,
                        "about" to u.about, "isSpecialFollow" to false, "onlineStatus" to s.status(u.userId), "level" to u.level, "isVip" to s.vip(u), "isFollow" to true)
                }
            "baseInfoSearch" -> (b.getAsJsonArray("userIds") ?: JsonArray()).mapNotNull { s.users[it.asString] }.map { u ->
                mapOf("userId" to u.userId, "nickname" to u.nickname, "avatar" to s.url(u.avatar), "avatarUrl" to s.url(u.avatar)) }
            "complainBlockList" -> me.blocks.mapNotNull { s.users[it] }.map { u -> mapOf("nickName" to u.nickname, "avatar" to s.url(u.avatar), "age" to s.age(u.birthday),
                "registerCountry" to u.country, "broadcasterId" to u.userId, "gender" to u.gender, "isBlock" to 1) }
            "complainInsertRecord" -> s.user(b.id("broadcasterId")).let { u ->
                if (b.str("complainCategory") == "Block") me.blocks.add(u.userId)
                s.reports += mapOf("from" to me.userId, "about" to u.userId, "category" to b.str("complainCategory"), "sub" to b.str("complainSub")); true
            }
            "complainRemoveBlock" -> me.blocks.remove(b.id("blockUserId")).let { true }
            "getRongCloudToken" -> s.rongTokens.getOrPut(me.userId) { "rc-" + java.util.UUID.randomUUID() }
            "activeing" -> { me.lastActive = System.currentTimeMillis(); true }
            "modeSwitch" -> { me.mode = b.int("mode"); true }
            "switchNotDisturb" -> { b.bool("isSwitchNotDisturbCall")?.let { me.dndCall = it }; b.bool("isSwitchNotDisturbIm")?.let { me.dndIm = it }; true }
            "logout" -> { s.tokens.values.removeIf { it == me.userId }; true }
            "deleteAccount" -> {
                if (s.busy(me.userId) != null) throw Fail(10037, "Please end the call first")
                me.deleted = true; s.tokens.values.removeIf { it == me.userId }; true
            }
            "userFaqGet" -> s.obj("faq").deepCopy().apply { getAsJsonArray("faqInfoList").forEach { f -> f.asJsonObject.str("imageUrl")?.let { f.asJsonObject.addProperty("imageUrl", s.url(it)) } } }
            "getOssPolicy" -> ossPolicy(me)
            "submitInstallReferer", "ascribeRecord" -> { s.reports += mapOf("from" to me.userId, "category" to name, "data" to b.toString()); true }
            "imSend" -> s.imSend(me, b)
            "createImSession" -> {
                val id = s.user(b.id("broadcasterId")).userId
                if (id !in me.imSessions) { if (me.imBalance <= 0) throw Fail(10038, "No IM sessions left"); me.imBalance--; me.imSessions += id }
                mapOf("broadcasterIds" to me.imSessions, "balance" to me.imBalance)
            }
            else -> throw Fail(404, "Unknown")
        }
    }

    private fun uploaded(path: String?, me: User): String =
        path?.takeIf { it in s.files && it.startsWith("user/${me.userId}/") || it.startsWith("seed/") || it.startsWith("http") } ?: throw Fail(10054, "File not uploaded")

    // ---- OSS: a signed PostObject policy and the target that checks it and stores the file
    private fun hmac(v: String) = Base64.getEncoder().encodeToString(Mac.getInstance("HmacSHA1").apply {
        init(SecretKeySpec(s.rules.str("ossSecret")!!.toByteArray(), "HmacSHA1")) }.doFinal(v.toByteArray()))

    private fun ossPolicy(me: User): Map<String, Any?> {
        val dir = "user/${me.userId}/"
        val exp = Instant.now().plusSeconds(600)
        val policy = Base64.getEncoder().encodeToString(gson.toJson(mapOf("expiration" to exp.toString(),
            "conditions" to listOf(listOf("starts-with", "\$key", dir), listOf("content-length-range", 0, 10485760)))).toByteArray())
        val cb = Base64.getEncoder().encodeToString(gson.toJson(mapOf("callbackUrl" to base() + "/oss",
            "callbackBody" to "filename=\${object}&size=\${size}&mimeType=\${mimeType}&height=\${imageInfo.height}&width=\${imageInfo.width}")).toByteArray())
        return mapOf("accessKeyId" to s.rules.str("ossKeyId"), "policy" to policy, "signature" to hmac(policy), "expire" to exp.epochSecond.toString(),
            "dir" to dir, "host" to base() + "/oss", "callback" to cb)
    }

    /**
     * Unlike the OSS service, this target never posts to the callback URL that ossPolicy encodes;
     * it answers the upload itself, with the stored key, size, MIME type and image size in a JSON
     * envelope.
     */
    private fun upload(ex: HttpExchange) {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        val parts = multipart(ex.requestBody.readBytes(), boundary)
        fun f(k: String) = parts[k]?.second?.toString(Charsets.UTF_8).orEmpty()
        val result = synchronized(s) {
            try {
                val policy = runCatching { JsonParser.parseString(String(Base64.getDecoder().decode(f("policy")))).asJsonObject }.getOrNull()
                // Each failure here becomes an HTTP 200 envelope with a code from 10060 to 10064,
                // where OSS answers with an XML error and a 4xx status.
                val file = parts["file"] ?: throw Fail(10060, "No file")
                val dir = policy?.getAsJsonArray("conditions")?.map { it.asJsonArray }?.firstOrNull { it[0].asString == "starts-with" }?.get(2)?.asString
                when {
                    f("ossaccessKeyId") != s.rules.str("ossKeyId") || f("signature") != hmac(f("policy")) || policy == null -> throw Fail(10061, "Signature mismatch")
                    Instant.parse(policy.str("expiration")).isBefore(Instant.now()) -> throw Fail(10062, "Policy expired")
                    dir == null || !f("key").startsWith(dir) || f("key").contains("..") -> throw Fail(10063, "Key not allowed")
                    // The size limit is the fixed 10485760 bytes and is not read from the policy's
                    // content-length-range, which OSS enforces as the policy states it.
                    file.second.size > 10485760 -> throw Fail(10064, "File too large")
                }
                s.files[f("key")] = file
                val img = runCatching { ImageIO.read(ByteArrayInputStream(file.second)) }.getOrNull()
                0 to mapOf("filename" to f("key"), "size" to file.second.size.toString(), "mimeType" to file.first,
                    "width" to (img?.width ?: 0).toString(), "height" to (img?.height ?: 0).toString())
            } catch (e: Fail) { e.code to e.message }
        }
        if (result.first == 0) envelope(ex, 0, "success", result.second) else envelope(ex, result.first, result.second as String, null)
    }

    /** name -> (content type, bytes) of each part of a multipart/form-data body. */
    private fun multipart(body: ByteArray, boundary: String): Map<String, Pair<String, ByteArray>> {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { it.contains("\r\n\r\n") }.associate { p ->
            val head = p.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
            val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream"
            name to (type to p.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun file(ex: HttpExchange, key: String) {
        // A missing key gets a plain-text 404, where OSS sends an XML NoSuchKey error; a seed/ key
        // with no stored file gets a generated placeholder instead, if its extension has one.
        val f = synchronized(s) { s.files[key] } ?: if (key.startsWith("seed/")) placeholder(key) else null
        if (f == null) send(ex, 404, "text/plain", "No such object".toByteArray()) else send(ex, 200, f.first, f.second)
    }

    /** Seed media have no files: a photo, avatar or gift picture is a small solid image in its key's format, a video the plain clip placeholder.mp4, a web page a plain page titled by its name. */
    private fun placeholder(key: String): Pair<String, ByteArray>? = when (val ext = key.substringAfterLast('.').lowercase()) {
        "html" -> key.substringAfterLast('/').substringBeforeLast('.').let { "text/html; charset=utf-8" to "<html><head><title>$it</title></head><body><h1>$it</h1></body></html>".toByteArray() }
        "mp4" -> Api::class.java.getResource("/placeholder.mp4")?.let { "video/mp4" to it.readBytes() }
        "png", "jpg", "jpeg" -> BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB).let { img ->
            img.createGraphics().apply { color = Color(0x9C27B0); fillRect(0, 0, 64, 64); dispose() }
            (if (ext == "png") "image/png" else "image/jpeg") to ByteArrayOutputStream().also { ImageIO.write(img, if (ext == "png") "png" else "jpg", it) }.toByteArray()
        }
        else -> null
    }

    private fun payPage(ex: HttpExchange, no: String) {
        val o = synchronized(s) { s.orders[no] }
        val html = if (o == null) "<h1>Unknown order</h1>" else
            "<h1>Order $no</h1><p>${o.goods.str("code")}: ${o.goods.str("price")} USD</p><p>Status: ${if (o.paid) "paid" else "unpaid"}</p>" +
                "<p>This payment provider stand-in takes no payments.</p>"
        send(ex, if (o == null) 404 else 200, "text/html; charset=utf-8", "<html><body>$html</body></html>".toByteArray())
    }

    /** The payment provider's callback to the backend, {orderNo, status, amount}: "success" once it marks the order paid. */
    private fun payNotify(ex: HttpExchange) {
        val b = params(ex, ex.requestBody.readBytes().toString(Charsets.UTF_8))
        val ok = synchronized(s) { s.providerPaid(b.str("orderNo"), b.str("status"), b.str("amount")?.toDoubleOrNull()) }
        send(ex, if (ok) 200 else 400, "text/plain", (if (ok) "success" else "fail").toByteArray())
    }

    // ---- log host: a JSON array of records per post
    private fun liveChat(ex: HttpExchange) {
        val body = runCatching { JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)) }.getOrNull()
        if (body == null || !body.isJsonArray) return envelope(ex, 10070, "Expected a JSON array", null)
        synchronized(s) { s.logs.addAll(body.asJsonArray) }
        envelope(ex, 0, "success", true)
    }

    // ---- translation service: {"data": ...} replies, keyed by the app config's translation key
    private fun translate(ex: HttpExchange, op: String) {
        val q = query(ex).mapValues { it.value.last() }
        // A wrong key is answered with HTTP 200 and an error body, while the translation service
        // sends its error object with status 400.
        if (q["key"] != s.configValue(s.rules.str("glt")!!)) return json(ex, mapOf("error" to mapOf("code" to 400, "message" to "API key not valid")))
        // Only the last q value is used, so one request translates one text; the service takes
        // repeated q values and returns one translation for each.
        val text = q["q"].orEmpty()
        val dict = s.obj("dictionary")
        val words = Regex("\\p{L}+").findAll(text.lowercase()).map { it.value }.toList()
        fun detect(): String {
            val c = text.firstOrNull { Character.isLetter(it) } ?: return "und"
            val script = mapOf(Character.UnicodeScript.ARABIC to "ar", Character.UnicodeScript.DEVANAGARI to "hi", Character.UnicodeScript.HAN to "zh",
                Character.UnicodeScript.HANGUL to "ko", Character.UnicodeScript.HIRAGANA to "ja", Character.UnicodeScript.KATAKANA to "ja",
                Character.UnicodeScript.CYRILLIC to "ru", Character.UnicodeScript.THAI to "th")[Character.UnicodeScript.of(c.code)]
            return script ?: dict.entrySet().maxByOrNull { (_, d) -> words.count { d.asJsonObject.has(it) } }
                ?.takeIf { (_, d) -> words.any { d.asJsonObject.has(it) } }?.key ?: "en"
        }
        when (op) {
            "v2/detect" -> json(ex, mapOf("data" to mapOf("detections" to listOf(listOf(mapOf("language" to detect(), "confidence" to 1, "isReliable" to true))))))
            "v2" -> {
                val src = q["source"].takeUnless { it.isNullOrBlank() } ?: detect()
                // A missing target gives an empty code, so fromEn finds no dictionary and the
                // words come back in their English form; the service rejects a request that has no
                // target.
                val to = q["target"].orEmpty()
                fun toEn(w: String) = dict.getAsJsonObject(src)?.get(w)?.asString ?: w
                fun fromEn(w: String) = dict.getAsJsonObject(to)?.entrySet()?.firstOrNull { it.value.asString == w }?.key ?: w
                // Unlike the service, translation is word by word through English. Each letter run
                // is lowercased, mapped from source to English, then to the first target key whose
                // value matches. A word with no entry passes through lowercased: with target es,
                // "World" becomes "world", and punctuation and spacing are kept. When source
                // equals target, the text is returned unchanged.
                val out = if (src == to) text else Regex("\\p{L}+").replace(text) { m -> fromEn(toEn(m.value.lowercase())) }
                // detectedSourceLanguage is always sent, even when the request gave a source; the
                // service includes it only when it detected the language itself.
                json(ex, mapOf("data" to mapOf("translations" to listOf(mapOf("translatedText" to out, "detectedSourceLanguage" to src)))))
            }
            else -> send(ex, 404, "text/plain", "Not found".toByteArray())
        }
    }
}
