// Stand-in for the app's backend state: users, broadcasters, coins, calls, orders, uploads and logs,
// seeded from stubs/server/data/seed.json; every change goes through here under one lock.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.Period
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class Fail(val code: Int, msg: String) : Exception(msg)

class Media(var mediaId: String = "", var mediaType: String = "photo", var mediaPath: String = "")

class User(
    var userId: String = "", var userType: Int = 1, var deviceId: String? = null, var nickname: String = "",
    var avatar: String = "", var gender: Int = 1, var birthday: String = "2000-01-01", var country: String = "",
    var about: String = "", var language: String = "en", var coins: Int = 0, var unitPrice: Int = 0, var level: Int = 0,
    var wallTags: MutableList<String> = mutableListOf(), var labels: MutableList<String> = mutableListOf(),
    var media: MutableList<Media> = mutableListOf(), var follows: MutableSet<String> = linkedSetOf(),
    var blocks: MutableSet<String> = linkedSetOf(), var gifts: MutableMap<String, Int> = linkedMapOf(),
    var income: Int = 0, var spent: Int = 0, var isRecharge: Boolean = false, var vipUntil: Long = 0,
    var dndCall: Boolean = false, var dndIm: Boolean = false, var freeCalls: Int = 0, var registered: Boolean = true,
    var createTime: Long = 0, var rearUntil: Long = 0, var rewardPending: Int = 0, var bought: MutableMap<String, Int> = linkedMapOf(),
    var imSessions: MutableList<String> = mutableListOf(), var imBalance: Int = 0, var evalTags: MutableMap<String, Int> = linkedMapOf(),
    var deleted: Boolean = false, var mode: Int = 0, var agoraUid: String = "", var lastActive: Long = 0,
)

class Channel(val name: String, val from: String, var to: String, var price: Int, val isFree: Boolean, val match: Boolean, val session: String) {
    val rtc = UUID.randomUUID().toString().replace("-", "")
    var state = "ringing"; var start = 0L; var end = 0L; var reason = 0; var evaluated = false
    val offered = linkedSetOf<String>(); val joined = linkedSetOf<String>(); var task: ScheduledFuture<*>? = null
}

class Order(val no: String, val userId: String, val goods: JsonObject, val payChannel: String, val kind: String, var paid: Boolean = false)

class Store(seed: JsonObject) {
    val gson = Gson()
    val rules: JsonObject = seed.getAsJsonObject("rules")
    val seed = seed
    val users = LinkedHashMap<String, User>()
    val tokens = HashMap<String, String>()      // token -> userId, while valid
    val replaced = HashSet<String>()            // tokens superseded by a later login
    val rongTokens = HashMap<String, String>()
    val channels = LinkedHashMap<String, Channel>()
    val orders = HashMap<String, Order>()
    val usedPurchases = HashSet<String>()
    val files = HashMap<String, Pair<String, ByteArray>>()
    val logs = JsonArray()
    val reports = mutableListOf<Map<String, Any?>>()
    val started = System.currentTimeMillis()
    val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-timer").apply { isDaemon = true } }
    var fileUrl = ""
    var push: (userId: String, event: String, command: String, data: Map<String, Any?>) -> Unit = { _, _, _, _ -> }
    var online: (String) -> Boolean = { false }
    private var seq = 0L
    private var nextUserId = 20001

    init {
        gson.fromJson(seed["users"], Array<User>::class.java).forEach { it.createTime = started; users[it.userId] = it }
    }

    fun rule(k: String) = rules[k].asInt
    fun list(k: String): JsonArray = seed.getAsJsonArray(k)
    fun obj(k: String): JsonObject = seed.getAsJsonObject(k)
    fun next(prefix: String) = "$prefix${System.currentTimeMillis()}${++seq}"
    fun url(p: String?) = if (p.isNullOrEmpty() || p.startsWith("http")) p.orEmpty() else "$fileUrl/$p"
    fun user(id: String?) = users[id]?.takeIf { !it.deleted } ?: throw Fail(20001, "User not found")
    fun configValue(name: String) = seed.getAsJsonObject("appConfig").getAsJsonArray("items")
        .map { it.asJsonObject }.firstOrNull { it["name"].asString == name }?.get("data")?.asString

