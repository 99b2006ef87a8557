/*
 * Pretty-prints an XML message with an indenting transform and writes it to Log.d line by line
 * between LogUtil border lines, each line prefixed with ║. If formatting throws, the stack trace
 * is printed and the raw text is logged instead.
 */
package app.log.printer

import android.util.Log
import app.log.KLog
import app.log.LogUtil
import java.io.StringReader
import java.io.StringWriter
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource

object XmlPrinter {

    private fun formatXml(xml: String): String {
        var msg = xml
        try {
            val xmlInput = StreamSource(StringReader(xml))
            val xmlOutput = StreamResult(StringWriter())
            val transformerFactory = TransformerFactory.newInstance()
            try {
                // no external DTDs are fetched while formatting
                transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "")
            } catch (e: IllegalArgumentException) {
                // attribute not supported by this transformer implementation
            }
            val transformer = transformerFactory.newTransformer()
            transformer.setOutputProperty(OutputKeys.INDENT, "yes")
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2")
            transformer.transform(xmlInput, xmlOutput)
            // A newline is added after every >, which puts each tag on its own line. printXml then
            // skips any lines that LogUtil.isEmptyLine flags.
            msg = xmlOutput.writer.toString().replace(">".toRegex(), ">\n")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return msg
    }

    fun printXml(tag: String, msg: String?, headString: String) {
        // A null message prints the head followed directly by KLog's null-object text, with no
        // separator between them.
        val message = if (msg != null) {
            headString + "\n" + formatXml(msg)
        } else {
            headString + KLog.NULL_OBJECT_MESSAGE
        }

        LogUtil.printLine(tag, true)
        // The text is split on the system line separator, while the head join and formatXml use
        // \n. On Android these are the same.
        val lines = message.split(KLog.LINE_SEPARATOR!!.toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        for (line in lines) {
            if (!LogUtil.isEmptyLine(line)) {
                val s = "║ $line"
                Log.d(tag, s)
            }
        }
        LogUtil.printLine(tag, false)
    }
}
