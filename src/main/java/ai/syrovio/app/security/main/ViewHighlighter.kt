package ai.syrovio.app.security.main

import android.view.View

interface ViewHighlighter {
    /**
     * Both the list and its entries may be null.
     */
    fun highlightItems(scanItems: List<Int?>?)
    fun attachView(role: View)
}