    /** oauthType 4: the token is the device id; a known device logs into its account, else one is created. */
    fun login(type: Int, credential: String): Map<String, Any?> {
        if (type != 4 || credential.isBlank()) throw Fail(10002, "Unsupported login")
        val u = users.values.firstOrNull { it.deviceId == credential && !it.deleted } ?: User(
            userId = (nextUserId++).toString(), deviceId = credential, nickname = "User${nextUserId - 1}",
            coins = rule("newUserCoins"), freeCalls = rule("newUserFreeCalls"), registered = false,
            createTime = System.currentTimeMillis(), rewardPending = rule("registerRewardCoins"), imBalance = rule("imSessionBalance"),
        ).also { users[it.userId] = it }
        tokens.entries.filter { it.value == u.userId }.toList().forEach { tokens.remove(it.key); replaced.add(it.key) }
        val token = UUID.randomUUID().toString()
        tokens[token] = u.userId
        return mapOf("token" to token, "isFirstRegister" to !u.registered, "userId" to u.userId, "userInfo" to userInfo(u, u))
    }

    fun age(b: String) = runCatching { Period.between(LocalDate.parse(b.take(10)), LocalDate.now()).years }.getOrDefault(0)
    fun vip(u: User) = u.vipUntil > System.currentTimeMillis()
    fun busy(id: String) = channels.values.firstOrNull { it.state != "ended" && (it.from == id || it.to == id || id in it.offered && it.to.isEmpty()) }
    fun status(id: String): String {
        val u = users[id] ?: return "Offline"
        val c = busy(id)
        return when {
            u.deleted || !online(id) -> "Offline"
            c?.state == "connected" -> "InCall"
            c != null || u.dndCall -> "Busy"
            else -> "Online"
        }
    }

    fun avatarResp(path: String) = url(path).let { mapOf("mediaPath" to path, "mediaUrl" to it, "middleThumbUrl" to it, "thumbUrl" to it) }
    fun mediaList(u: User) = u.media.mapIndexed { i, m ->
        val l = url(m.mediaPath)
        mapOf("mediaId" to m.mediaId, "userId" to u.userId, "mediaType" to m.mediaType, "mediaPath" to m.mediaPath, "thumbUrl" to l,
            "middleThumbUrl" to l, "mediaUrl" to l, "sort" to i, "coins" to 0, "isLock" to false)
    }

    fun userInfo(u: User, me: User?): Map<String, Any?> {
        val self = me?.userId == u.userId
        val a = url(u.avatar)
        return mapOf("userId" to u.userId, "userType" to u.userType, "nickname" to u.nickname, "isInternal" to false, "avatar" to u.avatar,
            "avatarUrl" to a, "avatarThumbUrl" to a, "avatarMiddleThumbUrl" to a, "gender" to u.gender, "birthday" to u.birthday,
            "age" to age(u.birthday), "country" to u.country, "pkgName" to "com.lanrezo",
            "mediumList" to u.media.filter { it.mediaType == "photo" }.map { avatarResp(it.mediaPath) }, "mediaList" to mediaList(u),
            "avatarRespList" to listOfNotNull(u.avatar.takeIf { it.isNotEmpty() }?.let { avatarResp(it) }), "about" to u.about, "isAnswer" to true,
            "availableCoins" to (if (self) u.coins else null), "auditStatus" to 1, "isShowReviewSupplementTips" to false,
            "tagsList" to u.labels, "tagDetails" to u.labels.map { mapOf("tag" to it, "tagTip" to it, "tagColor" to "#FF6F91") },
            "rongcloudToken" to (if (self) rongTokens[u.userId] else null), "isRecharge" to u.isRecharge, "isVip" to vip(u),
            "level" to u.level, "followNum" to users.values.count { u.userId in it.follows }, "praiseNum" to u.evalTags.values.sum(),
            "isBlock" to (me?.blocks?.contains(u.userId) == true), "isSwitchNotDisturbIm" to u.dndIm, "isSwitchNotDisturbCall" to u.dndCall,
            "isHavePassword" to false, "isReview" to false, "isMultiple" to false, "registerPkgName" to "com.lanrezo",
            "registerCountry" to u.country, "loginPkgName" to "com.lanrezo", "createTime" to u.createTime,
            "isFriend" to (me?.follows?.contains(u.userId) == true), "unitPrice" to u.unitPrice, "language" to u.language,
            "onlineStatus" to status(u.userId), "vipExpiryTime" to u.vipUntil.toString(), "vipUnitPrice" to u.unitPrice * 2 / 3)
    }

