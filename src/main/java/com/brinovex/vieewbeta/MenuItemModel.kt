package com.brinovex.vieewbeta

/**
 * A row of MenuAdapter: an icon resource (-1 for none) and a title, or a header.
 */
class MenuItemModel @JvmOverloads constructor(val icon: Int, val title: String, val isHeader: Boolean = false)
