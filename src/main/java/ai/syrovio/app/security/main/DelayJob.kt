package ai.syrovio.app.security.main

import kotlinx.coroutines.delay

/** Suspends for 200 ms. */
internal class DelayJob {
    suspend fun execute() {
        // Suspends for 200 ms without blocking the thread.
        delay(200)
    }
}