    fun wallItem(u: User, me: User) = mapOf("userId" to u.userId, "nickname" to u.nickname, "avatar" to url(u.avatar),
        "avatarMapPath" to u.avatar, "gender" to u.gender, "age" to age(u.birthday), "country" to u.country, "status" to status(u.userId),
        "callCoins" to u.unitPrice, "unit" to "min", "videoMapPaths" to u.media.filter { it.mediaType == "video" }.map { it.mediaPath },
        "followNum" to users.values.count { u.userId in it.follows }, "isFriend" to (u.userId in me.follows), "isMultiple" to false,
        "about" to u.about, "activityTagUrl" to null,
        "videoPaths" to u.media.filter { it.mediaType == "video" }.map { v -> url(v.mediaPath).let { mapOf("thumbUrl" to url(u.avatar), "middleThumbUrl" to url(u.avatar), "mediaUrl" to it) } })

    fun broadcasters(me: User) = users.values.filter { it.userType == 2 && !it.deleted && it.userId !in me.blocks && me.userId !in it.blocks }

    /** Pages the wall: tag and sub tag match the broadcaster's tags ("All" or blank matches any), online first. */
    fun wall(me: User, o: JsonObject, videosOnly: Boolean): List<Map<String, Any?>> {
        val limit = o.int("limit").takeIf { it > 0 } ?: 20
        val page = o.int("page").coerceAtLeast(1)
        fun ok(v: String?, u: User) = v.isNullOrBlank() || v == "All" || v in u.wallTags || v == "New" && System.currentTimeMillis() - u.createTime < 7 * 86400000L
        val region = o.str("region")
        val rank = mapOf("Online" to 0, "Busy" to 1, "InCall" to 2)
        return broadcasters(me).filter { (videosOnly || ok(o.str("tag"), it) && ok(o.str("category"), it)) && (region.isNullOrBlank() || region == "All" || region == it.country) &&
            (!videosOnly || it.media.any { m -> m.mediaType == "video" }) }
            .sortedWith(compareBy({ rank[status(it.userId)] ?: 3 }, { it.userId })).drop((page - 1) * limit).take(limit).map { wallItem(it, me) }
    }

    fun coinsChanged(u: User) = push(u.userId, "responseEvent", "availableCoins", mapOf("coins" to u.coins))

    fun charge(u: User, coins: Int) {
        if (u.coins < coins) throw Fail(10010, "Insufficient coins")
        u.coins -= coins; u.spent += coins
        coinsChanged(u)
    }

    // ---- goods and orders
    fun goodsJson(g: JsonObject, extra: Map<String, Any?> = emptyMap()): JsonObject = g.deepCopy().also { j ->
        j.addProperty("icon", url(g.str("icon") ?: "seed/coins.png"))
        extra.forEach { (k, v) -> j.add(k, gson.toJsonTree(v)) }
    }

    fun promotion(u: User): JsonObject? {
        val p = obj("newUserPromotion")
        val left = u.createTime + rule("promotionHours") * 3600000L - System.currentTimeMillis()
        if (left <= 0 || (u.bought[p.str("code")] ?: 0) >= p.int("capableRechargeNum")) return null
        return goodsJson(p, mapOf("remainMilliseconds" to left.toString(), "surplusMillisecond" to left.toInt(), "rechargeNum" to (u.bought[p.str("code")] ?: 0)))
    }

