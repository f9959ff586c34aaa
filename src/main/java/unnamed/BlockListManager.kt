package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/** The block lists a host screen manages; none until a screen hands its adapters in. */
object BlockListManager {
    var blockList: BlockListAdapter? = null
    var secondaryBlockList: BlockListAdapter? = null
}

/** Shows the package names of a block list, one row each. */
class BlockListAdapter : BaseAdapter() {
    val items: MutableList<String> = mutableListOf()

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        ((convertView ?: TextView(parent.context)) as TextView).apply { text = items[position] }
}
