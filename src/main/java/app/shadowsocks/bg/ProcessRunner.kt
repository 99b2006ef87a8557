/*
 * Starts a command with its error stream merged into its output, adds the runner to the shared
 * running set, and watches it on its own thread until it exits. stop() marks the runner stopped
 * before destroying the process, so the watcher skips onDied.
 */
package app.shadowsocks.bg

import kotlinx.coroutines.CoroutineScope
import java.io.IOException
import java.util.Collections

/**
 * Runs a native program as a process; onDied runs when it ends or fails to start, unless stop()
 * ended it.
 */
class ProcessRunner(private val onDied: () -> Unit) {
    @Volatile
    private var process: Process? = null
    @Volatile
    private var stopped = false

    fun start(cmd: List<String>) {
        val started = try {
            ProcessBuilder(cmd).redirectErrorStream(true).start()
        } catch (e: IOException) {
            onDied()
            return
        }
        process = started
        running.add(this)
        Thread({
            try {
                // Reading the output to its end keeps the process from stalling on a full pipe,
                // and the bytes are discarded.
                started.inputStream.use { input -> while (input.read() >= 0) { } }
                started.waitFor()
            } catch (ignored: Exception) {
            }
            running.remove(this)
            if (!stopped) onDied()
        }, "ProcessRunner").start()
    }

    @Suppress("UNUSED_PARAMETER")
    fun stop(scope: CoroutineScope) {
        stopped = true
        process?.destroy()
        running.remove(this)
    }

    companion object {
        internal val running: MutableSet<ProcessRunner> = Collections.synchronizedSet(HashSet())
    }
}
