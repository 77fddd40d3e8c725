/*
 * Reuses SeriesSelectActivity's list and hyphen split, changing only the extra it reads, the
 * result key and the title.
 */
package com.brinovex.vieewbeta

import ru.brinovex.vieewbeta.R

/**
 * Lists the "name-value" lines of the "voices" extra and returns the tapped voice as "voice".
 */
class VoiceSelectActivity : SeriesSelectActivity() {
    override val inputKey = "voices"
    override val resultKey = "voice"
    override val titleId = R.string.sp
}
