// Stand-in for the servers the app talks to: its REST backend (https://gateway.customer.example:8843/app/api/,
// network/Api.kt) and the two outside services it calls directly, restapi.amap.com and api.weixin.qq.com.
// The JDK's HttpsServer on 127.0.0.1:8843 and :443 (dispatch by Host), state in memory seeded from
// stubs/backend/data.json (Backend.kt). Tests start it in their JVM with StandIn().start(); main() runs it alone.
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Locale
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StandIn(
    private val port: Int = Integer.getInteger("standin.port", 8843),
    private val outsidePort: Int = Integer.getInteger("standin.outsidePort", 443),
    dataFile: File = File(System.getProperty("standin.data", "stubs/backend/data.json"))
) {
    /** The backend's state and endpoints; tests may read it (e.g. [Backend.lastCode]) or change its data. */
    val backend = Backend(JsonParser.parseString(dataFile.readText()).asJsonObject)
    private val servers = ArrayList<HttpsServer>()

    fun start(): StandIn {
        val ctx = sslContext()
        for (p in listOf(port, outsidePort).distinct()) {
            val server = try {
                HttpsServer.create(InetSocketAddress("127.0.0.1", p), 0)
            } catch (e: java.io.IOException) {
                // 443 needs root; the API on 8843 still serves without the outside hosts
                if (p == port) throw e
                System.err.println("[standin] cannot bind $p: $e (AMap and WeChat not served)")
                continue
            }
            server.httpsConfigurator = HttpsConfigurator(ctx)
            server.createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
            server.start()
            servers.add(server)
        }
        return this
    }

    fun stop() {
        servers.forEach { it.stop(0) }
        servers.clear()
    }

    private fun serve(ex: HttpExchange) {
        val r = Req(ex)
        val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
        val path = ex.requestURI.path
        try {
            when {
                // A matching key gets a 32×32 one-colour PNG whose colour comes from the location
                // text, unlike the AMap static map service, which draws a map around the given
                // location; any other key falls through to backend.amap on the next branch.
                host == "restapi.amap.com" && path == "/v3/staticmap" && r.p("key") == backend.data.o("amap").s("key") ->
                    send(ex, 200, "image/png", png(r.p("location") ?: ""))
                host == "restapi.amap.com" -> json(ex, synchronized(backend) { backend.amap(path, r) })
                host == "api.weixin.qq.com" -> json(ex, synchronized(backend) { backend.weixin(r) })
                path.startsWith("/files/") -> file(ex, path.removePrefix("/files/"))
                path.startsWith("/app/api/") || path.contains("reservationApplyManager") -> {
                    val answer = if (r.sign() != r.header("sign")?.uppercase()) {
                        env(null, "签名校验失败", 403)
                    } else synchronized(backend) {
                        try {
                            backend.api(path.removePrefix("/app/api/"), r)
                        } catch (f: Fail) {
                            env(null, f.message ?: "", f.code)
                        }
                    }
                    json(ex, answer)
                }
                // H5 and PHP pages are opened in a WebView: one plain page names what was asked for
                else -> send(ex, 200, "text/html;charset=UTF-8", "<html><body><h3>${ex.requestURI}</h3></body></html>".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            json(ex, env(null, "服务器错误: $e", 500))
        }
    }

    private fun file(ex: HttpExchange, name: String) {
        val f = synchronized(backend) { backend.file(name) }
        when {
            f != null -> send(ex, 200, f.first, f.second)
            Regex(".*\\.(png|jpe?g|gif|webp)").matches(name.lowercase()) -> send(ex, 200, "image/png", png(name))
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun json(ex: HttpExchange, o: JsonObject) = send(ex, 200, "application/json;charset=UTF-8", o.toString().toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** The key in stubs/tls/standin.p12, which the client side trusts through javax.net.ssl.trustStore. */
        fun sslContext(): SSLContext {
            val path = System.getProperty("standin.keystore") ?: System.getProperty("javax.net.ssl.trustStore") ?: "stubs/tls/standin.p12"
            val pass = (System.getProperty("javax.net.ssl.trustStorePassword") ?: "changeit").toCharArray()
            val ks = KeyStore.getInstance("PKCS12")
            FileInputStream(path).use { ks.load(it, pass) }
            val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE")
            kmf.init(ks, pass)
            return SSLContext.getInstance("TLS", "SunJSSE").apply { init(kmf.keyManagers, null, null) }
        }

        /** A small one-colour PNG, the colour taken from the name, for pictures the data only names. */
        fun png(name: String): ByteArray {
            val img = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
            val rgb = (name.hashCode() and 0x7f7f7f) or 0x404040
            for (x in 0 until 32) for (y in 0 until 32) img.setRGB(x, y, rgb)
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val s = StandIn().start()
            Runtime.getRuntime().addShutdownHook(Thread { s.stop() })
            println("[standin] serving https://gateway.customer.example:8843/app/api/ (and :443 for AMap/WeChat); Ctrl-C stops")
            Thread.currentThread().join()
        }
    }
}

fun md5(s: String): String = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

private fun dec(s: String): String = try { URLDecoder.decode(s, "UTF-8") } catch (e: IllegalArgumentException) { s }

class Part(val headers: List<String>, val name: String, val filename: String?, val type: String, val bytes: ByteArray) {
    val text get() = String(bytes, Charsets.UTF_8)
}

/** One request as the app sends it: query, form, multipart or JSON body, and the headers HeaderInterceptor adds. */
class Req(ex: HttpExchange) {
    val method: String = ex.requestMethod
    private val headers = ex.requestHeaders
    private val type = headers.getFirst("Content-Type") ?: ""
    private val body = ex.requestBody.readBytes()
    /** query as (decoded name, decoded value or null when the pair has no '=') */
    val query: List<Pair<String, String?>> = pairs(ex.requestURI.rawQuery)
    /** form fields as (encoded name, decoded value), in body order */
    private val form = if (type.startsWith("application/x-www-form-urlencoded")) pairs(String(body, Charsets.UTF_8), false) else emptyList()
    val parts: List<Part> = if (type.startsWith("multipart/")) multipart(type.substringAfter("boundary=").trim('"')) else emptyList()
    val json: JsonObject? = if (form.isEmpty() && parts.isEmpty()) {
        try { JsonParser.parseString(String(body, Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject } catch (e: Exception) { null }
    } else null
    val token: String get() = header("token") ?: ""

    fun header(name: String): String? = headers.getFirst(name)

    /** A parameter by name from the query, the form, a multipart text part or the JSON body. */
    fun p(name: String): String? = query.firstOrNull { it.first == name }?.second
        ?: form.lastOrNull { dec(it.first) == name }?.second
        ?: parts.firstOrNull { it.name == name && it.filename == null }?.text
        ?: json?.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    fun files(): List<Part> = parts.filter { it.filename != null }

    /** The sign as com.custom.baselib.network.HeaderInterceptor computes it for this request. */
    fun sign(): String {
        val names = ArrayList<String>()
        val values = HashMap<String, String?>()
        if (method == "GET") {
            query.map { it.first }.toCollection(LinkedHashSet()).forEach { names.add(it.lowercase(Locale.CHINA)) }
            for (i in names.indices) values[query[i].first.lowercase(Locale.CHINA)] = query[i].second
        } else if (form.isNotEmpty()) {
            form.forEach { names.add(it.first.lowercase(Locale.CHINA)); values[it.first.lowercase(Locale.CHINA)] = it.second }
        } else if (parts.isNotEmpty()) {
            for (part in parts) for (h in part.headers) {
                val value = h.substringAfter(": ")
                if (!value.contains("form-data; name=")) continue
                val head = value.replace("form-data; name=", "").replace("\"", "")
                if (!head.contains("filename=")) {
                    names.add(head.lowercase(Locale.CHINA)); values[head.lowercase(Locale.CHINA)] = part.text
                }
            }
        } else if (json != null) {
            json.entrySet().forEach { (k, v) -> values[k.lowercase(Locale.CHINA)] = if (v.isJsonPrimitive) v.asString else v.toString() }
            names.addAll(values.keys)
        }
        names.add("timestamp")
        values["timestamp"] = header("timestamp")
        names.sort()
        return md5(names.joinToString("") { it + "=" + values[it] } + Backend.SIGN_CODE).uppercase(Locale.CHINA)
    }

    private fun pairs(raw: String?, decodeName: Boolean = true): List<Pair<String, String?>> =
        if (raw.isNullOrEmpty()) emptyList() else raw.split('&').map { seg ->
            val i = seg.indexOf('=')
            val name = if (i < 0) seg else seg.substring(0, i)
            (if (decodeName) dec(name) else name) to (if (i < 0) null else dec(seg.substring(i + 1)))
        }

    private fun multipart(boundary: String): List<Part> {
        val out = ArrayList<Part>()
        val delim = "\r\n--$boundary".toByteArray()
        var pos = indexOf("--$boundary".toByteArray(), 0).takeIf { it >= 0 }?.plus(delim.size - 2) ?: return out
        while (pos + 2 <= body.size && !(body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) {
            val headEnd = indexOf("\r\n\r\n".toByteArray(), pos + 2).takeIf { it >= 0 } ?: break
            val next = indexOf(delim, headEnd + 4).takeIf { it >= 0 } ?: break
            val lines = String(body, pos + 2, headEnd - pos - 2, Charsets.UTF_8).split("\r\n")
            val disposition = lines.firstOrNull { it.lowercase().startsWith("content-disposition:") } ?: ""
            val ctype = lines.firstOrNull { it.lowercase().startsWith("content-type:") }?.substringAfter(':')?.trim()
            out.add(Part(lines, Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: "",
                Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1), ctype ?: "application/octet-stream",
                body.copyOfRange(headEnd + 4, next)))
            pos = next + delim.size
        }
        return out
    }

    private fun indexOf(pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..body.size - pattern.size) {
            for (j in pattern.indices) if (body[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
