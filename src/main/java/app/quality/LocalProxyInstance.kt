/*
 * Starts a native local proxy process on a background coroutine and reports through a callback
 * whether it came up. start builds a JSON config from the server list, writes it to a file in the
 * no-backup directory, builds the command line and hands it to ProcessRunner. It then waits 500 ms
 * and reports true. Any failure, and the lambda given to ProcessRunner, route to stopRunner, which
 * cancels the start job, stops the runner and reports false on the main thread. job and service
 * are shared between these paths.
 */
package app.quality

import android.os.Build
import android.os.UserManager
import app.shadowsocks.acl.Acl
import app.shadowsocks.bg.FastOpen
import app.shadowsocks.bg.ProcessRunner
import app.shadowsocks.bg.ServiceController
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import app.shadowsocks.config.ServerConfig
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class LocalProxyInstance {
    private var job: Job? = null
    private var service: ProcessRunner? = null
    /**
     * Below Android N, or when the user is unlocked, the app context is used. It is also used when
     * UserManager is null, because the test is != false. Otherwise App.deviceContext supplies the
     * directory.
     */
    private val noBackupDir =
        (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || App.app.getSystemService(UserManager::class.java)?.isUserUnlocked != false) App.app
        else App.deviceContext).noBackupFilesDir
    private val configFile = File(noBackupDir, "shadowsocks.conf")
    /**
     * Passing null means no false callback is reported on a manual stop.
     */
    fun stop() {
        stopRunner(null)
        ServiceController.stopService()
    }
    fun start(profiles: List<ServerConfig>, established: (Boolean) -> Unit) {
        job = GlobalScope.launch(Dispatchers.Default) {
            try {
                // The lambda given to ProcessRunner reports false through the same callback and
                // clears service.
                service = ProcessRunner {
                    stopRunner(established)
                    service = null
                }
                // every profile after the first one is added as an extra port of the same local proxy
                val portMap = JSONObject()
                // Profiles from index 1 onward map their port to "$" plus their password; with
                // three profiles, two entries are added. An empty list makes profiles[0] throw,
                // which lands in the Throwable catch.
                for (i in 1 until profiles.size) {
                    val extra = profiles[i]
                    portMap.put(extra.port.toString(), "\$${extra.password}")
                }
                val profile = profiles[0]

                val config: JSONObject = profile.toJson()
                config.put("local_address", "127.0.0.1")
                config.put("local_port", profile.localPort.toString())
                config.put("mode", "tcp_and_udp")
                config.put("port_password", portMap)

                configFile.writeText(config.toString())
                val cmd = arrayListOf(
                    File(
                        App.app.applicationInfo.nativeLibraryDir,
                        "libss-local.so"
                    ).absolutePath,
                    "-b", App.bindAddress,
                    "-l", "1080",
                    "-t", "600",
                    "-c", configFile.absolutePath
                )
                // Any route other than "all" passes the route ACL file. "bypass-lan" therefore
                // gets both --acl and -D.
                if (profile.route != "all") {
                    cmd += "--acl"
                    cmd += Acl.getFile("route").absolutePath
                }
                if (profile.route == "all" || profile.route == "bypass-lan") cmd += "-D"
                if (FastOpen.enabled()) cmd += "--fast-open"
                service?.start(cmd)
                // Success is reported after a fixed wait, without checking that the process is
                // still running.
                delay(500)

                established(true)

            } catch (e: CancellationException) {
            } catch (e: UnknownHostException) {
                // Failures report false. Cancellation is swallowed above without a callback,
                // because stopRunner itself cancels this job and reports false.
                stopRunner(established)
            } catch (e: Throwable) {
                stopRunner(established)
            } finally {
                // Clearing job lets a later stopRunner skip cancelAndJoin.
                job = null
            }
        }
    }
    private fun stopRunner(callback: ((Boolean) -> Unit)?) {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            // Waits for the start coroutine to finish, so service is not stopped while start is
            // still assigning or starting it.
            job?.cancelAndJoin()
            coroutineScope {
                service?.stop(this)
                callback?.invoke(false)
            }
        }
    }

}
