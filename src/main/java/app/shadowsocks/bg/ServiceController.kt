package app.shadowsocks.bg

object ServiceController {
    // Stops every running local proxy process.
    fun stopService() {
        synchronized(ProcessRunner.running) { ProcessRunner.running.toList() }.forEach { it.stop(kotlinx.coroutines.GlobalScope) }
    }
}
