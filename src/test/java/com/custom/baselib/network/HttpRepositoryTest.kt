/*
 * Runs HttpRepository's Retrofit client against an in-process HttpServer on a free local port. The
 * server's handler records the last request's headers, with keys lowercased and the first value of
 * each, plus its body, and answers with reply. call() launches the request from MainScope under a
 * CustomExceptionHandler, then polls the main looper for up to 10 seconds until a result or an
 * error arrives. The tests check the token, timestamp and MD5 sign headers and the form body. They
 * also check that a failing code reaches the handler as a CustomException carrying the server's
 * code and msg, and that codes 0 and 200 both unwrap.
 */
package com.custom.baselib.network

import android.os.Looper
import com.custom.baselib.BaseApplication
import com.custom.baselib.model.BaseResponse
import com.custom.baselib.model.BaseUserInfo
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url
import java.net.InetSocketAddress
import java.security.MessageDigest

/** HttpRepository's client against a server in the test: headers and sign, error and unwrapping. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class HttpRepositoryTest {
    interface TestApi {
        @FormUrlEncoded
        @POST
        suspend fun post(@Url url: String, @Field("name") name: String): BaseResponse<String>
    }

    private lateinit var server: HttpServer
    private var reply = ""
    @Volatile private var headers: Map<String, String> = emptyMap()
    @Volatile private var body = ""

    @Before
    fun start() {
        // Port 0 lets the system choose a free port, which is read back through
        // server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            headers = ex.requestHeaders.mapValues { it.value[0] }.mapKeys { it.key.lowercase() }
            body = ex.requestBody.readBytes().decodeToString()
            val bytes = reply.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun call(json: String): Pair<BaseResponse<String>?, CustomException?> {
        reply = json
        var result: BaseResponse<String>? = null
        var error: CustomException? = null
        // A failing response goes to CustomExceptionHandler rather than being thrown, so error is
        // set instead of result.
        MainScope().launch(CustomExceptionHandler { error = it }) {
            result = withContext(Dispatchers.IO) {
                HttpRepository.getApiService(TestApi::class.java)
                    .post("http://127.0.0.1:${server.address.port}/app/api/x", "张三")
            }
        }
        val deadline = System.currentTimeMillis() + 10_000
        // The coroutine resumes on the main looper, which Robolectric runs only when idled, so the
        // loop idles it between sleeps.
        while (result == null && error == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result to error
    }

    @Test
    fun formIsSignedWithTimestampTokenAndPlatform() {
        BaseApplication.baseApp.updateUserInfo(BaseUserInfo().apply { token = "tk1" })
        call("""{"code":200,"msg":"","data":"ok"}""")
        val timestamp = headers.getValue("timestamp")
        assertTrue(timestamp.matches(Regex("\\d{14}")))
        assertEquals("tk1", headers["token"])
        // platform=android is appended after the declared field, and the name is percent-encoded
        // as UTF-8.
        assertEquals("name=%E5%BC%A0%E4%B8%89&platform=android", body)
        val md5 = MessageDigest.getInstance("MD5")
            .digest("name=张三platform=androidtimestamp=${timestamp}YOUR_SIGN_CODE".toByteArray())
        assertEquals(md5.joinToString("") { "%02X".format(it) }, headers["sign"])
    }

    @Test
    fun failingCodeReachesHandlerWithServerMsg() {
        val (result, error) = call("""{"code":401,"msg":"登录已失效"}""")
        assertNull(result)
        // Code 401 does not count as success, so the call ends in the handler with the server's
        // code and msg.
        assertEquals(401, error!!.code)
        assertEquals("登录已失效", error.msg)
    }

    @Test
    fun goodResponseIsUnwrapped() {
        val (result, error) = call("""{"code":0,"msg":"成功","data":"payload"}""")
        assertNull(error)
        assertEquals("payload", result!!.data)
        // A null msg with code 200 is still unwrapped.
        val (nullMsg, nullMsgError) = call("""{"code":200,"msg":null,"data":"payload"}""")
        assertNull(nullMsgError)
        assertEquals("payload", nullMsg!!.data)
    }
}
