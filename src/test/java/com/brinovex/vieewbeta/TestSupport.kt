/*
 * Shared helpers for the Robolectric tests. There is one lazily started site server and the
 * Picasso provider the activities need for posters. The rest drive the tests: a polling wait that
 * runs the main looper, a clock step, and reads of the views and started activities. ScriptWebView
 * replaces WebView.evaluateJavascript for tests that register it. It keeps each script with its
 * callback, and answer() later fulfils the callbacks as a page would.
 */
package com.brinovex.vieewbeta

import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadow.api.Shadow
import sitestub.FilmSiteServer

/** The film site stand-in, one for all tests. */
val site: FilmSiteServer by lazy { FilmSiteServer.start(0) }

/** The host's part that Robolectric leaves out: the library content provider of the manifest. */
fun installProviders() {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

/** Runs the main looper (its clock 25 ms a step) until cond holds, letting background tasks finish. */
fun waitFor(cond: () -> Boolean) {
    // Up to 200 rounds of 25 ms looper time plus 25 ms real sleep, which is 5000 ms on the looper
    // clock and at least 5 s of wall time before failing. The sleep gives background threads time
    // to post their results.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25))
        // The condition is checked after idling, so work posted to the main thread has already
        // run.
        if (cond()) return
        Thread.sleep(25)
    }
    throw AssertionError("condition not met in time")
}

/** A WebView shadow that keeps every evaluated script with its callback. */
@Implements(WebView::class)
class ScriptWebView : ShadowWebView() {
    /**
     * Scripts stay pending until answered, and the ones never answered stay here.
     */
    val scripts = ArrayList<Pair<String, ValueCallback<String>?>>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Nothing is executed; the callback waits for answer().
        scripts.add(script to callback)
    }

    /** Hands the newest script containing part the value that a real page would give. */
    fun answer(part: String, value: String) {
        // The newest match wins. The error lists the first 60 characters of every pending script.
        val found = scripts.lastOrNull { it.first.contains(part) } ?: throw AssertionError("no script with $part in ${scripts.map { it.first.take(60) }}")
        // Removing the script lets an older one with the same text be answered next. A script
        // evaluated without a callback fails at the !!.
        scripts.remove(found)
        found.second!!.onReceiveValue(value)
    }
}

/** Every view under view, itself first. */
fun views(view: android.view.View): List<android.view.View> =
    listOf(view) + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** Advances the main looper's clock by ms. */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** The activities started from activity since the last call, oldest first. */
fun started(activity: android.app.Activity): List<android.content.Intent> =
    generateSequence { shadowOf(activity).nextStartedActivity }.toList().reversed()

/**
 * Shadow.extract gives a ScriptWebView only when the test class registers that shadow, as
 * MediaActivityTest does.
 */
fun scriptsOf(view: WebView): ScriptWebView = Shadow.extract(view)
