/*
 * Reads one line from the reader; null means the stream has ended.
 */
package ai.syrovio.app.security.main.scan

import java.io.BufferedReader

internal class ReadLineTask(private val reader: BufferedReader) {
    suspend operator fun invoke(): String? = reader.readLine()
}
