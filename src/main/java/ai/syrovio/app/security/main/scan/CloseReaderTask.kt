/*
 * Wraps closing a BufferedReader as a suspendable callable task.
 */
package ai.syrovio.app.security.main.scan

import java.io.BufferedReader

internal class CloseReaderTask(private val reader: BufferedReader) {
    suspend operator fun invoke() = reader.close()
}
