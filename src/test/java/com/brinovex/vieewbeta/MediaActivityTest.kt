/*
 * Drives MediaActivity through ScriptWebView. The test plays the page's side by answering each
 * script the activity evaluates and by sending console lines through the chrome client. answer()
 * picks the newest pending script containing a given substring, and each answer may make the
 * activity evaluate its next script, so answers must follow the activity's own order. finishPage()
 * feeds a series page, optionally blocked or marked as a film. The play tests run the chain from
 * the play action through the voice, season and episode pickers to the VideoPlayerActivity intent.
 * The picker screens' own results are checked by pick().
 */
package com.brinovex.vieewbeta

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.webkit.ConsoleMessage
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import ru.brinovex.vieewbeta.R

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptWebView::class])
class MediaActivityTest {
    /**
     * Getters defer starting the shared server until a test first reads the address.
     */
    private val link get() = site.baseUrl() + "media/1001"
    private val playlist get() = site.baseUrl() + "video/1001/index.m3u8?nocontrols_translations=0"

    @Before
    fun setUp() = installProviders()

    private fun open(): MediaActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MediaActivity::class.java).putExtra("link", link)
        // visible() is added because later steps read optionsMenu and its play item.
        return Robolectric.buildActivity(MediaActivity::class.java, intent).setup().visible().get()
    }

    private fun web(activity: MediaActivity) = activity.findViewById<WebView>(R.id.webview)

    /** The page finishes and its scripts give what the site stand-in's series page holds. */
    private fun finishPage(activity: MediaActivity, blocked: String = "false", film: String = "false") {
        val web = web(activity)
        // Finishing the page makes the activity evaluate its scripts, which wait until answered
        // below.
        shadowOf(web).webViewClient.onPageFinished(web, link)
        val scripts = scriptsOf(web)
        // Answers follow the activity's order, since answer fails when no matching script has run
        // yet. Strings are JSON-quoted, as evaluateJavascript returns them.
        scripts.answer("'h1'", "\"Северный ветер\"")
        scripts.answer("'description'", "\"Первая строка.\\n\\nВторая строка.\"")
        scripts.answer("'info'", "\"Информация\\nГод\\t2019\\nСтрана\\tРоссия\"")
        scripts.answer("заблокировано", blocked)
        scripts.answer("'hdgo'", "1")
        scripts.answer("seasons_selector", film)
        // The blocked flag comes back as a string in one script and as 1 or 0 in another.
        scripts.answer("'blocked'", if (blocked == "true") "1" else "0")
        scripts.answer("readyState", "\"complete\"")
        // A condition that is already true just runs one round of the looper so posted callbacks
        // execute.
        waitFor { true }
    }

    private fun balancerLoaded(activity: MediaActivity) {
        // Sends the console line the activity treats as the player being ready.
        shadowOf(web(activity)).webChromeClient.onConsoleMessage(ConsoleMessage("VideoBalancer ready", "", 1, ConsoleMessage.MessageLevel.LOG))
    }

    private fun console(activity: MediaActivity, message: String) {
        shadowOf(web(activity)).webChromeClient.onConsoleMessage(ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG))
    }

    private fun play(activity: MediaActivity) = activity.onOptionsItemSelected(activity.optionsMenu!!.findItem(R.id.action_play))

    /**
     * Reads the start drawable's resource id, falling back to the left one when no relative
     * drawable is set.
     */
    private fun icon(button: Button): Int = shadowOf(button.compoundDrawablesRelative[0] ?: button.compoundDrawables[0] as Drawable).createdFromResId

    @Test
    fun pageDetailsShowOnTheScreen() {
        val activity = open()
        assertEquals(link, shadowOf(web(activity)).lastLoadedUrl)
        finishPage(activity)
        assertEquals("Северный ветер", activity.title)
        // Blank lines in the description collapse, so two newlines become one. In info, the first
        // line is dropped, each tab becomes a colon and a space, and every kept line ends with a
        // newline.
        assertEquals("Первая строка.\nВторая строка.", activity.findViewById<TextView>(R.id.description).text.toString())
        assertEquals("Год: 2019\nСтрана: Россия\n", activity.findViewById<TextView>(R.id.info).text.toString())
    }

    @Test
    fun finishedPageIsSavedInHistoryOncePerUrl() {
        val activity = open()
        finishPage(activity)
        // A second finish for the same URL must not add a second history row.
        finishPage(activity)
        val db = RuntimeEnvironment.getApplication().openOrCreateDatabase("history", 0, null)
        db.rawQuery("SELECT url, title FROM history", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(link, it.getString(0))
            assertEquals("Северный ветер", it.getString(1))
        }
    }

    @Test
    fun blockedPageShowsTheBlockOnThePlayAction() {
        val activity = open()
        finishPage(activity, blocked = "true")
        // A blocked page keeps loading true, and the play item shows an ImageView in place of its
        // icon.
        assertTrue(activity.loading)
        assertTrue(activity.optionsMenu!!.findItem(R.id.action_play).actionView is ImageView)
    }

    @Test
    fun favouriteButtonTogglesTheFavourite() {
        val activity = open()
        val button = activity.findViewById<Button>(R.id.favorite)
        val db = RuntimeEnvironment.getApplication().openOrCreateDatabase("favorites", 0, null)
        val count = { db.rawQuery("SELECT * FROM favorites WHERE url = ?", arrayOf(link)).use { it.count } }
        // Each click toggles the row. The database write is awaited before the icon is checked.
        button.performClick()
        waitFor { count() == 1 }
        assertEquals(activity.getString(R.string.atf), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_done, icon(button))
        button.performClick()
        waitFor { count() == 0 }
        assertEquals(R.drawable.ic_star, icon(button))
        // Reopened as a favourite, the page shows the done icon.
        button.performClick()
        waitFor { count() == 1 }
        // A new MediaActivity for a saved link must start with the done icon.
        assertEquals(R.drawable.ic_done, icon(open().findViewById(R.id.favorite)))
    }

    @Test
    fun playBeforeTheSelectorsLoadOnlySaysWait() {
        val activity = open()
        finishPage(activity)
        // Before the player is ready, play only toasts infdd. It leaves no spinner on the item and
        // starts no activity.
        play(activity)
        assertEquals(activity.getString(R.string.infdd), ShadowToast.getTextOfLatestToast())
        assertNull(activity.optionsMenu!!.findItem(R.id.action_play).actionView)
        assertTrue(started(activity).isEmpty())
    }

    @Test
    fun playingAFilmHandsItsVideoToThePlayer() {
        val activity = open()
        finishPage(activity, film = "true")
        balancerLoaded(activity)
        play(activity)
        val scripts = scriptsOf(web(activity))
        // For a film, play presses the player's button by script and then reads data-src. That
        // address goes straight into the player intent along with isfilm, urlBase and title.
        scripts.answer("play_button", "null")
        scripts.answer("data-src", "\"$playlist\"")
        val intent = started(activity).single()
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(playlist, intent.getStringExtra("url"))
        assertEquals(true, intent.getBooleanExtra("isfilm", false))
        assertEquals(link, intent.getStringExtra("urlBase"))
        assertEquals("Северный ветер", intent.getStringExtra("title"))
        assertNull(activity.optionsMenu!!.findItem(R.id.action_play).actionView)
    }

    @Test
    fun playingASeriesGoesThroughVoiceSeasonAndEpisode() {
        val activity = open()
        finishPage(activity)
        balancerLoaded(activity)
        play(activity)
        val scripts = scriptsOf(web(activity))
        // For a series, play asks for the translations list. The rows arrive as a console line of
        // name-value pairs, passed on without the trailing newline.
        scripts.answer("translations_selector", "null")
        console(activity, "translations_selector:Дубляж-1\nСубтитры-2\n")
        val voices = started(activity).single()
        assertEquals(VoiceSelectActivity::class.java.name, voices.component!!.className)
        assertEquals("Дубляж-1\nСубтитры-2", voices.getStringExtra("voices"))
        // Returning voice 2 makes the activity select it by script and then ask for the seasons.
        shadowOf(activity).receiveResult(voices, Activity.RESULT_OK, Intent().putExtra("voice", "2"))
        scripts.answer("val(\"2\")", "null")
        scripts.answer("seasons_selector", "null")
        console(activity, "seasons_selector:Сезон 1-1\nСезон 2-2\n")
        val seasons = started(activity).single()
        assertEquals(SeasonSelectActivity::class.java.name, seasons.component!!.className)
        // Returning season 2 makes the activity set it and then ask for the episodes.
        shadowOf(activity).receiveResult(seasons, Activity.RESULT_OK, Intent().putExtra("season", "2"))
        scripts.answer("#seasons_selector", "null")
        console(activity, "episodes_selector:Серия 1-1\nСерия 2-2\nСерия 3-3\n")
        val episodes = started(activity).single()
        assertEquals(SeriesSelectActivity::class.java.name, episodes.component!!.className)
        shadowOf(activity).receiveResult(episodes, Activity.RESULT_OK, Intent().putExtra("series", "3"))
        scripts.answer("#episodes_selector", "null")
        // The address read after episode 3 is chosen is the one the player receives.
        scripts.answer("data-src", "\"$playlist&season=2&episode=3\"")
        val intent = started(activity).single()
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("$playlist&season=2&episode=3", intent.getStringExtra("url"))
        assertEquals(false, intent.getBooleanExtra("isfilm", true))
        assertEquals("2", intent.getStringExtra("season"))
        assertEquals("3", intent.getStringExtra("episode"))
        // seasons and episodes are the row counts of the two lists: 2 and 3 here.
        assertEquals(2, intent.getIntExtra("seasons", 0))
        assertEquals(3, intent.getIntExtra("episodes", 0))
    }

    @Test
    fun oneSeasonIsTakenWithoutAPicker() {
        val activity = open()
        finishPage(activity)
        // A single season row is taken as season 1 without a picker, and the episodes script is
        // evaluated at once.
        console(activity, "seasons_selector:Сезон 1-1\n")
        assertEquals("1", activity.selectedSeason)
        assertTrue(started(activity).isEmpty())
        assertTrue(scriptsOf(web(activity)).scripts.any { it.first.contains("episodes_selector") })
    }

    @Test
    fun backFromAPickerRemovesTheSpinnerAndPlayWorksAgain() {
        val activity = open()
        finishPage(activity)
        balancerLoaded(activity)
        // Counts every translations script ever evaluated, answered or not.
        val asked = { scriptsOf(web(activity)).scripts.count { it.first.contains("translations_selector") } }
        play(activity)
        val picker = Intent(activity, SeasonSelectActivity::class.java)
        // A cancelled result on request code 2 must take the spinner off the play item.
        activity.startActivityForResult(picker, 2)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        assertNull(activity.optionsMenu!!.findItem(R.id.action_play).actionView)
        play(activity)
        // Play works again after the cancel and asks for the translations a second time, which
        // makes two.
        assertEquals(2, asked())
    }

    /**
     * Starts a picker with the given extras, taps a row once the list is filled, and returns the
     * result the finished picker set.
     */
    private fun pick(type: Class<out Activity>, extras: Intent, row: Int): Intent? {
        val controller = Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup()
        val list = controller.get().findViewById<ListView>(R.id.seasons)
        waitFor { list.adapter != null }
        shadowOf(list).populateItems()
        shadowOf(list).performItemClick(row)
        assertTrue(controller.get().isFinishing)
        return shadowOf(controller.get()).resultIntent
    }

    @Test
    fun pickersReturnTheTappedRow() {
        // The rows are name-value pairs. Row 1 of Сезон 1-1 and Сезон 2-2 returns 2, the part
        // after the dash.
        assertEquals("2", pick(SeasonSelectActivity::class.java, Intent().putExtra("seasons", "Сезон 1-1\nСезон 2-2"), 1)!!.getStringExtra("season"))
        assertEquals("5", pick(SeriesSelectActivity::class.java, Intent().putExtra("series", "Серия 4-4\nСерия 5-5"), 1)!!.getStringExtra("series"))
        assertEquals("1", pick(VoiceSelectActivity::class.java, Intent().putExtra("voices", "Дубляж-1\nСубтитры-2"), 0)!!.getStringExtra("voice"))
        // VoicePickerActivity takes an array with a trailing empty entry, a size of 3 and the
        // current voice 2. Tapping row 0 returns 2.
        val picker = Intent().putExtra("voices", arrayOf("Дубляж", "Субтитры", "")).putExtra("size", 3).putExtra("voice", "2")
        assertEquals("2", pick(VoicePickerActivity::class.java, picker, 0)!!.getStringExtra("voice"))
    }
}
