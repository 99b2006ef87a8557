/*
 * Writes debug log messages labelled with the calling class file, line and method, which are read
 * from the current thread's stack trace. Each message is then routed by level to the plain, JSON
 * or XML printer. printLog checks logEnabled, gets the tag, message and location prefix from
 * buildLogParts, and picks the printer. The public entry point d logs at LEVEL_ALL, which goes to
 * DefaultPrinter.
 */
package app.log

import android.text.TextUtils
import app.log.printer.DefaultPrinter
import app.log.printer.JsonPrinter
import app.log.printer.XmlPrinter

object KLog {
    val JSON_INDENT = 4
    val LINE_SEPARATOR: String? = System.getProperty("line.separator")
    private val NULL_TEXT = "null"
    val NULL_OBJECT_MESSAGE = "Log with null object"
    private val PARAM_LABEL = "Param"
    private val DEFAULT_TAG = "KLog"

    private val JAVA_SUFFIX = ".java"
    /**
     * This is the stack frame that buildLogParts reports as the call site. It counts the frames of
     * the chain d, printLog, buildLogParts and the stack-trace call itself, so adding or removing
     * a wrapper in that chain shifts it.
     */
    private val STACK_INDEX = 5

    val LEVEL_ALL = 1
    val LEVEL_VERBOSE = 2
    val LEVEL_DEBUG = 3
    val LEVEL_INFO = 4
    val LEVEL_WARN = 5
    val LEVEL_ERROR = 6
    private val LEVEL_JSON = 7
    private val LEVEL_XML = 8

    /**
     * When useDefaultTag is true, the tag is the caller's tag or the class file name, falling back
     * to DEFAULT_TAG if empty. When it is false, customTag replaces any tag.
     */
    private var customTag: String? = null
    private var useDefaultTag: Boolean = true

    var logEnabled: Boolean = true

    /**
     * One argument prints as itself; several print one per line as "Param[i] = value". Null items
     * print as "null", and so does an empty call.
     */
    private fun formatObjects(vararg data: Any?): String {
        val count = data.size
        return if (count > 1) {
            val stringBuilder = StringBuilder()
            stringBuilder.append("\n")
            for (i in data.indices) {
                val data1 = data[i]
                stringBuilder.append(PARAM_LABEL)
                    .append("[")
                    .append(i)
                    .append("]")
                    .append(" = ")
                    .append(data1?.toString() ?: NULL_TEXT)
                    .append("\n")
            }
            stringBuilder.toString()
        } else {
            val data1 = data.getOrNull(0)
            data1?.toString() ?: NULL_TEXT
        }
    }

    private fun printLog(logLevel: Int, tag: String?, vararg data: Any?) {
        // Returns before the stack walk, so disabled logging costs almost nothing.
        if (!logEnabled) return

        val parsedLog = buildLogParts(
            STACK_INDEX, tag, *data
        )
        // buildLogParts returns the tag, the message and the location prefix, in that order.
        val logTag = parsedLog[0]
        val parsedMessage = parsedLog[1]
        val info = parsedLog[2]

        when (logLevel) {
            LEVEL_ALL,
            LEVEL_VERBOSE,
            LEVEL_DEBUG,
            LEVEL_INFO,
            LEVEL_WARN,
            LEVEL_ERROR -> DefaultPrinter.printDefault(logLevel, logTag, info + parsedMessage)

            // The JSON and XML printers receive the prefix separately and print it as their own
            // head line.
            LEVEL_JSON -> JsonPrinter.printJson(logTag, parsedMessage, info)

            LEVEL_XML -> XmlPrinter.printXml(logTag, parsedMessage, info)

        }
    }

    fun d(tag: String, vararg objects: Any?) {
        printLog(LEVEL_ALL, tag, *objects)
    }

    /**
     * For example, a frame class "app.ui.MainActivity$onCreate$1" becomes
     * "MainActivity$onCreate$1.java" after the dot split. The dollar split then reduces it to
     * "MainActivity.java".
     */
    private fun buildLogParts(stackIndex: Int, tag: String?, vararg data: Any?): Array<String> {
        val targetElement = Thread.currentThread().stackTrace[stackIndex]
        var className = targetElement.className
        val classNameInfo = className.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()

        if (classNameInfo.isNotEmpty()) {
            className = classNameInfo[classNameInfo.size - 1] + JAVA_SUFFIX
        }

        // nested and anonymous classes are reported under their outer class file
        if (className.contains("$")) {
            className = className.split("\\$".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[0] + JAVA_SUFFIX
        }

        var methodName = targetElement.methodName
        var lineNumber = targetElement.lineNumber
        // StackTraceElement gives negative values for unknown or native lines, and these are shown
        // as 0.
        if (lineNumber < 0) {
            lineNumber = 0
        }

        var logTag: String? = tag ?: className
        if (useDefaultTag && TextUtils.isEmpty(logTag)) {
            logTag = DEFAULT_TAG
        } else if (!useDefaultTag) {
            logTag = customTag
        }

        val msg = if (data == null) NULL_OBJECT_MESSAGE else formatObjects(*data)

        // An example prefix is "[ (MainActivity.java:42)#onCreate ] ".
        val info = "[ ($className:$lineNumber)#$methodName ] "

        return arrayOf(logTag!!, msg, info)
    }

}
