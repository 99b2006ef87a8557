/*
 * Converts strings to and from a text form made by Base64-encoding their UTF-8 bytes and then
 * swapping each Base64 character for the character at the same index in a second table.
 * encodeCustom runs encodeBase64 and then the substitution, while decodeCustom runs the
 * substitution backwards and then decodeBase64.
 */
package app.proxy.codec

import android.text.TextUtils
import android.util.Base64

object CustomBase64 {
    // Standard Base64 characters; each position maps to the same position in decodeTable
    private val encodeTable = arrayListOf(
        'w', '4', 'j', 'u', 'y', 'h', '6', 'U', '9', 'q', 'L', 'f', '0', 'i', 'N', 'e',
        'O', 'S', 'J', 't', 'd', 'G', 'n', '7', 'r', 'P', 'K', 'W', 'b', 'p', 'l', 'F',
        'V', 'Z', '+', '2', 'a', 'm', 'g', 'z', 'o', 'x', 'C', 'k', 'B', 'D', '8', '5',
        's', 'c', 'v', 'E', 'H', '3', 'I', 'R', 'M', '1', 'X', 'Y', 'T', 'A', '/', '=',
        'Q'
    )

    // Substitute characters used in the custom encoding
    private val decodeTable = arrayListOf(
        'G', 'W', 'y', 'X', '5', 'S', ';', 'p', '9', '4', ',', 'J',
        'O', 'K', 'z', '!', 'i', 'E', 'Q', '<', 'H', 'a', '~',
        'C', 'd', '>', 'e', 'g', 'Z', 'm', 'b', 's', '6', '@', 'k',
        'r', '}', 'L', '=', 'l', 'u', 'N', 'q', '{', '-', 'x', '1', 'f',
        'F', '8', '*', 'h', 'U', 'c', 'A', '|', '/', 'V', 'j', 'M', 'R',
        '2', 'P', '.', 'D', ':', 'w', 'o', ')', 'I', 'B', 'n', '0', '3',
        '[', '+', 't', 'v', 'T', '?', 'Y', '7'
    )

    fun decodeBase64(strBase64: String): String {
        return Base64.decode(strBase64.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            .toString(Charsets.UTF_8)
    }

    fun decodeCustom(encoded: String?): String {
        if (TextUtils.isEmpty(encoded)) return ""
        val b64Str = StringBuilder()
        encoded!!.forEach {
            // Each input character is looked up in decodeTable and replaced by the encodeTable
            // entry at that index; a character absent from decodeTable gives index -1, and the
            // lookup then throws.
            b64Str.append(encodeTable[decodeTable.indexOf(it)])
        }
        return decodeBase64(b64Str.toString())
    }

    fun encodeCustom(data: String): String {
        val b64Str = encodeBase64(data)
        val encoded = StringBuilder()
        b64Str.forEach {
            // Base64.DEFAULT output contains line breaks and ends with a newline, so newlines are
            // dropped here instead of being substituted.
            if (it != '\n') {
                encoded.append(decodeTable[encodeTable.indexOf(it)])
            }
        }
        return encoded.toString()
    }

    fun encodeBase64(str: String): String {
        return Base64.encodeToString(str.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
    }
}
