/*
 * Pretty-prints a message that starts with { or [ as JSON, indented by KLog.JSON_INDENT, and keeps
 * the original text when parsing fails. The head and message are sent to Log.d one line per entry,
 * each line prefixed with ║ and framed by LogUtil border lines.
 */
package app.log.printer

import android.util.Log
import app.log.KLog
import app.log.LogUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonPrinter {

    fun printJson(tag: String, msg: String, headString: String) {
        var message = msg
        try {
            if (message.startsWith("{")) {
                val jsonObject = JSONObject(msg)
                message = jsonObject.toString(KLog.JSON_INDENT)
            } else if (message.startsWith("[")) {
                val jsonArray = JSONArray(msg)
                message = jsonArray.toString(KLog.JSON_INDENT)
            }
        } catch (e: JSONException) {
            // not valid JSON, printed as it is
        }

        LogUtil.printLine(tag, true)

        val jsonContent = headString + KLog.LINE_SEPARATOR + message
        val lines = jsonContent.split(KLog.LINE_SEPARATOR!!.toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        for (line in lines) {
            val s = "║ $line"
            Log.d(tag, s)
        }
        LogUtil.printLine(tag, false)
    }
}
