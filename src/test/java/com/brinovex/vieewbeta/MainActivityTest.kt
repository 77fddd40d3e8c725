package com.brinovex.vieewbeta

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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

    @Test
    fun startShowsCategoryTabsAndFirstPage() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Сериалы", "Фильмы", "Мультфильмы"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val grid = activity.findViewById<ViewPager>(R.id.viewpager).getChildAt(0).findViewById<RecyclerView>(R.id.recyclerMedia)
        waitFor { (grid.adapter?.itemCount ?: 0) == 24 }
    }
}