    fun offers(u: User) = list("specialOffers").map { it.asJsonObject }.mapNotNull { o ->
        val left = started + o.int("hours") * 3600000L - System.currentTimeMillis()
        val n = u.bought[o.str("code")] ?: 0
        if (left <= 0 || n >= o.int("capableRechargeNum")) null else goodsJson(o, mapOf("remainMilliseconds" to left.toString(), "rechargeNum" to n,
            "activityPic" to url(o.str("activityPic")), "activitySmallPic" to url(o.str("activitySmallPic"))))
    }

    fun invitation(id: String?) = list("invitations").map { it.asJsonObject }.firstOrNull { it.str("invitationId") == id && started + it.int("hours") * 3600000L > System.currentTimeMillis() }

    /** Every goods the user may buy right now, by code. */
    fun buyable(u: User): Map<String, Pair<JsonObject, String>> {
        val m = LinkedHashMap<String, Pair<JsonObject, String>>()
        list("goods").forEach { m[it.asJsonObject.str("code")!!] = it.asJsonObject to "coins" }
        list("subscriptions").forEach { m[it.asJsonObject.str("code")!!] = it.asJsonObject to "vip" }
        promotion(u)?.let { m[it.str("code")!!] = it to "coins" }
        offers(u).forEach { m[it.str("code")!!] = it to "coins" }
        list("invitations").forEach { i -> invitation(i.asJsonObject.str("invitationId"))?.let { val g = it.getAsJsonObject("goods"); m[g.str("code")!!] = g to "coins" } }
        return m
    }

    fun createOrder(u: User, b: JsonObject, payUrl: String): Map<String, Any?> {
        val code = b.str("goodsCode"); val ch = b.str("payChannel") ?: "GP"
        val (g, kind) = buyable(u)[code] ?: throw Fail(10020, "Goods not available")
        if (list("payChannels").none { it.asJsonObject.str("payChannel") == ch }) throw Fail(10021, "Pay channel not available")
        val o = Order(next("ord"), u.userId, g, ch, kind).also { orders[it.no] = it }
        if (ch != "GP") push(u.userId, "responseEvent", "checkOrderType", mapOf("goodsCode" to code, "orderNo" to o.no))
        return mapOf("goodsCode" to code, "goodsName" to "${g.int("exchangeCoin")} coins", "orderNo" to o.no, "payAmount" to g["price"].asDouble,
            "paidAmount" to 0.0, "paidCurrency" to "USD", "requestUrl" to (if (ch == "GP") null else "$payUrl/${o.no}"), "tradeNo" to null,
            "type" to g.int("subType"))
    }

    /** Google Play verification: only an unpaid order this server issued to this user, for the same product, with a fresh purchase token. */
    fun verifyGp(u: User, b: JsonObject): Boolean {
        val o = orders[b.str("orderNo")] ?: return false
        val p = runCatching { gson.fromJson(b.str("purchaseData"), JsonObject::class.java) }.getOrNull() ?: return false
        val token = p.str("purchaseToken") ?: return false
        val productOk = p.str("productId") == o.goods.str("code") || p.getAsJsonArray("productIds")?.any { it.asString == o.goods.str("code") } == true
        if (o.userId != u.userId || o.paid || o.payChannel != "GP" || !productOk || token in usedPurchases || b.str("signature").isNullOrEmpty() ||
            p.str("obfuscatedAccountId").let { it != null && it != o.no } || p.int("purchaseState") != 0) return false
        usedPurchases += token
        credit(u, o, 0)
        return true
    }

    /** Third-party pay: the provider's callback (status PAID, the order's full amount) for an unpaid order of another channel than GP. */
    fun providerPaid(no: String?, status: String?, amount: Double?): Boolean {
        val o = orders[no] ?: return false
        if (o.paid || o.payChannel == "GP" || status != "PAID" || amount != o.goods["price"].asDouble) return false
        val ch = list("payChannels").map { it.asJsonObject }.first { it.str("payChannel") == o.payChannel }
        credit(users[o.userId]!!, o, o.goods.int("exchangeCoin") * ch.int(if (o.goods.bool("isPromotion") == true) "promotionPresentCoinRatio" else "presentCoinRatio") / 100)
        return true
    }

