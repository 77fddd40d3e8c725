/*
 * onCreate builds everything in one pass. It sets up the drawer, whose clicks go to
 * DrawerNavigationListener along with the items it compares against. It sets up the tab strip and
 * the pager, kept in step by one listener in each direction. It also sets up the search view,
 * backed by a private suggestions database. The back button uses exitPending and a delayed
 * runnable to require a second press.
 */
package com.brinovex.vieewbeta

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SwitchDrawerItem
import okhttp3.OkHttpClient
import ru.brinovex.vieewbeta.R

/**
 * The launcher: a tab per category of the site, each a MediaFragment, a search box with saved
 * suggestions, and a drawer with history, favorites, about and the auto play switch.
 */
class MainActivity : AppCompatActivity() {
    /** The site address; set it before onCreate, as the pager hands it to every MediaFragment. */
    var baseUrl = "https://www.kino50.net/"
    /**
     * A single client is kept for the activity's lifetime. OkHttp clients pool connections, so
     * sharing one is cheaper than making one per request.
     */
    val client = OkHttpClient()
    var exitPending = false
    lateinit var searchView: MaterialSearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The search listener fetches its page on the calling (main) thread.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        setContentView(R.layout.activity_main)
        supportActionBar?.elevation = 0f

        val historyItem = PrimaryDrawerItem().withName(R.string.history)
        val favoritesItem = PrimaryDrawerItem().withName(R.string.favorites)
        val aboutItem = PrimaryDrawerItem().withName(R.string.about)
        // The switch starts from the "auto_play_next_video" preference, which is true when unset.
        // It is not selectable, so tapping it toggles it without highlighting the row.
        val autoPlayItem = SwitchDrawerItem().withName(R.string.auto_play).withSelectable(false)
            .withChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_play_next_video", true))
            .withOnCheckedChangeListener(AutoPlayToggleListener(this))
        DrawerBuilder().withActivity(this)
            .addDrawerItems(historyItem, favoritesItem, aboutItem, DividerDrawerItem(), autoPlayItem)
            .withOnDrawerItemClickListener(DrawerNavigationListener(this, historyItem, favoritesItem, aboutItem))
            .build()

        // Titles and heads are separate arrays matched by index: tabs come from titles and pages
        // from heads. Both arrays therefore need the same length and order.
        val titles = resources.getStringArray(R.array.category_titles)
        val heads = resources.getStringArray(R.array.category_heads)
        val pager = findViewById<ViewPager>(R.id.viewpager)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        for (title in titles) tabs.addTab(tabs.newTab().setText(title))
        // FragmentPagerAdapter calls getItem only for a position it has no fragment for yet. A
        // baseUrl changed later therefore reaches only fragments created afterwards.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = heads.size
            override fun getItem(position: Int): Fragment = MediaFragment().also {
                // The head goes into arguments, which the fragment manager restores on recreation.
                // baseUrl is a plain property set only here.
                it.arguments = Bundle().apply { putString("head", heads[position]) }
                it.baseUrl = baseUrl
            }
        }
        tabs.addOnTabSelectedListener(ViewPagerTabListener(pager))
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))

        // Each searched query is kept once, thanks to UNIQUE. SearchQueryListener holds the
        // database, and SearchDebounceRunnable reads it through that listener.
        val suggestions: SQLiteDatabase = openOrCreateDatabase("suggestions", MODE_PRIVATE, null)
        suggestions.execSQL("CREATE TABLE IF NOT EXISTS suggestions (query TEXT, UNIQUE(query))")
        searchView = findViewById(R.id.search_view)
        // The Handler is created on the main thread here, so runnables posted to it run on the
        // main thread.
        searchView.setOnQueryTextListener(SearchQueryListener(this, suggestions, Handler()))
        searchView.setOnSearchViewListener(SearchViewEmptyListener())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) searchView.showSearch()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // A second press within two seconds exits; MainActivityDelayedRunnable clears the first.
        if (exitPending) {
            super.onBackPressed()
            return
        }
        exitPending = true
        Toast.makeText(this, getString(R.string.pcbate), Toast.LENGTH_SHORT).show()
        Handler().postDelayed(MainActivityDelayedRunnable(this), 2000)
    }
}
