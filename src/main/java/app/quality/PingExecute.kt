/*
 * Pings a list of hosts concurrently, one IO coroutine per host, and records each host's average
 * time into its PingResult. The jobs are held in a shared list that clearJobs cancels. runExec
 * clears that list before launching and again after a fixed one-second wait. Any ping still
 * running at that point is cancelled, and onEnd receives the list with whatever results were
 * recorded.
 */
package app.quality

import java.util.ArrayList
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PingExecute{
    private val jobs:ArrayList<Job> = arrayListOf()

    fun clearJobs(){
        jobs.forEach{
            it.cancel()
        }
        jobs.clear()
    }

    suspend fun runExec(
        plist:List<PingResult>,
        onComplete: ((PingResult) -> Unit)? = null,
        onEnd: ((List<PingResult>) -> Unit)? = null,
    ) {
        val start = System.currentTimeMillis()
        // hosts are pinged in batches of 20
        val thread = ceil(plist.size.toDouble() / 20).toInt()
        clearJobs()
        for (i in 0 until thread) {
            val cr = plist.subList(i * 20, min((i * 20) + 20, plist.size));
            cr.forEach { result ->
                jobs.add(GlobalScope.launch(Dispatchers.IO) {
                            val execPing =startPing(result.host,1000L)
                            // If startPing returns null, nothing is recorded and onComplete is not
                            // called for that host.
                            execPing?.run {
                                PingOutputParser(execPing.inputStream).readAverage { average ->
                                    result.recordPing(average)
                                    onComplete?.invoke(result)
                                    "单个测试完成：${result.host}->${result.ping} Cost: ${System.currentTimeMillis() - start}"

                                }
                            }

                })
            }
        }

        // The one-second wait matches the one-second ping timeout.
        delay(1000)

        val sb = StringBuffer()

        plist.forEach {
            sb.append("${it.host}->${it.ping}\n")
        }

        "测试完成：\n ".plus(sb)
        clearJobs()

        onEnd?.run { invoke(plist) }
    }

    private fun startPing( target: String, timeout: Long): Process? {
        var proc: Process? = null
        // Rejects empty targets and ones starting with "-" so a target cannot be read by ping as
        // an option.
        if (target.isEmpty() || target.startsWith("-")) return null
        val exec = Runtime.getRuntime()
        try {
            // Sends one echo request. If exec throws, null is returned and the host is skipped.
            // The timeout is in milliseconds; ping's -W takes seconds.
            proc = exec.exec(arrayOf("ping", "-c", "1", "-W", (timeout / 1000).toString(), target))
        } catch (e: Exception) {
        }
        return proc
    }



}
