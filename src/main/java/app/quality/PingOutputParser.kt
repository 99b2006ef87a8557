/*
 * Reads ping output line by line, finds a line containing "avg", and passes the whole-number part
 * of the average value to the callback before closing the streams.
 */
package app.quality

import android.text.TextUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.InputStream

class PingOutputParser(val input: InputStream?) {

    fun readAverage(onAvg: ((Int) -> Unit)?) {
        val sb = StringBuffer("")
        sb.append("InputStreamReader ").append(":\n")
        var reader: BufferedReader? = null
        reader = BufferedReader(InputStreamReader(input))
        var line = ""
        try {
            do {
                line = reader.readLine() ?: break
                if (line.contains("avg", ignoreCase = false)) {
                    // The slash search starts at index 20, past the label's slashes: on "rtt
                    // min/avg/max/mdev = 10.5/20.3/30.1/2.0 ms" it finds the slash at 27, the next
                    // dot is at 30, and the substring is "20".
                    val pos1 = line.indexOf("/", 20, false)
                    val pos2 = line.indexOf(".", pos1, false)
                    val num = line.substring(pos1 + 1, pos2)
                    // Fragments holding a sign, space or other non-digit are dropped, so the
                    // callback may never run.
                    if (TextUtils.isDigitsOnly(num)) {
                        val latency = num.toInt()
                        onAvg?.invoke(latency)
                    }
                }
                sb.append(line).append("\n")
            } while (line != null)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            val resultData = sb.toString()
            try {
                // The caller's stream is closed here as well as through the reader, so it cannot
                // be reused after this call.
                input?.close()
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
