/*
 * Only the table and the title differ. HistoryActivity's onCreate reads both through these
 * overridden properties.
 */
package com.brinovex.vieewbeta

import ru.brinovex.vieewbeta.R

/**
 * Lists the favorites table as HistoryActivity lists history.
 */
class FavoritesActivity : HistoryActivity() {
    override val table = "favorites"
    override val titleId = R.string.favorites
}
