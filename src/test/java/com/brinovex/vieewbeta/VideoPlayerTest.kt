/*
 * Robolectric tests that drive VideoPlayerActivity against a film site reached through
 * site.baseUrl(). Each test builds the activity from an intent with player(), lets setup() run it
 * through onResume, and then checks the URI the ExoPlayer instance was prepared with, the quality
 * menu, the buttons and the toasts. The expected paths (video/ID/index.m3u8,
 * hls/ID/S/E/Q/index.m3u8, files/ID/S/E/Q.mp4) have the shapes that FilmSiteServer writes. The
 * quality and resume tests depend on default shared preferences persisting between activities in
 * the same test. The tap helper sends real down and up pairs so that the timing of the seek
 * gestures can be tested.
 */
package com.brinovex.vieewbeta

import android.content.Intent
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import ru.brinovex.vieewbeta.R

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    /**
     * This is a getter rather than a stored value, so the base URL is read from site each time a
     * test uses it, not when the class is constructed.
     */
    private val film get() = site.baseUrl() + "video/2002/index.m3u8?nocontrols_translations=0"
    /**
     * The series URL already carries season=1&episode=1. The next-episode tests expect a further
     * season and episode pair to be appended after these.
     */
    private val series get() = site.baseUrl() + "video/1002/index.m3u8?nocontrols_translations=0&season=1&episode=1"

    @Before
    fun setUp() = installProviders()

    /**
     * An episode of 0 means a film: isfilm is true and no season extras are added. A positive
     * value adds season "1", the episode as a string and a total of 6 episodes, which is why
     * episode 6 has no next.
     */
    private fun player(url: String, episode: Int = 0): ActivityController<VideoPlayerActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java)
            .putExtra("url", url).putExtra("urlBase", site.baseUrl() + "media/x").putExtra("title", "Тихая гавань")
            .putExtra("isfilm", episode == 0)
        if (episode > 0) intent.putExtra("season", "1").putExtra("episode", "$episode").putExtra("episodes", 6)
        // setup() takes the activity through create, start and resume, so tests see it as it is
        // after onResume.
        return Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
    }

    /**
     * This is the URI the player was last prepared with. The !! operators fail the test if nothing
     * was prepared.
     */
    private fun source(activity: VideoPlayerActivity) = activity.player!!.currentMediaItem!!.playbackProperties!!.uri.toString()

    private fun button(activity: VideoPlayerActivity, id: Int) = activity.findViewById<ImageButton>(id)

    @Test
    fun openListsTheQualitiesAndPreparesTheSavedOne() {
        val activity = player(film).get()
        val menu = activity.menu!!
        // Menu item i matches the i-th quality: item 0 gives the 360 stream in the picking test,
        // and index 1 gives 480 here. Two streams leave only the first two items enabled.
        assertEquals(listOf(true, true, false, false), (0..3).map { menu.getItem(it).isEnabled })
        // Nothing is stored by this test beforehand, and index 1 is the 480 stream asserted two
        // lines below.
        assertEquals(1, activity.quality)
        assertTrue(menu.getItem(1).isChecked)
        assertEquals(site.baseUrl() + "hls/2002/1/1/480/index.m3u8", source(activity))
        assertTrue(button(activity, R.id.qualities).isEnabled)
        // Id 2008 is expected to offer a single stream, so only the first item is enabled.
        val single = player(site.baseUrl() + "video/2008/index.m3u8?nocontrols_translations=0").get().menu!!
        assertEquals(listOf(true, false, false, false), (0..3).map { single.getItem(it).isEnabled })
    }

    @Test
    fun mp4ListIsReadLowestQualityFirst() {
        // Index 0 is stored before the activity opens. commit() writes it synchronously, so the
        // activity reads it on creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("qualities", 0).commit()
        val activity = player(site.baseUrl() + "video/2003/mp4.json?nocontrols_translations=0").get()
        // The stub's mp4.json lists the highest quality first, so index 0 landing on 360.mp4 shows
        // that the activity orders the list lowest first.
        assertEquals(site.baseUrl() + "files/2003/1/1/360.mp4", source(activity))
        assertEquals(listOf(true, true, true, false), (0..3).map { activity.menu!!.getItem(it).isEnabled })
    }

    @Test
    fun unreadablePlaylistAsksToTryAgain() {
        val activity = player(site.baseUrl() + "video/9999/index.m3u8").get()
        assertEquals(activity.getString(R.string.try_restart), ShadowToast.getTextOfLatestToast())
        assertFalse(button(activity, R.id.qualities).isEnabled)
    }

    @Test
    fun pickingAQualitySwitchesAtTheSamePositionAndIsSaved() {
        val activity = player(film).get()
        // The seek comes before the switch so that the position check below can show it carries
        // over to the new stream.
        activity.player!!.seekTo(5000)
        button(activity, R.id.qualities).performClick()
        // ShadowPopupMenu returns the last popup shown, and its listener is then called directly
        // instead of clicking a row.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(shadowOf(popup).isShowing)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        assertEquals(site.baseUrl() + "hls/2002/1/1/360/index.m3u8", source(activity))
        assertEquals(5000, activity.player!!.currentPosition)
        // The default of 3 in getInt makes this check fail if nothing was written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("qualities", 3))
    }

    @Test
    fun leavingStoresThePositionAndReopeningResumes() {
        val first = player(series, episode = 2)
        first.get().player!!.seekTo(42000)
        // pause() runs onPause, which is where the position has to be stored for the next activity
        // to find it.
        first.pause()
        // Positions are kept per episode: episode 3 starts at 0, while episode 2 resumes at 42000.
        assertEquals(0, player(series, episode = 3).get().player!!.currentPosition)
        assertEquals(42000, player(series, episode = 2).get().player!!.currentPosition)
    }

    @Test
    fun nextEpisodeLoadsThroughTheHiddenPage() {
        val activity = player(series, episode = 1).get()
        assertFalse(button(activity, R.id.prev).isEnabled)
        assertTrue(button(activity, R.id.next).isEnabled)
        button(activity, R.id.next).performClick()
        val web = activity.findViewById<WebView>(R.id.webview)
        val page = shadowOf(web).lastLoadedUrl
        // Next does not prepare the stream directly. It loads the series URL into the WebView with
        // season=1&episode=2 appended.
        assertEquals("$series&season=1&episode=2", page)
        // Robolectric does not run the page, so the test calls onLoadResource itself with that
        // URL. That callback is what prepares the next stream.
        shadowOf(web).webViewClient.onLoadResource(web, page)
        // Either the 720 or the 1080 stream passes, because 1080 is rewritten to 720 before
        // comparing. The path must still show season 1, episode 2.
        assertEquals(site.baseUrl() + "hls/1002/1/2/720/index.m3u8", source(activity).replace("/1080/", "/720/"))
        assertEquals("Сезон 1 Серия 2", activity.findViewById<TextView>(R.id.episode_media).text.toString())
        assertTrue(button(activity, R.id.prev).isEnabled)
        // Episode 6 is the last of the 6 passed in the intent, so next is disabled.
        assertFalse(player(series, episode = 6).get().findViewById<ImageButton>(R.id.next).isEnabled)
    }

    @Test
    fun endOfAnEpisodeMovesToTheNextWithAutoPlay() {
        val activity = player(series, episode = 3).get()
        // The listener is called directly with playWhenReady true and STATE_ENDED, as the player
        // does when the media ends.
        activity.playerListener!!.onPlayerStateChanged(true, Player.STATE_ENDED)
        assertEquals(4, activity.episode)
        // Episode 3 + 1 = 4, and it is loaded through the same WebView page as the next button
        // uses.
        assertEquals("$series&season=1&episode=4", shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    private fun tap(view: View, holdMs: Long = 20) {
        // Both events share the same downTime. The up event is stamped holdMs later and the thread
        // really sleeps that long, so uptime matches the event times.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        Thread.sleep(holdMs)
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMs, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    @Test
    fun doubleTapSeeksTenSecondsPerExtraTap() {
        val activity = player(film).get()
        activity.player!!.seekTo(60000)
        val fwd = activity.findViewById<View>(R.id.fwd)
        // Three taps 100 ms apart: the label shows 10 seconds for each tap after the first, so 2 ×
        // 10 = 20.
        tap(fwd); advance(100); tap(fwd); advance(100); tap(fwd)
        assertEquals("20 секунд", activity.findViewById<TextView>(R.id.fwd_time).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fwdl).visibility)
        advance(1100)
        // The seek lands only after the pause that follows the last tap: 60000 + 20000 = 80000.
        assertEquals(80000, activity.player!!.currentPosition)
        val bwd = activity.findViewById<View>(R.id.bwd)
        // Taps held a little over the tap timeout still count as taps.
        tap(bwd, holdMs = 150); advance(100); tap(bwd, holdMs = 150)
        advance(1100)
        // Two taps give one extra tap, 10 s back: 80000 − 10000 = 70000.
        assertEquals(70000, activity.player!!.currentPosition)
        // A long press cancels the pending seek and frees the forward area.
        tap(bwd); advance(100); tap(bwd); advance(100); tap(bwd, holdMs = 600)
        advance(1100)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.bwdl).visibility)
        // Three taps would have gone back 20 s to 50000, but the long press leaves the position at
        // 70000.
        assertEquals(70000, activity.player!!.currentPosition)
        assertTrue(fwd.isEnabled)
    }

    @Test
    fun miniPlayerShowsInADraggableOverlayAndCloses() {
        // The overlay permission is granted up front; the mini player needs it to draw its window.
        ShadowSettings.setCanDrawOverlays(true)
        val controller = player(film)
        val activity = controller.get()
        button(activity, R.id.floating_app).performClick()
        waitFor { activity.miniPlayerShown }
        val overlay = activity.overlayView!!
        val now = SystemClock.uptimeMillis()
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 45f, 65f, 0))
        val params = overlay.layoutParams as WindowManager.LayoutParams
        // The drag goes from (5,5) to (45,65), and the window moves by the finger's offset: 45 − 5
        // = 40 and 65 − 5 = 60.
        assertEquals(40 to 60, params.x to params.y)
        overlay.findViewById<View>(R.id.exit).performClick()
        waitFor { !activity.miniPlayerShown }
        // A tap on the mini player brings the screen back, and the video with it.
        button(activity, R.id.floating_app).performClick()
        waitFor { activity.miniPlayerShown }
        activity.overlayView!!.findViewById<View>(R.id.videoplayer).performClick()
        // The test looks through the started intents for one naming VideoPlayerActivity, which the
        // tap on the mini player sends.
        waitFor { started(activity).any { it.component!!.className == VideoPlayerActivity::class.java.name } }
        // pause().resume() runs onResume again, which has to close the mini player and reattach
        // the player to the full-screen PlayerView.
        controller.pause().resume()
        assertFalse(activity.miniPlayerShown)
        assertTrue(activity.findViewById<PlayerView>(R.id.videoplayer).player === activity.player)
    }

    @Test
    fun secondBackWithinTwoSecondsStopsAndCloses() {
        val activity = player(film).get()
        activity.onBackPressed()
        // The first back press only warns with the pcbate toast.
        assertEquals(activity.getString(R.string.pcbate), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // STATE_IDLE shows the player was stopped, not just paused, before the activity finished.
        assertEquals(Player.STATE_IDLE, activity.player!!.playbackState)
        val other = player(film).get()
        // The close button finishes at once, with no warning step.
        button(other, R.id.close).performClick()
        assertTrue(other.isFinishing)
    }
}
