/*
 * Menu item ids must match both menu positions and urls indexes, since quality is used for getItem
 * and for indexing urls.
 */
package com.brinovex.vieewbeta

import android.net.Uri
import android.preference.PreferenceManager
import android.view.MenuItem
import android.widget.PopupMenu

/**
 * Switches to the picked quality at the same position and saves it as the "qualities" choice.
 * Item ids are indexes into urls.
 */
internal class QualityMenuItemListener(private val activity: VideoPlayerActivity, private val urls: List<String>) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // The position is read before prepare, which resets the position, and it is restored with
        // seekTo afterwards.
        val player = activity.player!!
        val position = player.currentPosition
        activity.menu!!.getItem(activity.quality).isChecked = false
        item.isChecked = true
        activity.quality = item.itemId
        val uri = Uri.parse(urls[item.itemId])
        // isUrlPlaylist picks a progressive extractor source; otherwise an HLS source is used.
        player.prepare(if (activity.isUrlPlaylist) activity.createExtractorSource(uri) else activity.createHlsSource(uri), true, false)
        player.seekTo(position)
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("qualities", item.itemId).apply()
        return true
    }
}
