/*
 * Picks one usable proxy server from a list by sending a test HTTP GET through a local SOCKS proxy
 * started for the candidates. startTest maps each Server to a ServerConfig, then either returns a
 * random server on legacy-ABI devices or starts the local proxy through connectAll. Once the proxy
 * reports success, startConnectCoroutine launches one IO coroutine per server running
 * runProxyTest, and the first successful response wins. complete is the single exit: it invokes
 * and clears the stored callback, stops the local proxy and cancels remaining jobs, while the
 * connected flag and a timer choose between a winner and a null result.
 */
package app.quality

import android.text.TextUtils
import app.common.util.CpuAbiChecker
import app.proxy.codec.ServerCache
import app.shadowsocks.config.ServerConfig
import app.shadowsocks.util.BaseAnalysisUtil
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.Server
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/** 目的： 连接测试 */
open class ProxyQualityTest {

    private val testTag = "connectTest"

    /**
     * Serves both as each OkHttp timeout and as the overall deadline, so 6 gives a 6000 ms wait
     * before a null result.
     */
    private val timeoutSeconds: Int = 6 //超时时间设置为6s

    private var localProxy: LocalProxyInstance? = null

    private var onResult: ((Server?) -> Unit)? = null

    private val connected: AtomicBoolean = AtomicBoolean(false)

    private val jobs = mutableListOf<Job>()

    /**
     * Synchronized so a winning test and the timeout cannot run the callback together; since
     * onResult is nulled after the first call, later calls skip the callback but still stop the
     * proxy and cancel jobs.
     */
    @Synchronized
    private fun complete(server: Server?) {
        onResult?.invoke(server)
        onResult = null
        stopLocalProxy()
        jobs.forEach { it.cancel() }
    }

    fun startTest(passedList: ArrayList<Server>, action: (Server?) -> Unit) {
        onResult = action

        try {
            // A failing prepare is printed and swallowed so the test still runs.
            val analysis = BaseAnalysisUtil.instance
            analysis.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val list = arrayListOf<Pair<Server, ServerConfig>>()
        passedList.forEach {
            //Server-Model ---> ServerConfig-Model
            val config = ServerConfig().also { con ->
                con.countryCode = it.country
                con.cityName = it.city
                con.host = it.ip
                con.method = it.method
                con.port = it.port
                con.password = it.pwd
                con.localPort = 1080
                con.proxyMode = it.mode
            }
            list.add(Pair(it, config))
        }

        if (CpuAbiChecker.INSTANCE.isLegacyAbi()) {
            // This path bypasses the proxy and complete; with an empty list Random.nextInt(0)
            // throws IllegalArgumentException.
            action(passedList.get(Random().nextInt(passedList.size)))
        } else {
            connectAll(list)
        }
    }

    /** 准备测试 */
    private fun connectAll(pairs: ArrayList<Pair<Server, ServerConfig>>) {

        val configList = arrayListOf<ServerConfig>().also { list ->
            pairs.forEach {
                list.add(it.second)
            }
        }
        localProxy = LocalProxyInstance()
        localProxy?.start(configList) { res ->
            when (res) {
                true -> {
                    // Tests start only after the local proxy reports it is up; any other result
                    // ends with null.
                    startConnectCoroutine(pairs)
                }
                else -> complete(null)
            }
        }
    }

    private fun stopLocalProxy() {
        try {
            localProxy?.stop()
        } catch (e: Exception) {

        }
    }

    private fun startConnectCoroutine(pairs: ArrayList<Pair<Server, ServerConfig>>) {
        GlobalScope.launch {
            jobs.clear()
            connected.set(false)

            var testUrl = ServerCache.getInstance().getTestUrl()
            if (TextUtils.isEmpty(testUrl)) {
                testUrl = "http://203.0.113.10/test"
            }
            pairs.forEach { p ->
                val job = launch(Dispatchers.IO) {
                    runProxyTest(p.second, p.first, testUrl, this) {
                        // getAndSet lets only the first server to succeed reach complete, even
                        // when several respond at once.
                        if (!connected.getAndSet(true)) {
                            log("连通测试完成:选择->$p")
                            complete(it)//这里显然只是取第一个
                        }
                    }
                }
                jobs.add(job)
            }
            // After the deadline, a false flag means no server answered in time, so the result is
            // null.
            delay(timeoutSeconds * 1000L)

            if (!connected.get()) {
                complete(null)
            }
        }
    }

    /** connect */
    private fun runProxyTest(
        config: ServerConfig,
        server: Server,
        url: String,
        scope: CoroutineScope,
        callback: (Server) -> Unit
    ) {
        val localPort = config.localPort
        val logInterceptor = LoggingInterceptor.Builder()
            .setLevel(Level.BASIC)
            .log(4)
            .request("Request")
            .response("Response")
            .build()
        val builder = OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .addInterceptor(logInterceptor)
            .proxy(Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", localPort)))

        val httpClient = builder.build()


        // Local to one call, so each server's callback fires at most once.
        val isSuccess = AtomicBoolean(false)
        val request = Request.Builder()
            .url(url)
            .method("GET", null)
            .build()
        val call = httpClient.newCall(request)

        scope.launch {
            try {
                // execute blocks, which is why these tests run on Dispatchers.IO; a timeout or
                // connection error lands in the catch and only logs.
                val response = call.execute()
                if (response.isSuccessful) {
                    if (isSuccess.compareAndSet(false, true)) {
                        callback(server)
                    }
                }
                val logMsg =
                    "proxy2 test ${config.host} ${config.method} $localPort ${response.isSuccessful} ${server.toString()}"
                // The message is built before close so response.isSuccessful is read while the
                // response is still open.
                response.close()
                log(logMsg)
            } catch (e: Exception) {
                log("proxy2 test ${config.host} ${config.method} $localPort ${e.message}")
            }
        }
    }

    /**
     * The body is empty, so every log call is discarded.
     */
    fun log(msg: String, error: Boolean = false) {
        // 不输出日志
    }


}
