/*
 * Feeds a menu list from a list of models in which each entry is either a header or an item with
 * an optional icon and a title. Each row is built from one of two layouts, depending on the
 * model's header flag.
 */
package com.brinovex.vieewbeta

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import java.util.ArrayList
import ru.brinovex.vieewbeta.R

class MenuAdapter(private val context: Context, private val modelsArrayList: ArrayList<MenuItemModel>) : BaseAdapter() {
    override fun getCount() = modelsArrayList.size

    /**
     * Returns the position itself, not the MenuItemModel.
     */
    override fun getItem(position: Int) = position

    /**
     * The id is the position as well, so ids change if the list is reordered.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * A new view is inflated on every call and convertView is never reused, so a header layout can
     * never be recycled into an item row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (!modelsArrayList[position].isHeader) {
            view = inflater.inflate(R.layout.menu_item, parent, false)
            val icon = view.findViewById<ImageView>(R.id.item_icon)
            val title = view.findViewById<TextView>(R.id.item_title)
            // An icon of -1 means no image is set and the layout's default is kept.
            if (modelsArrayList[position].icon != -1) {
                icon.setImageResource(modelsArrayList[position].icon)
            }
            title.setText(modelsArrayList[position].title)
        } else {
            view = inflater.inflate(R.layout.menu_item_header, parent, false)
            val title = view.findViewById<TextView>(R.id.header)
            title.setText(modelsArrayList[position].title)
        }
        return view
    }
}
