/*
 * Uses the page's console output as a message channel from injected scripts to MediaActivity. A
 * LOG message shaped name:payload opens the voice, season or episode picker, started for results
 * 1, 2 and 3. A message mentioning VideoBalancer marks selectors loaded, starts a repeating click
 * script once per finished page, and runs the selector script that scriptStage names. scriptStage
 * is reset to 0 after each script it triggers, so each pending stage fires only once.
 */
package com.brinovex.vieewbeta

import android.content.Intent
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import ru.brinovex.vieewbeta.R

internal class MediaChromeClient(private val activity: MediaActivity) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Only LOG-level messages are handled; the non-null assertion throws on a null message.
        if (consoleMessage!!.messageLevel().toString() == "LOG") {
            val message = consoleMessage.message().split(":")
            // Exactly one colon is required, so a payload containing colons falls through to the
            // VideoBalancer check.
            if (message.size == 2) {

                when (message[0]) {
                    "translations_selector" -> {
                        val intent = Intent(activity.applicationContext, VoiceSelectActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        // The payload's final character is dropped before it is passed on.
                        intent.putExtra("voices", message[1].substring(0, message[1].length - 1))
                        activity.startActivityForResult(intent, 1)
                    }
                    "seasons_selector" -> {
                        activity.seasonsText = message[1].substring(0, message[1].length - 1)
                        // A newline means several seasons, so the user picks one; otherwise the
                        // single entry is used directly.
                        if (activity.seasonsText.contains("\n")) {
                            val intent = Intent(activity.applicationContext, SeasonSelectActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra("seasons", activity.seasonsText)
                            activity.startActivityForResult(intent, 2)
                        } else {
                            // Takes the part after the first dash, so x-2 selects 2, and the
                            // episodes selector is requested at once.
                            activity.selectedSeason = activity.seasonsText.split("-")[1]
                            val script = activity.buildSelectorScript("episodes_selector")
                            activity.findViewById<WebView>(R.id.webview).evaluateJavascript(script, EmptyScriptCallback<Any>())
                            activity.scriptStage = 0
                        }
                    }
                    "episodes_selector" -> {
                        activity.episodesText = message[1].substring(0, message[1].length - 1)
                        val intent = Intent(activity.applicationContext, SeriesSelectActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra("series", activity.episodesText)
                        activity.startActivityForResult(intent, 3)
                    }
                }
            } else if (consoleMessage.message().toString().contains("VideoBalancer")) {
                activity.selectorsLoaded = true

                activity.clearActionView()
                // Clearing pageFinished keeps the click script from being injected again until the
                // next page finish.
                if (activity.pageFinished) {
                    activity.pageFinished = false

                    // Polls every 50 ms, clicking play_button and the player toggle when present;
                    // the interval is never cleared here.
                    activity.findViewById<WebView>(R.id.webview).evaluateJavascript("var timer2 = setInterval(function(){ if (typeof play_button !== 'undefined'){ play_button.click(); console.log(1); } if(document.getElementsByClassName(\"fp-toggle-animation\")[0] != undefined){ document.getElementsByClassName(\"fp-toggle-animation\")[0].focus(); document.getElementsByClassName(\"fp-toggle-animation\")[0].click()}}, 50)",EmptyScriptCallback<Any>())
                }
                // Stage 1 requests the seasons selector and stage 2 the episodes selector; any
                // other value does nothing.
                when (activity.scriptStage) {
                    1 -> {
                        activity.findViewById<WebView>(R.id.webview).evaluateJavascript(activity.buildSelectorScript("seasons_selector"), EmptyScriptCallback<Any>())
                        activity.scriptStage = 0
                    }
                    2 -> {
                        activity.findViewById<WebView>(R.id.webview).evaluateJavascript(activity.buildSelectorScript("episodes_selector"), EmptyScriptCallback<Any>())
                        activity.scriptStage = 0
                    }
                }
            }
        }
        // The superclass result is always returned, so handled messages are not marked as
        // consumed.
        return super.onConsoleMessage(consoleMessage)
    }
}
