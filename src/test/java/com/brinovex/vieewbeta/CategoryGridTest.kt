/*
 * Tests the category grid, its paging, pull-to-refresh and load failure, tapping and long-pressing
 * cards, and the search result list, all against the shared site server. grid() builds
 * MainActivity and returns its MediaFragment for serialy. card() and recycler() reach the bound
 * views. Pages load off the main thread, so every check polls with waitFor instead of asserting at
 * once. The favourite test reads the same favorites database file the app writes.
 */
package com.brinovex.vieewbeta

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import ru.brinovex.vieewbeta.R

@RunWith(RobolectricTestRunner::class)
class CategoryGridTest {
    @Before
    fun setUp() = installProviders()

    /**
     * baseUrl is set on the unstarted activity so it is already in place when setup() runs the
     * lifecycle that creates the fragments.
     */
    private fun grid(baseUrl: String = site.baseUrl()): Pair<MainActivity, MediaFragment> {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        controller.get().baseUrl = baseUrl
        val activity = controller.setup().get()
        // Of the attached MediaFragments, only the one whose path starts with serialy is used.
        // first() throws if there is none.
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<MediaFragment>().first { it.path.startsWith("serialy") }
    }

    private fun recycler(fragment: MediaFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerMedia)

    private fun card(fragment: MediaFragment, position: Int): View {
        // A view holder exists only after the RecyclerView has laid out that position, so the card
        // is awaited before it is read.
        waitFor { recycler(fragment).findViewHolderForAdapterPosition(position) != null }
        return recycler(fragment).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun gridLoadsFirstPageSkippingStylesheetHits() {
        val (_, fragment) = grid()
        // The first page holds 24 cards. The indices must run 0 to 23 with no gaps, so any skipped
        // hit must not use up an index.
        waitFor { fragment.cards.size == 24 }
        val first = fragment.cards[0]
        assertEquals("Северный ветер", first.title)
        assertEquals(site.baseUrl() + "sites/default/files/posters/1001.png", first.image)
        assertEquals(site.baseUrl() + "media/1001", first.link)
        assertEquals((0 until 24).toList(), fragment.cards.map { it.index })
        assertFalse(fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing)
    }

    @Test
    fun bindingNearTheEndLoadsTheNextPage() {
        val (_, fragment) = grid()
        waitFor { fragment.cards.size == 24 }
        // Scrolling binds the last card of page one, which fetches page two. The total then
        // becomes 30, so page two holds six cards here (24 + 6 = 30).
        recycler(fragment).scrollToPosition(23)
        waitFor { fragment.cards.size == 30 }
        assertEquals(site.baseUrl() + "media/1030", fragment.cards[29].link)
        assertEquals(2, fragment.page)
    }

    @Test
    fun pullingDownReloadsFromTheFirstPage() {
        val (_, fragment) = grid()
        waitFor { fragment.cards.size == 24 }
        val swipe = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection and onRefresh is called as a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The cards are cleared at once, before the reload arrives. Once the reload finishes, page
        // is back to 1.
        assertTrue(fragment.cards.isEmpty())
        waitFor { fragment.cards.size == 24 && !swipe.isRefreshing }
        assertEquals(1, fragment.page)
        assertEquals("Северный ветер", fragment.cards[0].title)
    }

    @Test
    fun unreachableSiteKeepsTheGridAndSaysSo() {
        // Nothing answers at this address, so the load fails. The grid stays empty, the spinner
        // stops, load_failed is toasted and page keeps its starting 0.
        val (activity, fragment) = grid("http://127.0.0.1:1/")
        val swipe = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.load_failed) && !swipe.isRefreshing }
        assertTrue(fragment.cards.isEmpty())
        assertEquals(0, fragment.page)
    }

    @Test
    fun tappingACardOpensItsPage() {
        val (activity, fragment) = grid()
        // Position 1 is the second card, so its link ends in media/1002.
        card(fragment, 1).findViewById<View>(R.id.mCard).performClick()
        val intent = started(activity).single()
        assertEquals(MediaActivity::class.java.name, intent.component!!.className)
        assertEquals(site.baseUrl() + "media/1002", intent.getStringExtra("link"))
    }

    @Test
    fun longPressTogglesAFavourite() {
        val (activity, fragment) = grid()
        val view = card(fragment, 0)
        val title = view.findViewById<TextView>(R.id.media_title)
        // Opens the same favorites database the app writes, so rows for the first card's URL can
        // be counted.
        val db = RuntimeEnvironment.getApplication().openOrCreateDatabase("favorites", 0, null)
        val count = { db.rawQuery("SELECT title FROM favorites WHERE url = ?", arrayOf(site.baseUrl() + "media/1001")).use { it.count } }
        // Each long press toggles the row. The first adds it, toasts atf and turns the title
        // yellow. The second deletes it and restores colorTwo.
        view.findViewById<View>(R.id.mCard).performLongClick()
        assertEquals(1, count())
        assertEquals(activity.getString(R.string.atf), ShadowToast.getTextOfLatestToast())
        assertEquals(ContextCompat.getColor(activity, R.color.yellow), title.currentTextColor)
        view.findViewById<View>(R.id.mCard).performLongClick()
        assertEquals(0, count())
        assertEquals(ContextCompat.getColor(activity, R.color.colorTwo), title.currentTextColor)
    }

    @Test
    fun searchResultsShowOneCardPerHitAndOpenThem() {
        // The results page is fetched from the server directly and given to SearchActivity as the
        // response extra, the same extra MainActivity's search sends.
        val page = URL(site.baseUrl() + "search?keys=%D0%BD%D0%BE%D1%87").readText()
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("response", page)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.searchRecycler)
        // The page has two hits, so the adapter holds exactly two cards.
        assertEquals(2, list.adapter!!.itemCount)
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Белые ночи", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.media_title).text)
        // The site's header logo is no card's poster.
        assertTrue((list.adapter as SearchActivity.CardAdapter).CardList[1].image.endsWith("posters/2002.png"))
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.mCard).performClick()
        assertEquals(site.baseUrl() + "media/2002", started(activity).single().getStringExtra("link"))
    }
}
