/*
 * Shows a media page, taken from the intent's link, in a WebView that does not load images.
 * Injected JavaScript drives the page's own player and selectors to find a video URL, which is
 * handed to VideoPlayerActivity together with the title and season and episode data. onCreate
 * opens the history and favorites databases, checks whether the page is already a favorite, and
 * installs HistoryWebViewClient and MediaChromeClient, which receive this activity. Pressing play
 * starts a chain of evaluateJavascript callbacks. For series it opens VoicePickerActivity for a
 * result, and onActivityResult continues the chain. actionPending blocks repeat presses while a
 * chain runs.
 */
package com.brinovex.vieewbeta

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import okhttp3.OkHttpClient

import ru.brinovex.vieewbeta.R

class MediaActivity : AppCompatActivity() {

    /**
     * True from a smallest width of 480dp upwards. onCreate then enlarges the text and the poster.
     */
    private val isWideScreen: Boolean
        get() = resources.configuration.smallestScreenWidthDp >= 480

    /**
     * The SuppressLint annotation attaches to the videoReady property that follows.
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    var  videoReady = false
    /**
     * Both this and hasSelectors must be true before the play item does more than show a toast.
     */
    var  selectorsLoaded = false
    var pageFinished = false
    var  scriptStage = 0
    /**
     * Link from the launching intent. FavoriteToggleCoroutine uses it as the favorites row key.
     * Only this class can assign it.
     */
    var  pageUrl: String? = null
        private set
    var  loading: Boolean = false
    var hasSelectors: Boolean = false
    /**
     * Kept so clearActionView can reach the play item after the menu is built.
     */
    var optionsMenu: Menu? = null
        private set
    /**
     * In onOptionsItemSelected, decides between the direct player path and the voice, season and
     * episode path, and is also sent to the player. The local isFilm values inside the script
     * callbacks shadow it and never change it.
     */
    var isFilm: Boolean = true
    /**
     * These two hold the strings that evaluateJavascript callbacks receive. startPlayer sends
     * their line counts, so "a\nb\n" splits into three parts and sends 3.
     */
    var seasonsText = ""
    var episodesText = ""
    /**
     * Filled from VoicePickerActivity results for codes 2 and 3, and cleared at the start of each
     * series play press.
     */
    var selectedSeason = ""
    private var selectedEpisode = ""
    private var actionPending = false
    /**
     * Set from a data-src result. Callback strings arrive JSON-encoded, so trim('"') removes the
     * surrounding quotes.
     */
    private var videoUrl = ""
    /**
     * Copy of pageUrl, sent to the player as urlBase.
     */
    private var baseUrl = ""
    fun startPlayer()
    {
        // NEW_TASK is set because the intent is built on applicationContext. The extra keys must
        // match what VideoPlayerActivity reads.
        val intent: Intent = Intent(applicationContext, VideoPlayerActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("urlBase", baseUrl)
        intent.putExtra("isfilm",isFilm)
        if(!isFilm) {
            // Counts include the empty part after a trailing newline, so a value with no newline
            // still gives 1.
            intent.putExtra("seasons",seasonsText.split("\n").size )
            intent.putExtra("episodes",episodesText.split("\n").size )
            intent.putExtra("season",selectedSeason )
            intent.putExtra("episode",selectedEpisode )
        }
        intent.putExtra("url", videoUrl)
        intent.putExtra("title", this@MediaActivity.title)
        startActivity(intent)
        // Reloading the page and clearing videoReady make the next play press run the script chain
        // again rather than reuse the old player state.
        findViewById<WebView>(R.id.webview).reload()
        videoReady = false
        clearActionView()
    }

    // Script that, once the element exists, logs "text-value" of each of its children, one per line.
    fun buildSelectorScript(selectorId: String): String {
        // The script polls every 50 ms and stops once the element exists. Each child adds its
        // innerText, a dash and its value, so an option "Season 1" with value 1 adds "Season
        // 1-1\n". The whole list is logged with the selector id and a colon in front.
        return """
            console.log("jsGET");
            var timer = setInterval(function(){
            if (document.getElementById("$selectorId") != null){
            var str = "";
            var items = document.getElementById("$selectorId").childNodes;
            for (var i = 0; i < items.length; i++) {
                if(typeof items[i].innerText !== undefined)
                    str = str + items[i].innerText + "-" + items[i].value + "\n";
            }
           clearInterval(timer)
            console.log("$selectorId:" + str)
            }
            }, 50)"""
    }

    fun clearActionView() {
        // Removes the progress spinner from the play item. It does nothing if the menu or the item
        // is not there yet.
        optionsMenu?.findItem(R.id.action_play)?.actionView = null
    }

    /**
     * Codes: 1 is the voice from VoicePickerActivity, 2 is a season, 3 is an episode. Any non-OK
     * result removes the spinner and lets the play button take presses again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The early return skips super.onActivityResult for cancelled results.
        if (resultCode != android.app.Activity.RESULT_OK) {
            actionPending = false
            clearActionView()
            return
        }
        when (requestCode) {
            1 -> {
                // Writes the chosen voice into the page's translation selector and fires change()
                // so the page rebuilds its season list, then reads seasons.
                val selectedVoice = data?.getStringExtra("voice")
                findViewById<WebView>(R.id.webview).evaluateJavascript("$(\"#translations_selector\").val(\"$selectedVoice\").change()"){
                    findViewById<WebView>(R.id.webview).evaluateJavascript(
                        buildSelectorScript("seasons_selector")
                    ) { seasonsData ->
                        seasonsText = seasonsData
                        // A callback string of five characters or fewer counts as a film. For
                        // example, "12" has length 2 and takes the film branch.
                        val isFilm = seasonsData.length <= 5
                        if (isFilm) {
                            // The script polls every 100 ms for the player's animation element and
                            // then clicks the first fp-toggle. videoReady becomes true once the
                            // script has been evaluated, not when the click happens.
                            findViewById<WebView>(R.id.webview).evaluateJavascript(
                                "var timer1 = setInterval(function(){" +
                                        "if (document.getElementsByClassName(\"fp-toggle-animation\").length != 0)" +
                                        "{document.getElementsByClassName(\"fp-toggle\")[0].click(); clearInterval(timer1)}}, 100)"
                            ) { videoReady = true }
                        } else {
                            // Series path: read episodes, then the data-src of the first hdgo
                            // element, then start the player.
                            findViewById<WebView>(R.id.webview).evaluateJavascript(
                                buildSelectorScript("episodes_selector")
                            ) { episodesData ->
                                episodesText = episodesData
                                findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementsByTagName('hdgo')[0].getAttribute('data-src')") { videoUrlData ->
                                    videoUrl = videoUrlData.trim('"')
                                    // Cleared before startPlayer so the play item accepts the next
                                    // press.
                                    this@MediaActivity.actionPending = false
                                    this@MediaActivity.startPlayer()
                                }
                            }
                        }
                    }
                }
            }
            2 -> {
                // Both !! assertions throw if an OK result comes back without a season extra.
                selectedSeason = data!!.getStringExtra("season")!!
                // Choosing a season only refreshes episodesText. The player is not started and
                // actionPending is left as it was.
                findViewById<WebView>(R.id.webview).evaluateJavascript("$(\"#seasons_selector\").val(\"$selectedSeason\").change()"){
                    findViewById<WebView>(R.id.webview).evaluateJavascript(
                        buildSelectorScript("episodes_selector")
                    ) { episodesData -> episodesText = episodesData }
                }
            }
            3 -> {
                // The episode arrives under the extra key "series".
                selectedEpisode = data!!.getStringExtra("series")!!
                // After the page's episode selector changes, the data-src of the first hdgo
                // element becomes the video URL and the player starts.
                findViewById<WebView>(R.id.webview).evaluateJavascript("$(\"#episodes_selector\").val(\"$selectedEpisode\").change()") {
                    findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementsByTagName('hdgo')[0].getAttribute('data-src')") { videoUrlData ->
                        videoUrl = videoUrlData.trim('"')
                        this@MediaActivity.actionPending = false
                        this@MediaActivity.startPlayer()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The up arrow just closes the activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)
        val ctx = this@MediaActivity
        // Ads are initialised before the banner at adView loads its request.
        MobileAds.initialize(ctx, "ca-app-pub-0000000000000000~0000000000")
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        hasSelectors = false
        loading = false
        supportActionBar?.elevation = 0f
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(ctx,R.color.colorTwo)))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val b :Bundle?= intent?.extras
        // If there is no link extra, pageUrl is null and the !! below throws. An empty link
        // returns before any WebView or database setup.
        pageUrl= b?.getString("link")?.replace("kino50.org","www.kino50.org")
        if (pageUrl!!.isEmpty())
            return
        baseUrl = pageUrl!!
        // Wide screens get larger text and a larger poster.
        if (isWideScreen) {
            findViewById<TextView>(R.id.description).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            findViewById<TextView>(R.id.info).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val image = findViewById<ImageView>(R.id.image)
            val layoutParams = image.layoutParams
            val scale = resources.displayMetrics.density
            // Converts dp to pixels, rounding to nearest. At density 2.0, 260 gives 520.5, which
            // becomes 520, and 210 gives 420.
            layoutParams.height = (260 * scale + 0.5f).toInt()
            layoutParams.width = (210 * scale + 0.5f).toInt()
            findViewById<ImageView>(R.id.image).layoutParams = layoutParams
        }

        val siteWebView = findViewById<WebView>(R.id.webview)
        with(siteWebView.settings){
            // setRenderPriority is deprecated, so the warning is suppressed for this one call.
            @Suppress("DEPRECATION")
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        findViewById<WebView>(R.id.webview).setLayerType(View.LAYER_TYPE_HARDWARE,null)

        siteWebView.settings.javaScriptEnabled = true
        // Page images are not fetched. The poster ImageView is separate from the WebView.
        siteWebView.settings.loadsImagesAutomatically = false
        siteWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        // Every load goes to the network rather than the cache.
        siteWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        siteWebView.settings.allowFileAccess = true
        siteWebView.settings.domStorageEnabled = true

        siteWebView.webChromeClient = MediaChromeClient(this)
        // Starts false and becomes true only if a favorites row for pageUrl is found. It is then
        // passed to HistoryWebViewClient.
        var favorite = false
        // Both databases use the same schema. UNIQUE(url) keeps one row per page, which
        // FavoriteToggleCoroutine's INSERT OR IGNORE relies on.
        val history :SQLiteDatabase = baseContext.openOrCreateDatabase("history", MODE_PRIVATE, null)
        history.execSQL("CREATE TABLE IF NOT EXISTS history (url TEXT, image TEXT, date TEXT, title TEXT, UNIQUE(url))")
        val favorites :SQLiteDatabase = baseContext.openOrCreateDatabase("favorites", MODE_PRIVATE, null)
        favorites.execSQL("CREATE TABLE IF NOT EXISTS favorites (url TEXT, image TEXT, date TEXT, title TEXT, UNIQUE(url))")
        val cursor = favorites.rawQuery("SELECT * FROM favorites WHERE url = ?;", arrayOf(pageUrl!!))
        // Any row for the url marks the page as a favorite and shows the done icon.
        if (cursor.moveToFirst()) {
            favorite = true
            findViewById<Button>(R.id.favorite).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done,0,0,0)
        }
        cursor.close()
        // The client receives both database handles and the favorite flag, which
        // FavoriteToggleCoroutine later reads and changes through it.
        findViewById<WebView>(R.id.webview).webViewClient = HistoryWebViewClient(this, OkHttpClient(), history, favorite, favorites)
        findViewById<WebView>(R.id.webview).loadUrl(pageUrl!!)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.play_button, menu)
        // Stored so clearActionView can reach the play item.
        optionsMenu = menu
        val menuItem = menu?.findItem(R.id.action_play)
        // The play item shows a spinner from the first display until startPlayer or a cancel
        // clears it.
        if (menuItem != null) {
            val inflater2 = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            menuItem.actionView = inflater2.inflate(R.layout.progress_layout, null)
        }
        return true
    }

    override fun onDestroy()
    {
        // The WebView is destroyed before super.onDestroy.
        findViewById<WebView>(R.id.webview)?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity, and the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this@MediaActivity.finish()
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_play -> {
                // Presses are ignored, but consumed, while an earlier chain is still running.
                if (actionPending) return true
                val inflater2 = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // A spinner replaces the button while the chain runs.
                item.actionView = inflater2.inflate(R.layout.progress_layout, null)
                actionPending = true
                // Without loaded selectors, only the toast below is shown.
                if(hasSelectors && selectorsLoaded) {
                    if(!isFilm){
                        findViewById<WebView>(R.id.webview).evaluateJavascript(
                            buildSelectorScript("translations_selector")
                        ) { translationsData ->
                            selectedSeason = ""
                            selectedEpisode = ""
                            seasonsText = ""
                            episodesText = ""
                            // Splitting on newlines leaves an empty last part after a trailing
                            // newline. For example, "A-1\nB-2\n" gives three parts.
                            val translationsList = translationsData.split("\n")
                            when {
                                // The dialog lists every part except the last. The chosen part's
                                // text after its last dash becomes the voice, so "Voice A-12"
                                // gives "12".
                                translationsList.size >= 3 -> {
                                    val builder = MaterialAlertDialogBuilder(this)
                                    builder.setTitle(resources.getString(R.string.sp))
                                    builder.setItems(translationsList.dropLast(1).toTypedArray()) { _, which ->
                                        val data = translationsList[which].substringAfterLast("-")
                                        val dataVoice = Intent(applicationContext, VoicePickerActivity::class.java).setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK
                                        )
                                        dataVoice.putExtra("size", translationsList.size)
                                        dataVoice.putExtra("voice",data)
                                        dataVoice.putExtra(
                                            "voices",
                                            translationsList.map{it.substringBeforeLast("-")}.toTypedArray()
                                        )
                                        startActivityForResult(dataVoice, 1)
                                    }
                                    builder.show()
                                    builder.create()
                                }
                                // Exactly two parts means one entry plus the trailing empty part.
                                // The voice list is then built from this second callback's string.
                                translationsList.size == 2 -> findViewById<WebView>(R.id.webview).evaluateJavascript(
                                    "console.log(\"jsSelectorsNoTransGET\");"
                                ) { selectorsData ->
                                    val selectorsList =selectorsData.split("\n")
                                    val data = translationsList[0].substringAfterLast("-")
                                    val intent = Intent(applicationContext, VoicePickerActivity::class.java).setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                                    )
                                    intent.putExtra("size", selectorsList.size)
                                    intent.putExtra("voice",data)
                                    intent.putExtra(
                                        "voices",
                                        selectorsList.slice(0..selectorsList.size -2).map{it.substringBeforeLast("-")}
                                            .toTypedArray()
                                    )
                                    startActivityForResult(intent, 1)
                                }
                                else -> findViewById<WebView>(R.id.webview).evaluateJavascript(
                                    "var timer1 = setInterval(function(){if (document.getElementsByClassName(\"fp-toggle-animation\").length != 0)" +
                                            "{document.getElementsByClassName(\"fp-toggle\")[0].click(); clearInterval(timer1)}}, 100)"
                                ) { findViewById<WebView>(R.id.webview).evaluateJavascript(
                                    buildSelectorScript("seasons_selector")
                                ) { seasonsData ->
                                    val isFilm = seasonsData.length <= 5
                                    // Here videoReady follows the local film test, not the isFilm
                                    // field.
                                    videoReady = isFilm
                                    if (isFilm)
                                    {
                                        findViewById<WebView>(R.id.webview).evaluateJavascript(
                                            "var timer1 = setInterval(function(){" +
                                                    "if (document.getElementsByClassName(\"fp-toggle-animation\").length != 0)" +
                                                    "{document.getElementsByClassName(\"fp-toggle\")[0].click(); clearInterval(timer1); }}, 100)"
                                        ) {
                                            // A second poll, every 200 ms, focuses and clicks the
                                            // animation element once it exists.
                                            findViewById<WebView>(R.id.webview).evaluateJavascript(
                                                "var timer2 = setInterval(function(){" +
                                                        "if(document.getElementsByClassName(\"fp-toggle-animation\").length != 0)" +
                                                        "{" +
                                                        "document.getElementsByClassName(\"fp-toggle-animation\")[0].focus();" +
                                                        "document.getElementsByClassName(\"fp-toggle-animation\")[0].click();" +
                                                        "clearInterval(timer2); this@MediaActivity.startPlayer()}}, 200)"
                                            ) {}
                                        }
                                    }
                                    else
                                    {
                                        // Series path: store both lists, read data-src, clear
                                        // actionPending and start the player.
                                        findViewById<WebView>(R.id.webview).evaluateJavascript(
                                            buildSelectorScript("episodes_selector")
                                        ) { episodesData ->
                                            seasonsText = seasonsData
                                            episodesText = episodesData
                                            findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementsByTagName('hdgo')[0].getAttribute('data-src')")
                                            { videoUrlData ->
                                                videoUrl = videoUrlData.trim('"')
                                                actionPending = false
                                                this@MediaActivity.startPlayer()
                                            }
                                        }
                                    }
                                }
                                }
                            }
                        }
                    } else {
                        // Non-series pages start at once when videoReady is set. Otherwise a 50 ms
                        // poll clicks the page's play_button and the animation element.
                        if (videoReady) this@MediaActivity.startPlayer()
                        else {
                            findViewById<WebView>(R.id.webview).evaluateJavascript("var timer2 = setInterval(function(){" +
                                    " if (typeof play_button !== 'undefined'){ play_button.click(); console.log(1); }" +
                                    " if(document.getElementsByClassName(\"fp-toggle-animation\")[0] != undefined){" +
                                    " document.getElementsByClassName(\"fp-toggle-animation\")[0].focus();" +
                                    " document.getElementsByClassName(\"fp-toggle-animation\")[0].click()}}, 50)")
                            { findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementsByTagName('hdgo')[0].getAttribute('data-src')") { videoUrl = it.trim('"'); startPlayer() } }
                        }
                        // Cleared straight away on this path. The spinner stays until startPlayer
                        // clears it.
                        actionPending = false
                    }
                } else {
                    Toast.makeText(this, resources.getString(R.string.infdd), Toast.LENGTH_SHORT).show()
                    actionPending = false
                    clearActionView()
                }
            }
            // Home also closes the activity, like onSupportNavigateUp.
            android.R.id.home -> {
                finish()
            }
        }
        // Every item, including unknown ones, is reported as handled.
        return true
    }
}
