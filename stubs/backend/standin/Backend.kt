// Stand-in for the app's REST backend behind network/Api.kt (every endpoint of ../shared/catalog/backend.md) and for
// the AMap and WeChat calls: the {code, msg, data} envelope, state in memory seeded from data.json, sessions by token.
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A refused request: answered as {code, msg, data:null}. */
class Fail(val code: Int, msg: String) : RuntimeException(msg)

private val gson = Gson()
fun tree(v: Any?): JsonElement = if (v == null) JsonNull.INSTANCE else v as? JsonElement ?: gson.toJsonTree(v)
fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply { kv.forEach { add(it.first, tree(it.second)) } }
fun env(data: Any?, msg: String = "ok", code: Int = 200) = obj("code" to code, "msg" to msg, "data" to data)
fun JsonObject.s(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
fun JsonObject.i(k: String): Int = s(k).toIntOrNull() ?: 0
fun JsonObject.inc(k: String, by: Int) = addProperty(k, i(k) + by)
fun JsonObject.arr(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { add(k, it) }
fun JsonObject.objs(k: String): List<JsonObject> = arr(k).map { it.asJsonObject }
fun JsonObject.o(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { add(k, it) }
fun List<Any?>.ja() = JsonArray().also { a -> forEach { a.add(tree(it)) } }

class Backend(val data: JsonObject) {
    companion object {
        /** HeaderInterceptor.SIGN_CODE */
        const val SIGN_CODE = "YOUR_SIGN_CODE"
        /** Link under which uploads are served (StandIn /files/). */
        const val FILES = "https://gateway.customer.example:8843/files/"
        private val PRIVATE = listOf("pwd", "password", "devices", "binds", "channels", "pwdExpired", "muted", "token")
    }

    private class Code(val code: String, var verified: Boolean = false)

    private val d = data
    private var seq = 1000L
    private val sessions = HashMap<String, String>()
    private val codes = HashMap<String, Code>()
    private val pendingDevice = HashMap<String, String>()
    private val uploads = HashMap<String, Pair<String, ByteArray>>()
    private val usedWxCodes = HashSet<String>()

    init {
        d.objs("users").filter { it.s("token").isNotEmpty() }.forEach { sessions[it.s("token")] = it.s("auid") }
    }

    /** The last SMS code sent to [mobile] (what the user would read on the phone). */
    @Synchronized fun lastCode(mobile: String): String? = codes[mobile]?.code

    private fun newId() = (++seq).toString()
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
    private fun user(auid: String) = d.objs("users").firstOrNull { it.s("auid") == auid }
    private fun byMobile(m: String) = d.objs("users").firstOrNull { it.s("account") == m }
    private fun meOrNull(r: Req) = sessions[r.token]?.let(::user)
    private fun me(r: Req) = meOrNull(r) ?: throw Fail(401, "请先登录")
    private fun need(r: Req, name: String) = r.p(name)?.takeIf { it.isNotBlank() } ?: throw Fail(400, "缺少参数$name")
    private fun sexName(s: String) = when (s) { "1" -> "男"; "2" -> "女"; else -> "" }
    private fun mine(list: String, u: JsonObject) = d.objs(list).filter { it.s("auid") == u.s("auid") }
    private fun find(list: String, id: String?) = d.objs(list).firstOrNull { it.s("id") == id } ?: throw Fail(404, "记录不存在")
    private fun remove(list: String, o: JsonObject) = d.arr(list).remove(o)
    private fun paramJson(r: Req) = try { JsonParser.parseString(need(r, "paramJson")).asJsonObject } catch (e: Exception) { throw Fail(400, "paramJson格式错误") }

    private fun <T> page(r: Req, list: List<T>): List<T> {
        val index = (r.p("pageIndex")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (r.p("pageSize")?.toIntOrNull() ?: 10).coerceAtLeast(1)
        return list.drop((index - 1) * size).take(size)
    }

    private fun userJson(u: JsonObject, token: String) = u.deepCopy().apply {
        PRIVATE.forEach { remove(it) }
        addProperty("token", token)
        addProperty("sexName", sexName(u.s("sex")))
        get("memberInfo")?.takeIf { it.isJsonObject }?.asJsonObject?.let { it.addProperty("sexName", sexName(it.s("sex"))) }
    }

    private fun session(u: JsonObject) = ("tk" + UUID.randomUUID().toString().replace("-", "")).also { sessions[it] = u.s("auid") }

    /** AESUtil.appCBCEncrypt reversed: Base64 of AES/CBC/PKCS5Padding with the app's key and IV. */
    private fun plainPwd(r: Req): String = try {
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec("gxghy-app-key-16".toByteArray(), "AES"), IvParameterSpec("gxghy-app-iv-016".toByteArray()))
        String(c.doFinal(Base64.getMimeDecoder().decode(need(r, "pwd"))), Charsets.UTF_8)
    } catch (e: Fail) { throw e } catch (e: Exception) { throw Fail(10002, "密码解析失败") }

    /** Checks and uses up the SMS code last sent to [mobile]. */
    private fun useCode(mobile: String, code: String?) {
        if (code.isNullOrEmpty() || codes[mobile]?.code != code) throw Fail(10006, "验证码错误")
        codes.remove(mobile)
    }

    /** Toggles [kind] of user [u] on [target]: returns the new mark's id when set, null when removed. */
    private fun toggle(kind: String, u: JsonObject, target: JsonObject, count: String): String? {
        val marks = d.o("marks")
        val key = kind + "|" + u.s("auid") + "|" + target.s("id")
        return if (marks.has(key)) {
            marks.remove(key); target.inc(count, -1); null
        } else newId().also { marks.addProperty(key, it); target.inc(count, 1) }
    }

    private fun mark(kind: String, u: JsonObject?, id: String) = u?.let { d.o("marks").get(kind + "|" + it.s("auid") + "|" + id)?.asString }
    private fun toggled(id: Any?, on: String, off: String) = if (id != null) env(id, on, 200) else env(null, off, 201)

    private fun store(part: Part): JsonObject {
        val suffix = part.filename?.substringAfterLast('.', "")?.lowercase() ?: ""
        val name = newId() + if (suffix.isEmpty()) "" else ".$suffix"
        uploads[name] = part.type to part.bytes
        return obj("fileName" to part.filename, "uploadLink" to FILES + name, "suffix" to suffix, "fileSize" to part.bytes.size.toString())
    }

    /** An uploaded file, or a text file of the data, by its name under /files/. */
    fun file(name: String): Pair<String, ByteArray>? = uploads[name]
        ?: d.o("files").get(name)?.let { "application/octet-stream" to it.asString.toByteArray() }

    // ---- articles, comments

    private fun comments(parent: String, article: String? = null) = d.objs("comments")
        .filter { it.s("parentId") == parent && (article == null || it.s("articleId") == article) }

    private fun articleJson(a: JsonObject) = a.deepCopy().apply { addProperty("commentNum", comments("", a.s("id")).size) }

    private fun commentJson(c: JsonObject, u: JsonObject?): JsonObject {
        val author = user(c.s("auid"))
        val replies = comments(c.s("id"))
        val parent = d.objs("comments").firstOrNull { it.s("id") == c.s("parentId") }
        return obj("id" to c.s("id"), "userId" to c.s("auid"), "auid" to c.s("auid"), "nickName" to author?.s("nickname"),
            "avatar" to author?.s("avatar"), "content" to c.s("content"), "number" to (if (mark("cthumb", u, c.s("id")) != null) 1 else 0),
            "thumbupNum" to c.i("thumbupNum"), "createTime" to c.s("createTime"), "reply_total" to replies.size,
            "reply_content" to (parent?.s("content") ?: replies.lastOrNull()?.s("content") ?: ""),
            "replys" to replies.takeLast(3).reversed().map { commentJson(it, u) })
    }

    /** The article's switches (comments, sharing, likes, collecting) are on unless the data turns them off; isShut: the user is muted. */
    private fun resourceInfo(a: JsonObject, u: JsonObject?) = articleJson(a).apply {
        listOf("isLike", "isShare", "isTopic", "isCollect").forEach { if (!has(it)) addProperty(it, 1) }
        addProperty("isShut", if (u?.get("muted")?.asBoolean == true) 1 else 0)
        addProperty("liked", if (mark("like", u, a.s("id")) != null) 1 else 0)
        addProperty("collected", if (mark("collect", u, a.s("id")) != null) 1 else 0)
        addProperty("shareTitle", a.s("title"))
        addProperty("shareUrl", a.s("jumpUrl"))
        addProperty("sharePicture", a.arr("covers").firstOrNull()?.asString ?: "")
        addProperty("shareDescribe", a.s("title"))
    }

    // ---- activities and works

    private fun workJson(w: JsonObject, u: JsonObject?) = w.deepCopy().apply {
        val author = user(w.s("auid"))
        addProperty("avatar", author?.s("avatar"))
        addProperty("realName", author?.s("realName")?.ifEmpty { author.s("nickname") })
        addProperty("createUser", w.s("auid"))
        val thumb = mark("thumb2", u, w.s("id"))
        addProperty("isThumbUp", if (thumb != null) "1" else "0")
        addProperty("thumbupId", thumb)
    }

    private fun message(to: String, category: String, title: String, content: String, operation: JsonObject) {
        d.arr("messages").add(obj("id" to newId(), "auid" to to, "categoryId" to category, "create_time" to now(), "title" to title,
            "content" to content, "operation_mode" to "1", "operation" to operation, "read" to false))
    }

    // ---- legal aid

    private fun lawName(group: String, code: String) = d.o("law").o(group).s(code)
    private fun lawPos(group: String, code: String) = d.o("law").o(group).keySet().indexOf(code)

    private fun supportJson(s: JsonObject) = s.deepCopy().apply {
        addProperty("reasonPos", lawPos("cause", s.s("cause")))
        addProperty("shapePos", lawPos("shape", s.s("shape")))
        addProperty("peoplePos", lawPos("personType", s.s("personType")))
        addProperty("sexName", sexName(s.s("sex")))
        addProperty("nationName", lawName("nation", s.s("nation")))
        arr("contacts").forEach { c -> c.asJsonObject.addProperty("relationName", lawName("relation", c.asJsonObject.s("relation"))) }
    }

    private fun essay(id: String?) = d.objs("essays").firstOrNull { it.s("id") == id }

    /** The REST API, [path] relative to /app/api/. */
    fun api(path: String, r: Req): JsonObject = when (path) {
        "user/validAppVersion" -> {
            val v = d.o("version")
            if ((r.p("versionCode")?.toIntOrNull() ?: 0) < v.i("versionCode")) env(v)
            else env(obj("version_name" to v.s("version_name"), "description" to "", "download_address" to "", "must" to false), "已是最新版本")
        }
        "recordDownloads" -> {
            d.arr("downloads").add(obj("deviceId" to r.p("deviceId"), "type" to r.p("type"), "time" to now()))
            env(null)
        }
        "getHomeAttentionWord" -> env(d.arr("attentionWords"))
        "home" -> env(d.o("home").deepCopy().apply {
            val city = r.p("cityCode") ?: ""
            for (k in listOf("topBanner", "waistBanner"))
                add(k, objs(k).filter { it.s("cityCode").let { c -> c.isEmpty() || c == city } }.ja())
        })
        "getHomeCategory" -> env(d.o("home").arr("homeCategory"))
        "getRealLink" -> env(d.o("home").let { it.objs("topBanner") + it.objs("waistBanner") }
            .firstOrNull { it.s("id") == r.p("id") }?.s("link") ?: throw Fail(404, "链接不存在"))
        "cms/get-channels" -> {
            val own = (meOrNull(r)?.get("channels")?.takeIf { it.isJsonArray } ?: d.arr("defaultChannels")).asJsonArray.map { it.asString }
            val columns = d.objs("columns")
            env(obj("own" to own.mapNotNull { id -> columns.firstOrNull { it.s("id") == id } }.ja(),
                "recommend" to columns.filter { it.s("id") !in own }.ja()))
        }
        "cms/add-channels" -> {
            me(r).add("channels", need(r, "ids").split(',').filter { it.isNotBlank() }.ja())
            env(null, "订阅成功")
        }
        "cms/hotSearch" -> env(d.objs("articles").sortedByDescending { it.i("browseNum") }.take(10).map(::articleJson).ja())
        "cms/article-list" -> {
            var list = d.objs("articles").sortedByDescending { it.s("publishedTime") }
            r.p("categoryId")?.takeIf { it.isNotEmpty() }?.let { c -> list = list.filter { it.s("categoryId") == c } }
            r.p("keyword")?.takeIf { it.isNotEmpty() }?.let { k -> list = list.filter { it.s("title").contains(k) } }
            r.p("orgId")?.takeIf { it.isNotEmpty() }?.let { o -> list = list.filter { it.s("orgId") == o } }
            if (r.p("isCollected") == "1") me(r).let { u -> list = list.filter { mark("collect", u, it.s("id")) != null } }
            env(page(r, list).map(::articleJson).ja())
        }
        "cms/articleUpDown" -> {
            val u = me(r)
            val a = find("articles", r.p("id"))
            when (r.p("type")) {
                // the app reads this data as an object (org.json)
                "0" -> toggled(toggle("like", u, a, "thumbsUpNum")?.let { obj("id" to it) }, "点赞成功", "已取消点赞")
                "3" -> toggled(toggle("collect", u, a, "collectionNum")?.let { obj("id" to it) }, "收藏成功", "已取消收藏")
                else -> throw Fail(400, "type错误")
            }
        }
        "cms/getCommentAndReplyList" -> {
            val id = need(r, "id")
            val list = if (r.p("type") == "1") comments(id) else comments("", id)
            env(page(r, list.reversed()).map { commentJson(it, meOrNull(r)) }.ja())
        }
        "cms/commentAndReply" -> {
            val u = me(r)
            if (u.get("muted")?.asBoolean == true) throw Fail(10015, "您已被禁言")
            val content = need(r, "content")
            val id = need(r, "id")
            if (r.p("commentType") == "1") {
                val parent = find("comments", id)
                d.arr("comments").add(obj("id" to newId(), "articleId" to parent.s("articleId"), "parentId" to id, "auid" to u.s("auid"),
                    "content" to content, "createTime" to now(), "thumbupNum" to 0))
                if (parent.s("auid") != u.s("auid")) {
                    val a = d.objs("articles").firstOrNull { it.s("id") == parent.s("articleId") }
                    message(parent.s("auid"), "2", u.s("nickname") + "回复了你的评论", content, obj("articleId" to parent.s("articleId"),
                        "title" to a?.s("title"), "jump_url" to a?.s("jumpUrl"), "create_time" to now(), "nickname" to u.s("nickname"),
                        "avatar" to u.s("avatar"), "reply_content" to content, "content" to parent.s("content")))
                }
            } else {
                if (find("articles", id).get("isTopic")?.asInt == 0) throw Fail(10011, "该文章未开放评论")
                d.arr("comments").add(obj("id" to newId(), "articleId" to id, "parentId" to "", "auid" to u.s("auid"),
                    "content" to content, "createTime" to now(), "thumbupNum" to 0))
            }
            env(null, "评论成功")
        }
        "cms/thumps-up" -> toggled(toggle("cthumb", me(r), find("comments", r.p("id")), "thumbupNum"), "点赞成功", "已取消点赞")

        // ---- account
        "api/login" -> {
            val mobile = need(r, "mobile")
            val u = byMobile(mobile) ?: throw Fail(10001, "该手机号未注册")
            if (plainPwd(r) != u.s("pwd")) throw Fail(10002, "账号或密码错误")
            if (u.get("pwdExpired")?.asBoolean == true) throw Fail(10032, "密码已过期，请修改密码")
            val device = r.p("registerId") ?: ""
            if (u.arr("devices").none { it.asString == device }) {
                pendingDevice[mobile] = device
                throw Fail(10031, "当前设备未验证，请进行短信验证")
            }
            env(obj("user_info" to userJson(u, session(u))), "登录成功")
        }
        "api/vaildDevice" -> {
            val mobile = need(r, "mobile")
            val u = byMobile(mobile) ?: throw Fail(10001, "该手机号未注册")
            if (!pendingDevice.containsKey(mobile)) throw Fail(10012, "请先登录")
            useCode(mobile, r.p("smsCode"))
            u.arr("devices").add(r.p("registrationId") ?: pendingDevice[mobile])
            pendingDevice.remove(mobile)
            env(obj("user_info" to userJson(u, session(u))), "验证成功")
        }
        "api/register" -> {
            val mobile = need(r, "mobile")
            if (byMobile(mobile) != null) throw Fail(10005, "该手机号已注册")
            val pwd = plainPwd(r)
            useCode(mobile, r.p("mobileCode"))
            d.arr("users").add(obj("auid" to "u" + newId(), "account" to mobile, "pwd" to pwd, "password" to r.p("password"),
                "devices" to JsonArray(), "vipLevel" to 1, "realName" to "", "nickname" to "用户" + mobile.takeLast(4), "sex" to "",
                "avatar" to "", "integral" to "0", "experience" to "0", "memberInfo" to null))
            env(null, "注册成功")
        }
        "modify/modifyPassword" -> {
            val mobile = need(r, "mobile")
            val u = byMobile(mobile) ?: throw Fail(10001, "该手机号未注册")
            val pwd = plainPwd(r)
            useCode(mobile, r.p("code"))
            u.addProperty("pwd", pwd)
            u.addProperty("password", r.p("password"))
            u.remove("pwdExpired")
            env(null, "密码修改成功")
        }
        "api/sendCode" -> {
            val mobile = need(r, "mobile")
            if (!mobile.matches(Regex("1\\d{10}"))) throw Fail(400, "手机号格式不正确")
            when (r.p("type")) {
                "0" -> if (byMobile(mobile) != null) throw Fail(10005, "该手机号已注册")
                "1" -> if (byMobile(mobile) == null) throw Fail(10001, "该手机号未注册")
            }
            val code = (100000 + java.util.Random().nextInt(900000)).toString()
            codes[mobile] = Code(code)
            println("[standin] SMS to $mobile: $code")
            env(null, "验证码已发送")
        }
        "api/vaildCode" -> {
            val c = codes[need(r, "mobile")]
            if (c == null || c.code != r.p("code")) throw Fail(10006, "验证码错误")
            c.verified = true
            env(null, "验证成功")
        }
        "api/isBind" -> {
            val type = need(r, "type")
            val openId = need(r, "openId")
            env(d.objs("users").firstOrNull { it.o("binds").s(type) == openId }?.let { userJson(it, session(it)) })
        }
        "api/updateBindInfo" -> {
            val mobile = need(r, "mobile")
            if (codes[mobile]?.verified != true) throw Fail(10006, "请先验证手机号")
            codes.remove(mobile)
            val u = byMobile(mobile) ?: obj("auid" to "u" + newId(), "account" to mobile, "pwd" to "", "devices" to JsonArray(),
                "vipLevel" to 1, "realName" to "", "nickname" to "用户" + mobile.takeLast(4), "sex" to "", "avatar" to "",
                "integral" to "0", "experience" to "0", "memberInfo" to null).also { d.arr("users").add(it) }
            u.o("binds").addProperty(need(r, "type"), need(r, "openId"))
            env(userJson(u, session(u)), "绑定成功")
        }

        // ---- user
        "user/getUserInfo" -> env(userJson(me(r), r.token))
        "user/unbinding" -> {
            val u = me(r)
            if (u.get("memberInfo")?.isJsonObject != true) throw Fail(10013, "尚未进行会员认证")
            u.add("memberInfo", JsonNull.INSTANCE)
            u.addProperty("vipLevel", 1)
            env(userJson(u, r.token), "解绑成功")
        }
        "user/setUserInfo" -> {
            val u = me(r)
            r.files().firstOrNull { it.name == "avatar" }?.let { u.addProperty("avatar", store(it).s("uploadLink")) }
            r.p("nickname")?.let { u.addProperty("nickname", it) }
            r.p("realName")?.let { u.addProperty("realName", it) }
            r.p("sex")?.let { if (it != "1" && it != "2") throw Fail(400, "性别错误"); u.addProperty("sex", it) }
            env(JsonObject(), "修改成功")
        }
        "user/insertLeaveMessage" -> {
            d.arr("leaveMessages").add(obj("auid" to me(r).s("auid"), "content" to need(r, "content"), "contact" to r.p("contact"), "time" to now()))
            env(null, "提交成功，感谢您的反馈")
        }
        "user/messageCategory" -> {
            val msgs = mine("messages", me(r))
            env(d.objs("msgCategories").map { c ->
                val list = msgs.filter { it.s("categoryId") == c.s("category_id") }
                val unread = list.filter { it.get("read")?.asBoolean != true }
                c.deepCopy().apply {
                    addProperty("create_time", list.lastOrNull()?.s("create_time") ?: "")
                    addProperty("unRead_title", (unread.lastOrNull() ?: list.lastOrNull())?.s("title") ?: "")
                    addProperty("unRead_count", unread.size)
                }
            }.ja())
        }
        "user/getUserMsgType" -> {
            val list = page(r, mine("messages", me(r)).filter { it.s("categoryId") == r.p("categoryId") }.reversed())
            list.forEach { it.addProperty("read", true) }
            env(list.ja())
        }
        "user/getUnreadAllCount" -> env(obj("unreadAllCount" to mine("messages", me(r)).count { it.get("read")?.asBoolean != true }))
        "collective/getCollectiveByApp" -> {
            val dept = me(r).o("memberInfo").s("deptId")
            env(d.o("collective").get(dept) ?: throw Fail(10013, "尚未进行会员认证"))
        }
        "DiffcultInfo/myDiffcult" -> {
            val year = need(r, "yearDate")
            val list = mine("hardship", me(r)).filter { it.s("monthDate").startsWith(year) }
            env(list.groupBy { it.s("monthDate") }.toSortedMap(reverseOrder())
                .map { (month, items) -> obj("monthDate" to month, "diffcultList" to items.ja()) }.ja())
        }

        // ---- sign-in, venues
        "culture/sign" -> {
            me(r)
            val s = find("signs", r.p("id"))
            s.addProperty("signStatus", 1)
            s.addProperty("longAndlat", r.p("longAndlat"))
            s.addProperty("signAddress", r.p("address"))
            env(null, "签到成功")
        }
        "culture/getSignInfo" -> {
            val filters = r.query.filter { it.first !in listOf("pageIndex", "pageSize") }
            val list = mine("venues", me(r)).filter { v -> filters.all { (k, value) -> !v.has(k) || v.s(k) == value } }
            env(obj("list" to page(r, list).ja()))
        }
        "culture/updateSignStatus" -> {
            val v = mine("venues", me(r)).firstOrNull { it.s("id") == r.p("id") } ?: throw Fail(404, "预约不存在")
            v.addProperty("signStatus", need(r, "status"))
            env(null, "签到成功")
        }

        // ---- legal service
        "getDict" -> env(d.o("dicts").arr(need(r, "dictType")))
        "srv/law/supportList" -> env(page(r, mine("supports", me(r)).reversed()).map {
            obj("id" to it.s("id"), "support_shape" to it.s("shape"), "shapeName" to lawName("shape", it.s("shape")),
                "status" to it.s("status"), "createTime" to it.s("createTime"), "icon" to d.o("law").s("icon"),
                "current_status" to lawName("status", it.s("status")), "audit_comment" to it.s("audit_comment"),
                "commitFlag" to (if (it.s("status") == "1") 1 else 0), "name" to it.s("lawyerName"), "phone" to it.s("lawyerPhone"),
                "doMain" to it.s("doMain"))
        }.ja())
        "srv/law/supportDetail" -> env(supportJson(mine("supports", me(r)).firstOrNull { it.s("id") == r.p("id") } ?: throw Fail(404, "记录不存在")))
        "srv/law/supportApply" -> {
            val u = me(r)
            val p = paramJson(r)
            val old = p.s("id").takeIf { it.isNotEmpty() }?.let { id ->
                mine("supports", u).firstOrNull { it.s("id") == id }?.also { if (it.s("status") != "1") throw Fail(10014, "该申请不可修改") }
                    ?: throw Fail(404, "记录不存在")
            }
            for (group in listOf("residenceBooklet", "income", "evidence")) {
                val files = r.files().filter { it.name.matches(Regex(group + "\\d+")) }.map { f ->
                    val desc = URLDecoder.decode(f.filename ?: "", "UTF-8").removeSuffix(f.name.removePrefix(group) + ".png")
                    obj("path" to store(f).s("uploadLink"), "desc" to if (desc.startsWith("NONE_DESC")) "" else desc)
                }
                val kept = p.arr(group + "Path").map { it.asJsonObject }
                p.remove(group + "Path")
                p.add(group, if (files.isEmpty() && kept.isEmpty() && old != null) old.arr(group) else (kept + files).ja())
            }
            p.addProperty("id", old?.s("id") ?: newId())
            p.addProperty("auid", u.s("auid"))
            p.addProperty("status", "0")
            p.addProperty("createTime", now())
            old?.let { remove("supports", it) }
            d.arr("supports").add(p)
            env(null, "提交成功")
        }
        "srv/law/apply" -> {
            val p = paramJson(r)
            d.arr("consults").add(obj("id" to newId(), "auid" to me(r).s("auid"), "type" to p.s("type"), "category" to p.s("category"),
                "categoryName" to p.s("categoryName"), "content" to p.s("content").ifBlank { throw Fail(400, "请输入问题内容") },
                "createTime" to now(), "replyTime" to "", "replyContent" to "", "status" to 0))
            env(null, "提交成功")
        }
        "srv/law/list" -> env(mine("consults", me(r)).filter { it.s("type") == r.p("type") }.reversed().ja())

        // ---- matrix, labour periodicals
        "matrix/getMatrix" -> env(d.arr("matrix"))
        "matrix/matrixList" -> env(d.objs("matrixColumns").filter { it.s("orgId") == r.p("orgId") }.ja())
        "labor/index" -> env(d.objs("periodicals").sortedByDescending { it.s("month") }.groupBy { it.s("month").take(4) }
            .map { (year, items) -> obj("year" to year, "list" to items.take(3).map { periodical(it) }.ja()) }.ja())
        "labor/page" -> env(d.objs("periodicals").filter { it.s("month").startsWith(need(r, "year")) }
            .sortedByDescending { it.s("month") }.map { periodical(it) }.ja())

        // ---- contributions, essay calls
        "submission/add" -> {
            val u = me(r)
            if (!r.p("subjectId").isNullOrEmpty() && essay(r.p("subjectId")) == null) throw Fail(404, "征稿活动不存在")
            val m = r.p("id")?.takeIf { it.isNotEmpty() }?.let { id -> mine("manuscripts", u).firstOrNull { it.s("id") == id } ?: throw Fail(404, "稿件不存在") }
                ?: obj("id" to newId(), "auid" to u.s("auid")).also { d.arr("manuscripts").add(it) }
            for (k in listOf("title", "content", "shortContent", "type", "subjectId", "status")) r.p(k)?.let { m.addProperty(k, it) }
            m.addProperty("createTime", now())
            env(null, if (m.s("status") == "-1") "已保存到草稿箱" else "投稿成功")
        }
        "submission/del" -> {
            remove("manuscripts", mine("manuscripts", me(r)).firstOrNull { it.s("id") == r.p("id") } ?: throw Fail(404, "稿件不存在"))
            env(null, "删除成功")
        }
        "submission/upload" -> {
            me(r)
            env(r.files().filter { it.name == "file" }.ifEmpty { throw Fail(400, "请选择文件") }.map(::store).ja())
        }
        "submission/getPage" -> {
            val type = r.p("essayType") ?: "0"
            env(obj("records" to page(r, d.objs("essays").filter { type == "0" || type.isEmpty() || it.s("essayType") == type }).ja()))
        }

        // ---- solicitation activities
        "activity/list" -> {
            val k = r.p("keyword") ?: ""
            env(obj("list" to page(r, d.objs("activities").filter { it.s("actName").contains(k) }).map {
                obj("id" to it.s("id"), "coverPic" to (it.arr("covers").firstOrNull()?.asString ?: ""), "actName" to it.s("actName"),
                    "actPlace" to it.s("actPlace"), "startTime" to it.s("startTime"))
            }.ja()))
        }
        "activity/detail" -> {
            val a = find("activities", r.p("activityId"))
            val u = meOrNull(r)
            a.inc("browseNum", 1)
            env(a.deepCopy().apply {
                add("coverPic", a.arr("covers").map { obj("id" to a.s("id"), "cover" to it.asString, "title" to a.s("actName"), "loginFlag" to 0) }.ja())
                remove("covers")
                val fav = mark("fav", u, a.s("id"))
                val thumb = mark("thumb1", u, a.s("id"))
                addProperty("isFavorite", if (fav != null) "1" else "0"); addProperty("favoriteId", fav)
                addProperty("isThumbUp", if (thumb != null) "1" else "0"); addProperty("thumbupId", thumb)
            })
        }
        "activity/save" -> {
            val u = me(r)
            val old = r.p("id")?.takeIf { it.isNotEmpty() }?.let { id -> mine("works", u).firstOrNull { it.s("id") == id } ?: throw Fail(404, "作品不存在") }
            // an edit names the work by its id: with no actId it stays in its activity
            val actId = old?.s("actId")?.takeIf { r.p("actId").isNullOrBlank() } ?: need(r, "actId")
            find("activities", actId)
            val w = old ?: obj("id" to newId(), "auid" to u.s("auid"), "thumbNum" to 0).also { d.arr("works").add(it) }
            w.addProperty("actId", actId)
            for (k in listOf("title", "content", "coverPic", "shortContent")) w.addProperty(k, r.p(k) ?: "")
            w.addProperty("status", "0")
            w.addProperty("createTime", now())
            env(null, "提交成功，请等待审核")
        }
        "activity/favorite" -> toggled(toggle("fav", me(r), find("activities", r.p("correlationId")), "favoriteNum"), "收藏成功", "已取消收藏")
        "activity/thumb" -> {
            val u = me(r)
            if (r.p("type") == "2") toggled(toggle("thumb2", u, find("works", r.p("correlationId")), "thumbNum"), "点赞成功", "已取消点赞")
            else toggled(toggle("thumb1", u, find("activities", r.p("correlationId")), "thumbupNum"), "点赞成功", "已取消点赞")
        }
        "activity/myManuscript" -> {
            val u = me(r)
            val act = r.p("activityId")?.takeIf { it.isNotEmpty() }
            env(obj("list" to page(r, mine("works", u).filter { act == null || it.s("actId") == act }.reversed()).map { workJson(it, u) }.ja()))
        }
        "activity/manuscriptList" -> {
            val k = r.p("keyword") ?: ""
            var list = d.objs("works").filter { it.s("actId") == r.p("activityId") && it.s("status") == "1" && it.s("title").contains(k) }
            when (r.p("orderByType")) {
                "1" -> list = list.sortedByDescending { it.s("createTime") }
                "2" -> list = list.sortedByDescending { it.i("thumbNum") }
            }
            env(obj("list" to page(r, list).map { workJson(it, meOrNull(r)) }.ja()))
        }
        "activity/manuscriptDetail" -> env(workJson(find("works", r.p("manuscriptId")), meOrNull(r)))
        "activity/delete" -> {
            remove("works", mine("works", me(r)).firstOrNull { it.s("id") == r.p("id") } ?: throw Fail(404, "作品不存在"))
            env(null, "删除成功")
        }
        else -> when {
            path.startsWith("cms/article/") -> {
                val a = find("articles", path.removePrefix("cms/article/"))
                a.inc("browseNum", 1)
                env(resourceInfo(a, meOrNull(r)))
            }
            path.matches(Regex("submission/[^/]+/mine")) -> {
                val status = path.split('/')[1]
                env(page(r, mine("manuscripts", me(r)).filter { it.s("status") == status }.reversed()).map {
                    obj("id" to it.s("id"), "title" to it.s("title"), "content" to it.s("content"), "createTime" to it.s("createTime"),
                        "checkDesc" to it.s("checkDesc"), "typeName" to (essay(it.s("subjectId"))?.s("typeName") ?: ""))
                }.ja())
            }
            path.matches(Regex("submission/[^/]+/detail")) -> {
                val e = essay(path.split('/')[1]) ?: throw Fail(404, "征稿活动不存在")
                e.inc("pageViews", 1)
                env(obj("info" to e, "list" to d.objs("manuscripts").filter { it.s("subjectId") == e.s("id") && it.s("status") in listOf("0", "2") }.map {
                    obj("title" to it.s("title"), "createName" to user(it.s("auid"))?.let { u -> u.s("realName").ifEmpty { u.s("nickname") } },
                        "status" to it.s("status"), "check_date" to it.s("createTime"))
                }.ja()))
            }
            path.contains("reservationApplyManager") -> {
                me(r)
                env(find("signs", r.p("id") ?: path.substringAfterLast('/')))
            }
            else -> throw Fail(404, "接口不存在: $path")
        }
    }

    private fun periodical(p: JsonObject) = obj("diff" to p.s("month").take(4), "cover" to p.s("cover"), "year" to p.s("month"), "fileUrl" to p.s("fileUrl"))

    // ---- outside services (no envelope)

    /** restapi.amap.com: district list, live weather, static map. */
    fun amap(path: String, r: Req): JsonObject {
        val a = d.o("amap")
        if (r.p("key") != a.s("key")) return obj("status" to "0", "info" to "INVALID_USER_KEY", "infocode" to "10001")
        fun all(list: List<JsonObject>): List<JsonObject> = list + list.flatMap { all(it.objs("districts")) }
        fun cut(o: JsonObject, depth: Int): JsonObject = o.deepCopy().apply {
            add("districts", if (depth > 0) o.objs("districts").map { cut(it, depth - 1) }.ja() else JsonArray())
        }
        val ok = obj("status" to "1", "info" to "OK", "infocode" to "10000")
        return when (path) {
            "/v3/config/district" -> {
                // Keywords are matched here only against a district's name or adcode, whereas
                // AMap's district search also accepts a citycode as keywords.
                val found = all(a.objs("districts")).filter { it.s("name") == r.p("keywords") || it.s("adcode") == r.p("keywords") }
                ok.apply { addProperty("count", found.size.toString()); add("districts", found.map { cut(it, r.p("subdistrict")?.toIntOrNull() ?: 1) }.ja()) }
            }
            "/v3/weather/weatherInfo" -> {
                val city = r.p("city") ?: ""
                val place = all(a.objs("districts")).firstOrNull { it.s("adcode") == city }
                // province is always the name of the first top-level district, whatever city is
                // asked, and reporttime is the moment of the request. AMap instead reports the
                // province of the requested city and the time its data was published.
                val live = a.o("weather").get(city)?.asJsonObject?.deepCopy()?.apply {
                    addProperty("province", a.objs("districts").firstOrNull()?.s("name")); addProperty("city", place?.s("name"))
                    addProperty("adcode", city); addProperty("reporttime", now())
                }
                ok.apply { addProperty("count", if (live == null) "0" else "1"); add("lives", listOfNotNull(live).ja()) }
            }
            else -> throw Fail(404, "no such service")
        }
    }

    /** api.weixin.qq.com/sns/oauth2/access_token: exchanges a login code for the user's openid. */
    fun weixin(r: Req): JsonObject {
        val w = d.o("weixin")
        val code = r.p("code") ?: ""
        fun err(c: Int, m: String) = obj("errcode" to c, "errmsg" to m)
        return when {
            r.p("appid") != w.s("appid") -> err(40013, "invalid appid")
            r.p("secret") != w.s("secret") -> err(40125, "invalid appsecret")
            r.p("grant_type") != "authorization_code" -> err(40002, "invalid grant_type")
            code.isEmpty() -> err(41008, "missing code")
            // Only a reused or empty code is refused. Any other code gets a token and an openid,
            // taken from the openids table or derived from appid and code. WeChat, by contrast,
            // answers codes it never issued with errcode 40029.
            !usedWxCodes.add(code) -> err(40163, "code been used")
            else -> obj("access_token" to "at" + md5(code + seq++), "expires_in" to 7200, "refresh_token" to "rt" + md5(code),
                "openid" to (w.o("openids").get(code)?.asString ?: "o" + md5(w.s("appid") + code).take(27)), "scope" to "snsapi_userinfo",
                "unionid" to "un" + md5(code).take(20))
        }
    }
}