    /** A paid order: its coins (and the channel's bonus), VIP days for a subscription, and rechargeOrderStatus to the user. */
    private fun credit(u: User, o: Order, bonus: Int) {
        o.paid = true
        val coins = o.goods.int("exchangeCoin") + o.goods.int("extraCoin") + bonus
        u.coins += coins; u.isRecharge = true
        u.bought[o.goods.str("code")!!] = (u.bought[o.goods.str("code")] ?: 0) + 1
        if (o.kind == "vip") u.vipUntil = maxOf(u.vipUntil, System.currentTimeMillis()) + o.goods.int("validity").coerceAtLeast(1) * 86400000L
        coinsChanged(u)
        push(u.userId, "responseEvent", "rechargeOrderStatus", mapOf("orderNo" to o.no, "status" to 2, "goodsCode" to o.goods.str("code"), "coins" to coins))
    }

    // ---- calls
    fun payer(c: Channel) = listOf(c.from, c.to).map { users[it] }.firstOrNull { it != null && it.userType != 2 }

    fun callData(c: Channel, peer: User, cmd: String): Map<String, Any?> = mapOf("channelName" to c.name, "callCategory" to 1,
        "clientSessionId" to c.session, "fromUserId" to c.from, "toUserId" to c.to, "h5FromUserId" to c.from, "h5ToUserId" to c.to,
        "unitPrice" to c.price, "broadcasterUnitPrice" to c.price, "rtcToken" to c.rtc, "gender" to peer.gender, "age" to age(peer.birthday),
        "userType" to peer.userType, "level" to peer.level, "country" to peer.country, "nickname" to peer.nickname, "avatar" to url(peer.avatar),
        "avatarThumbUrl" to url(peer.avatar), "isVip" to vip(peer), "isFree" to c.isFree, "isFriend" to false, "broadcasterCallNotice" to "",
        "broadcasterCallDesc" to "", "broadcasterCallDescColourCode" to "", "chooseVideoSdk" to 1,
        "callFreeSeconds" to (if (c.isFree) rule("freeCallSeconds") else 0), "isGreenMode" to false, "callMode" to (if (c.match) "grabMatch" else null),
        "isQuickMatch" to c.match, "levelPowerMessageConfig" to mapOf("isOpen" to false), "command" to cmd)

    fun callable(me: User, to: User) {
        if (to.userId == me.userId) throw Fail(10030, "Cannot call yourself")
        if (to.userId in me.blocks || me.userId in to.blocks) throw Fail(10031, "User blocked")
        val s = status(to.userId)
        if (s != "Online") throw Fail(10032, "User $s")
        if (busy(me.userId) != null) throw Fail(10033, "Already in a call")
    }

    fun create(me: User, b: JsonObject): Map<String, Any?> {
        val to = user(b.id("toUserId"))
        callable(me, to)
        val price = if (to.userType == 2) to.unitPrice else me.unitPrice
        if (to.userType == 2 && me.coins < price) throw Fail(10010, "Insufficient coins")
        val c = Channel(next("ch"), me.userId, to.userId, price, false, false, b.str("clientSessionId") ?: "").also { channels[it.name] = it }
        push(to.userId, "responseEvent", "onCall", callData(c, me, "onCall"))
        ringTimeout(c)
        return callData(c, to, "create")
    }

    /** Random match: offered at once to every idle online broadcaster; the first to pick up takes it. */
    fun flash(me: User, b: JsonObject): Map<String, Any?> {
        val price = obj("strategy").getAsJsonObject("genderMatchCoin").int("femaleCoins")
        val free = me.freeCalls > 0
        if (!free && me.coins < price) throw Fail(10010, "Insufficient coins")
        if (busy(me.userId) != null) throw Fail(10033, "Already in a call")
        val c = Channel(next("ch"), me.userId, "", price, free, true, b.str("clientSessionId") ?: "").also { channels[it.name] = it }
        broadcasters(me).filter { status(it.userId) == "Online" }.forEach { c.offered += it.userId; push(it.userId, "responseEvent", "onCall", callData(c, me, "onCall") + ("toUserId" to it.userId)) }
        ringTimeout(c)
        return callData(c, me, "flashChat") + ("toUserId" to "")
    }

