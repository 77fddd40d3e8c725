/*
 * Construction is the only step needed to take over: init replaces activity.playerListener and
 * removes the older listener from the player. Both the saved position row and the auto play
 * decision read the activity's current season, episode and flags when the state changes.
 */
package com.brinovex.vieewbeta

import com.google.android.exoplayer2.Player

/**
 * Stores the position of the episode when playback pauses (leaving the screen pauses it), and
 * with auto play on moves a series to its next episode at the end. Only the newest listener of a
 * player acts; it removes the one before it.
 */
internal class PlayerEventListener(private val activity: VideoPlayerActivity, urls: List<String>, private val url: String) : Player.EventListener {
    init {
        activity.playerListener?.let { activity.player?.removeListener(it) }
        activity.playerListener = this
    }

    @Deprecated("ExoPlayer 2.14 form")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        val player = activity.player ?: return
        // Any state reached with playWhenReady false saves urlBase, episode, season and position,
        // each bound as text through the placeholders.
        if (!playWhenReady) {
            activity.database?.execSQL("INSERT or REPLACE INTO history_times VALUES (?, ?, ?, ?);",
                arrayOf<Any?>(activity.urlBase, activity.episode.toString(), activity.season.toString(), player.currentPosition.toString()))
        }
        // Take episode 3 of 10 on a series page with auto play on: playback moves to episode 4. On
        // episode 10, the check 10 < 10 fails and nothing happens.
        if (playbackState == Player.STATE_ENDED && activity.autoPlayNext && !activity.isFilm && activity.episode < activity.episodes) {
            NextClickListener(activity, url).onClick(null)
        }
    }
}
