/*
 * Forwards a coroutine-style call to the player activity's handleClick, ignoring the scope and
 * view.
 */
package com.brinovex.vieewbeta

import android.view.View

import kotlinx.coroutines.CoroutineScope

internal class PlayerOpenCoroutine(private val activity: VideoPlayerActivity) {
    suspend fun create(scope: CoroutineScope, view: View?) {
        activity.handleClick()
    }
}