    fun ringTimeout(c: Channel) {
        c.task = timer.schedule(Runnable { synchronized(this) { if (c.state == "ringing") end(c, 4, null) } }, rule("ringSeconds").toLong(), TimeUnit.SECONDS)
    }

    fun channel(me: User, name: String?) = channels[name]?.takeIf { me.userId == it.from || me.userId == it.to || me.userId in it.offered }
        ?: throw Fail(10034, "Channel not found")

    fun pickUp(me: User, name: String?): Boolean {
        val c = channel(me, name)
        if (c.state != "ringing" || me.userId == c.from) return false
        if (c.match) { c.to = me.userId; (c.offered - me.userId).forEach { hangUpEvent(c, it, c.from, 1) } }
        val p = payer(c)
        if (!c.isFree && p != null) charge(p, c.price)
        c.task?.cancel(false)
        c.state = "connected"; c.start = System.currentTimeMillis()
        push(c.from, "responseEvent", "onPickUp", callData(c, me, "onPickUp") + ("fromUserId" to me.userId))
        if (c.isFree) {
            p?.let { it.freeCalls--; push(it.userId, "responseEvent", "flashChatFreeTimes", mapOf("freeTimes" to it.freeCalls)) }
            freeTime(c)
        } else if (p != null && c.price > 0) {
            c.task = timer.scheduleAtFixedRate({
                synchronized(this) { if (c.state == "connected") runCatching { charge(p, c.price) }.onFailure { end(c, 2, null) } }
            }, 60, 60, TimeUnit.SECONDS)
        }
        return true
    }

    /** A free call ends when its free seconds are over, counted from now. */
    fun freeTime(c: Channel) {
        c.task?.cancel(false)
        c.task = timer.schedule(Runnable { synchronized(this) { if (c.state == "connected") end(c, 2, null) } }, rule("freeCallSeconds").toLong(), TimeUnit.SECONDS)
    }

    /**
     * A party joins the call's channel; once its in-call page is there, a free call's caller is told its
     * free seconds, counted from then, and a paid call's payer the balance it starts with.
     */
    fun join(me: User, name: String?): Boolean {
        val c = channel(me, name)
        if (c.joined.add(me.userId) && c.state == "connected") {
            if (c.isFree && me.userId == c.from) {
                push(c.from, "responseEvent", "freeCallDuration", mapOf("channelName" to c.name, "freeCallDuration" to rule("freeCallSeconds")))
                freeTime(c)
            } else if (!c.isFree && c.price > 0 && payer(c) == me) coinsChanged(me)
        }
        return true
    }

    fun hangUpEvent(c: Channel, to: String, from: String, reason: Int) = push(to, "responseEvent", "onHangUp", mapOf("channelName" to c.name,
        "callCategory" to 1, "callType" to 1, "isQuickMatch" to c.match, "clientSessionId" to c.session, "fromUserId" to from, "toUserId" to to,
        "h5FromUserId" to from, "h5ToUserId" to to, "reason" to reason, "command" to "onHangUp"))

    /** Ends a call; every other party still in it gets onHangUp. */
    fun end(c: Channel, reason: Int, by: String?) {
        if (c.state == "ended") return
        c.task?.cancel(false)
        c.state = "ended"; c.end = System.currentTimeMillis(); c.reason = reason
        val parties = if (c.to.isEmpty()) c.offered + c.from else setOf(c.from, c.to)
        parties.filter { it != by }.forEach { hangUpEvent(c, it, by ?: "0", reason) }
    }

