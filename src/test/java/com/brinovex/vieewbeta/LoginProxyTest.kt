/*
 * Tests the login form's field checks, the register and reset screens, and ProxyActivity's pulled
 * proxy list. submit() builds a new LoginActivity for every attempt, so no error carries over
 * between cases. proxies() sets proxyListUrl before setup() so the first fetch uses it. pull()
 * fires the refresh listener directly through reflection. Timed behaviour is driven by advance()
 * on the main looper clock rather than real waiting.
 */
package com.brinovex.vieewbeta

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.brinovex.vieewbeta.R

@RunWith(RobolectricTestRunner::class)
class LoginProxyTest {
    private fun submit(email: String, pass: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email).setText(email)
        activity.findViewById<EditText>(R.id.pass).setText(pass)
        activity.findViewById<android.view.View>(R.id.submit).performClick()
        return activity
    }

    private fun errors(activity: LoginActivity) =
        activity.findViewById<EditText>(R.id.email).error?.toString() to activity.findViewById<EditText>(R.id.pass).error?.toString()

    @Test
    fun loginMarksTheFirstBadField() {
        // Only the first failing field gets an error. A bad email leaves pass unmarked, abcdef and
        // a1 both fail as passwords, and abc123 passes.
        assertEquals("email not valid" to null, errors(submit("user@", "abc123")))
        assertEquals(null to "pass not valid", errors(submit("user@mail.ru", "abcdef")))
        assertEquals(null to "pass not valid", errors(submit("user@mail.ru", "a1")))
        assertEquals(null to null, errors(submit("user@mail.ru", "abc123")))
    }

    @Test
    fun registerAndResetOpenAndCancelCloses() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(R.id.register).performClick()
        login.findViewById<android.view.View>(R.id.reset).performClick()
        // Both clicks come from the one login screen and are listed oldest first.
        assertEquals(listOf(RegisterActivity::class.java.name, ResetActivity::class.java.name), started(login).map { it.component!!.className })
        for (type in listOf(RegisterActivity::class.java, ResetActivity::class.java)) {
            val screen = Robolectric.buildActivity(type).setup().get()
            // Cancel must finish the screen on both register and reset.
            screen.findViewById<android.view.View>(R.id.cancel).performClick()
            assertTrue(screen.isFinishing)
        }
    }

    private fun proxies(url: String): ProxyActivity {
        val controller = Robolectric.buildActivity(ProxyActivity::class.java)
        // Set on the unstarted activity so setup() already sees the test address.
        controller.get().proxyListUrl = url
        return controller.setup().get()
    }

    private fun pull(activity: ProxyActivity): SwipeRefreshLayout {
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        // The spinner is switched on by hand because calling the listener skips the gesture that
        // would show it. The tests then wait for the activity to clear it.
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return swipe
    }

    @Test
    fun pullingAddsANewProxyThenPausesPulling() {
        val activity = proxies(site.baseUrl() + "proxies")
        val list = activity.findViewById<RecyclerView>(R.id.proxy_list)
        val swipe = pull(activity)
        // One pull adds one proxy and then disables the swipe.
        waitFor { list.adapter!!.itemCount == 1 && !swipe.isRefreshing }
        assertTrue(!swipe.isEnabled)
        // 120 seconds of looper time re-enable the swipe. Advancing less would leave the second
        // pull ignored.
        advance(120_000)
        assertTrue(swipe.isEnabled)
        pull(activity)
        waitFor { list.adapter!!.itemCount == 2 }
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("127.0.0.3:8080", (list.findViewHolderForAdapterPosition(1) as ProxyActivity.CardAdapter.ProxyHolder).text.text)
    }

    @Test
    fun failedOrEmptyFetchShowsWhyInTheTitleForFiveSeconds() {
        // A missing path must yield fgp and an empty list must yield fgk, each shown as the
        // activity title.
        for ((url, message) in listOf("nowhere" to R.string.fgp, "proxies?empty=1" to R.string.fgk)) {
            val activity = proxies(site.baseUrl() + url)
            val swipe = pull(activity)
            waitFor { activity.title == activity.getString(message) }
            assertTrue(!swipe.isRefreshing)
            // takeIf turns a zero count into null, so assertNull checks that no row was added.
            assertNull(activity.findViewById<RecyclerView>(R.id.proxy_list).adapter!!.itemCount.takeIf { it > 0 })
            // After five seconds of looper time the title must be back to the proxy string.
            advance(5_000)
            assertEquals(activity.getString(R.string.proxy), activity.title)
        }
    }
}
