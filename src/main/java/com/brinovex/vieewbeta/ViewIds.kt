package com.brinovex.vieewbeta

import ru.brinovex.vieewbeta.R

/**
 * The view ids that the player, the grid and the search screen look up.
 */
object ViewIds {
    const val bwd = R.id.bwd
    const val bwd_time = R.id.bwd_time
    const val bwdl = R.id.bwdl
    const val fwd = R.id.fwd
    const val fwd_time = R.id.fwd_time
    const val fwdl = R.id.fwdl
    const val searchRecycler = R.id.searchRecycler
    const val swiperefresh = R.id.swiperefresh
    const val videoplayer = R.id.videoplayer
}
