/*
 * Tests MainActivity against the site server: the tabs and pager, search and its saved-query
 * suggestions, the drawer's links and auto-play switch, the favourites list screen, and exiting
 * with a double back press. start() sets baseUrl before setup() so the grids load from the server.
 * Timed behaviour, such as the suggestion delay and the back-press window, is driven with
 * advance() on the main looper clock. Database and preference state is read back directly to check
 * what the screens saved.
 */
package com.brinovex.vieewbeta

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.brinovex.vieewbeta.R

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = installProviders()

    private fun start(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        controller.get().baseUrl = site.baseUrl()
        return controller.setup().get()
    }

    /**
     * Finds the drawer's list by the drawer library's own view id.
     */
    private fun drawerItems(activity: MainActivity) =
        activity.window.decorView.findViewById<RecyclerView>(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view)

    @Test
    fun startShowsCategoryTabsAndFirstPage() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Сериалы", "Фильмы", "Мультфильмы"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The pager's first child holds the first tab's grid.
        val grid = activity.findViewById<ViewPager>(R.id.viewpager).getChildAt(0).findViewById<RecyclerView>(R.id.recyclerMedia)
        waitFor { (grid.adapter?.itemCount ?: 0) == 24 }
        // Text is bound after the item count is set, so it is awaited separately.
        waitFor { views(grid).any { it is TextView && it.text == "Северный ветер" } }
    }

    @Test
    fun tabsAndPagerFollowEachOther() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // The link works both ways. Selecting tab 2 moves the pager, and setting the pager to 1
        // selects tab 1.
        tabs.getTabAt(2)!!.select()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        assertEquals(1, tabs.selectedTabPosition)
    }

    @Test
    fun searchOpensResultsOnlyForHitsOfValidLength() {
        val activity = start()
        // A three-letter query with hits starts SearchActivity, with the results page in the
        // response extra.
        activity.searchView.setQuery("ноч", true)
        val intent = started(activity).single()
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getStringExtra("response")!!.contains("Ночной рейс"))
        // Two letters and 257 letters start nothing. A valid query with no hits also starts
        // nothing but toasts nothing_found.
        activity.searchView.setQuery("но", true)
        activity.searchView.setQuery("н".repeat(257), true)
        assertTrue(started(activity).isEmpty())
        activity.searchView.setQuery("абвгд", true)
        assertTrue(started(activity).isEmpty())
        assertEquals(activity.getString(R.string.nothing_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun typingShowsMatchingSavedQueries() {
        val activity = start()
        activity.searchView.setQuery("ноч", true)
        activity.searchView.setQuery("белые", true)
        // Trace of the timing: the query ноч is typed 100 ms after оч. It has no suggestions 300
        // ms later and has them 400 ms later, so suggestions wait out a pause of between 300 and
        // 400 ms and only the last text counts. Of the saved queries ноч and белые, only ноч
        // matches.
        activity.searchView.setQuery("оч", false)
        advance(100)
        activity.searchView.setQuery("ноч", false)
        // The suggestion list is the only ListView inside the search view.
        val list = views(activity.searchView).filterIsInstance<ListView>().single()
        advance(300)
        assertEquals(0, list.adapter?.count ?: 0)
        advance(100)
        assertEquals(listOf("ноч"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
    }

    @Test
    fun drawerOpensHistoryFavoritesAndAbout() {
        val activity = start()
        val items = drawerItems(activity)
        // Drawer rows 0, 1 and 2 must open History, Favorites and AboutUs, in that order.
        for (position in 0..2) items.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertEquals(listOf(HistoryActivity::class.java, FavoritesActivity::class.java, AboutUsActivity::class.java).map { it.name },
            started(activity).map { it.component!!.className })
    }

    @Test
    fun historyListsRowsAndOpensThePage() {
        // The rows are written straight into the favorites file, with the unique url, before the
        // screen opens.
        val db = RuntimeEnvironment.getApplication().openOrCreateDatabase("favorites", 0, null)
        db.execSQL("CREATE TABLE IF NOT EXISTS favorites (url TEXT, image TEXT, date TEXT, title TEXT, UNIQUE(url))")
        db.execSQL("INSERT INTO favorites VALUES (?, '', '', ?)", arrayOf("http://x/media/1", "Первый"))
        db.execSQL("INSERT INTO favorites VALUES (?, '', '', ?)", arrayOf("http://x/media/2", "Второй"))
        val activity = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)
        shadowOf(list).populateItems()
        // The row inserted last shows first, so item 1 is the first inserted row, media/1.
        assertEquals("Второй", list.getChildAt(0).findViewById<TextView>(R.id.item_title).text)
        shadowOf(list).performItemClick(1)
        val intent = started(activity).single()
        assertEquals(MediaActivity::class.java.name, intent.component!!.className)
        assertEquals("http://x/media/1", intent.getStringExtra("link"))
    }

    @Test
    fun autoPlaySwitchSavesAndShowsTheSetting() {
        val activity = start()
        // The auto-play switch is the only CompoundButton in the drawer, and it starts checked.
        val switch = views(drawerItems(activity)).filterIsInstance<CompoundButton>().single()
        assertTrue(switch.isChecked)
        switch.performClick()
        // Runs the looper so the click's pending work, including the preference write, completes
        // before reading.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("auto_play_next_video", true))
        // A new MainActivity must show the saved false.
        assertFalse(views(drawerItems(start())).filterIsInstance<CompoundButton>().single().isChecked)
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        val activity = start()
        // The first back toasts pcbate. After 2100 ms the window has passed, so the next back
        // again only warns, and a third back right after it finishes the activity.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.pcbate), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        advance(2100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