    fun result(me: User, name: String?): Map<String, Any?> {
        val c = channel(me, name)
        val b = users[c.to]?.takeIf { it.userType == 2 } ?: users[c.from]
        val dur = if (c.start == 0L) 0 else (((if (c.end == 0L) System.currentTimeMillis() else c.end) - c.start) / 1000).toInt()
        val tags = seed.getAsJsonObject("evalTags")
        return mapOf("channelName" to c.name, "broadcasterId" to (b?.userId ?: ""), "duration" to dur,
            "tagList" to tags.getAsJsonArray("good").map { it.asString }, "badTagList" to tags.getAsJsonArray("bad").map { it.asString },
            "recommendList" to broadcasters(me).filter { it.userId != b?.userId && status(it.userId) == "Online" }.take(3).map {
                mapOf("broadcasterId" to it.userId, "broadcasterName" to it.nickname, "avatarThumbUrl" to url(it.avatar),
                    "avatarMapPath" to it.avatar, "gender" to it.gender, "unitPrice" to it.unitPrice) },
            "isClubService" to false)
    }

    fun evaluate(me: User, b: JsonObject): Boolean {
        val c = channel(me, b.str("channelName"))
        if (c.evaluated || c.start == 0L) return false
        val target = users[if (c.from == me.userId) c.to else c.from] ?: return false
        c.evaluated = true
        b.getAsJsonArray("tags")?.take(3)?.forEach { target.evalTags.merge(it.asString, 1, Int::plus) }
        return true
    }

    fun gift(me: User, b: JsonObject): Map<String, Any?> {
        val g = list("gifts").map { it.asJsonObject }.firstOrNull { it.str("code") == b.str("giftCode") } ?: throw Fail(10040, "Gift not found")
        val to = user(b.id("recipientUserId"))
        val n = b.int("num").coerceAtLeast(1)
        charge(me, g.int("coinPrice") * n)
        to.gifts.merge(g.str("code")!!, n, Int::plus); to.income += g.int("coinPrice") * n
        push(to.userId, "responseEvent", "onGiveGift", mapOf("fromUserId" to me.userId, "giftCode" to g.str("code"), "num" to n))
        return mapOf("coins" to me.coins)
    }

    fun giftItem(g: JsonObject) = mapOf("code" to g.str("code"), "coinPrice" to g.int("coinPrice"), "count" to 0, "giftDesc" to g.str("giftDesc"),
        "iconPath" to url(g.str("iconPath")), "iconThumbPath" to url(g.str("iconPath")), "name" to g.str("name"), "sortNo" to g.int("sortNo"))

    fun ranking(me: User, broadcasters: Boolean, count: Int): Map<String, Any?> {
        val all = users.values.filter { !it.deleted && (if (broadcasters) it.userType == 2 else it.userType == 1) }
            .sortedByDescending { if (broadcasters) it.income else it.spent }
        val rows = all.take(if (count > 0) count else 50).mapIndexed { i, u ->
            mapOf("avatar" to url(u.avatar), "avatarMapPath" to u.avatar, "nickname" to u.nickname, "broadcasterName" to u.nickname,
                "sort" to (i + 1).toString(), "totalIncomeCoins" to (if (broadcasters) u.income else u.spent), "userId" to u.userId) }
        return mapOf("monthName" to LocalDate.now().month.name.lowercase().replaceFirstChar { it.uppercase() }, "rankData" to rows,
            "sortNo" to all.indexOfFirst { it.userId == me.userId }.let { if (it < 0) "" else (it + 1).toString() })
    }
}

fun JsonObject.str(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
fun JsonObject.int(k: String): Int = str(k)?.toDoubleOrNull()?.toInt() ?: 0
fun JsonObject.bool(k: String): Boolean? = str(k)?.toBooleanStrictOrNull()
/** An id sent as text or as a number (10101, 10101.0). */
fun JsonObject.id(k: String): String? = str(k)?.let { s -> s.toDoubleOrNull()?.takeIf { it % 1 == 0.0 }?.toLong()?.toString() ?: s }
fun JsonElement?.asObj(): JsonObject = if (this != null && isJsonObject) asJsonObject else JsonObject()
