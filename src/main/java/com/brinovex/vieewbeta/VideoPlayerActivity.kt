/*
 * Plays a video in an ExoPlayer from a playlist URL passed in the intent extras, and can move that
 * same player into a floating overlay window. onCreate builds the player, the quality popup menu
 * and the history_times table, then calls loadQualities. loadQualities downloads the playlist,
 * picks stream URLs from it, enables one menu item per URL, prepares the player at the chosen
 * index and seeks to any saved position. For series, a WebView loads urlBase with a
 * WebViewStateClient, and prev and next buttons are wired to listeners given the playlist URL. The
 * back button needs two presses within two seconds before it leaves.
 */
package com.brinovex.vieewbeta

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import com.brinovex.vieewbeta.R.id.bwd
import com.brinovex.vieewbeta.R.id.close
import com.brinovex.vieewbeta.R.id.episode_media
import com.brinovex.vieewbeta.R.id.exit
import com.brinovex.vieewbeta.R.id.exo_pause
import com.brinovex.vieewbeta.R.id.exo_play
import com.brinovex.vieewbeta.R.id.floating_app
import com.brinovex.vieewbeta.R.id.next
import com.brinovex.vieewbeta.R.id.prev
import com.brinovex.vieewbeta.R.id.progressBar3
import com.brinovex.vieewbeta.R.id.qualities
import com.brinovex.vieewbeta.R.id.title_media
import com.brinovex.vieewbeta.R.id.videoplayer
import com.brinovex.vieewbeta.R.id.webview

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import java.net.URL
import java.util.ArrayList
import java.util.concurrent.FutureTask

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.sdk27.coroutines.onClick

import ru.brinovex.vieewbeta.R

class VideoPlayerActivity : AppCompatActivity() {
    /**
     * One player instance, shared by the full-screen PlayerView and the overlay's PlayerView, so
     * playback carries over between them.
     */
    var player: SimpleExoPlayer? = null
    private lateinit var mInterstitialAd: InterstitialAd
    var database: SQLiteDatabase? = null
    /**
     * Guards showMiniPlayer against adding a second overlay, and tells onResume to pull playback
     * back from the overlay.
     */
    var miniPlayerShown = false
    var overlayView: View? = null
    var overlayWindowManager: WindowManager? = null
    private var qualityUrls: ArrayList<String>? = null
    private var exitPending = false
    var popupMenu: PopupMenu? = null
    var menu: Menu? = null
    /**
     * Index into both the quality menu (0 to 3 for 360, 480, 720, 1080) and qualityUrls;
     * loadQualities clamps it to the URLs found.
     */
    var quality = 3
    private val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory())
    var urlBase = ""
    var season = 1
    var episode = 1
    var episodes = 1
    var isFilm = true
    var autoPlayNext = true
    val handler = Handler()
    /**
     * Only matched in onActivityResult to recognise the return from the overlay permission screen.
     */
    private val overlayRequestCode = 1234
    /**
     * True when the playlist URL contains "mp4.json": URLs are then progressive MP4 files,
     * otherwise HLS lines.
     */
    var isUrlPlaylist = false
    var hideRunnable : Runnable? = null
    var playerListener: Player.EventListener? = null

    @TargetApi(23)
    fun requestOverlay() {
        // From API 23 an overlay window needs this permission, so the user is sent to the settings
        // screen first and onActivityResult finishes the job.
        if (!Settings.canDrawOverlays(this)) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            startActivityForResult(intent, overlayRequestCode)
        } else {
            showMiniPlayer()
        }
    }

    fun showMiniPlayer() {
        if (miniPlayerShown) return
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // The width of the overlay comes from the screen height and its height from the screen
        // width. For example, a 1080 x 2340 screen gives a 936 x 432 window.
        val scaledWidth = metrics.widthPixels / 2.5
        val scaledHeight = metrics.heightPixels / 2.5
        // Before Android O the overlay uses TYPE_PHONE, from O on TYPE_APPLICATION_OVERLAY. The
        // window is not focusable and not touch-modal, so touches outside it reach the apps below.
        val layoutParams = WindowManager.LayoutParams(scaledHeight.toInt(), scaledWidth.toInt(), if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_PHONE else WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        layoutParams.gravity = Gravity.TOP or Gravity.START
        val layoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        overlayView = layoutInflater.inflate(R.layout.activity_mini_video_player, null)
        overlayWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        overlayWindowManager!!.addView(overlayView, layoutParams)
        overlayView!!.setOnTouchListener(MiniPlayerTouchListener(this, scaledHeight, scaledWidth, layoutParams))
        val playerView = overlayView!!.findViewById<PlayerView>(videoplayer)
        playerView.useController = true
        playerView.keepScreenOn = true

        val exitButton = overlayView!!.findViewById<ImageButton>(exit)
        // Closing detaches the shared player from this view before removing the window, and resets
        // the flag so the overlay can be shown again.
        exitButton.onClick {
            playerView.player = null
            overlayWindowManager?.removeView(overlayView)
            miniPlayerShown = false
        }

        playerView.setOnTouchListener(PlayerTouchListener(this, scaledHeight, scaledWidth, layoutParams))
        playerView.onClick { PlayerOpenCoroutine(this@VideoPlayerActivity).create(this, it) }
        // Attaching the same player moves the picture here. A player is shown by only one view at
        // a time.
        playerView.player = player
        miniPlayerShown = true
    }

    @TargetApi(23)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == overlayRequestCode) {
            // Checks the permission again instead of trusting resultCode, since the settings
            // screen does not report whether it was granted.
            if (Settings.canDrawOverlays(this)) {
                showMiniPlayer();
            }
        }
    }

    override fun onBackPressed() {
        // The first press only arms the exit for 2000 ms; a second press within that time takes
        // the else branch.
        if (!exitPending) {
            exitPending = true
            val exitToast = Toast.makeText(this, getString(R.string.pcbate), Toast.LENGTH_SHORT);
            exitToast.show();
            Handler().postDelayed({
                exitPending = false
            }, 2000)

        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            findViewById<PlayerView>(videoplayer).player?.stop()
            try {
                // removeView throws when the overlay was never added or was already closed. The
                // catch lets the exit go on.
                overlayWindowManager?.removeView(overlayView)
            } catch (e : Exception) {
                // the floating player is not attached
            }
            // The interstitial is shown only if its load from onCreate has finished by now.
            if (mInterstitialAd.isLoaded) mInterstitialAd.show()
            super.onBackPressed()
        }

    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        val mediaBtnExoPlay = findViewById<ImageButton>(exo_play)
        val mediaBtnExoPause = findViewById<ImageButton>(exo_pause)
        val mediaBtnPrev = findViewById<ImageButton>(prev)
        val mediaBtnNext = findViewById<ImageButton>(next)
        val mediaBtnQualities = findViewById<ImageButton>(qualities)
        val mediaBtnClose = findViewById<ImageButton>(close)
        val floatApp = findViewById<ImageButton>(floating_app)
        val mediaButtons = arrayOf(mediaBtnExoPlay, mediaBtnExoPause, mediaBtnPrev, mediaBtnNext, mediaBtnQualities, mediaBtnClose, floatApp)

        for (button in mediaButtons) {
            // The cast needs every one of these buttons to have a RippleDrawable background in the
            // layout; any other background throws here.
            val ripple = button.background as RippleDrawable
            val states = ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_enabled)
                    ),
                    intArrayOf(
                            Color.LTGRAY
                    )
            )
            ripple.setColor(states)
        }

        // Controls stay disabled until loadQualities has a playlist. The close button is not in
        // that set, so it works during loading.
        setControlsEnabled(false)
        mediaBtnClose.setOnClickListener(CloseClickListener(this))
        floatApp.onClick {
            if (Build.VERSION.SDK_INT >= 23) requestOverlay() else showMiniPlayer()
        }
        popupMenu = PopupMenu(ContextThemeWrapper(this, R.style.Theme_AppCompat_Light), mediaBtnQualities)
        menu = popupMenu!!.menu
        // The saved quality index defaults to 3, the highest menu item. loadQualities lowers it if
        // fewer URLs exist.
        quality = PreferenceManager.getDefaultSharedPreferences(this).getInt("qualities", 3)
        autoPlayNext = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_play_next_video", true)
        val builder = DefaultLoadControl.Builder()
        // The allocator hands out 64 KiB buffer segments and trims memory when it is reset.
        builder.setAllocator(DefaultAllocator(true, 65536))
        builder.setPrioritizeTimeOverSizeThresholds(true)
        // Buffers at least 15 s and at most 50 s ahead. Playback starts after 2.5 s of buffered
        // media, or after 5 s after a rebuffer.
        builder.setBufferDurationsMs(15000, 50000, 2500, 5000)
        player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(builder.build()).build()
        // The item ids and order, 0 to 3, must match the indexes of qualityUrls and quality,
        // because loadQualities calls getItem by index.
        menu?.add(0, 0, 0, "360")!!.isCheckable = true
        menu?.add(0, 1, 0, "480")!!.isCheckable = true
        menu?.add(0, 2, 0, "720")!!.isCheckable = true
        menu?.add(0, 3, 0, "1080")!!.isCheckable = true
        mediaBtnQualities.setOnClickListener(QualityClickListener(this))
        val playerView = findViewById<PlayerView>(videoplayer)
        playerView.requestFocus()
        playerView.useController = true
        playerView.keepScreenOn = true
        playerView.player = player

        val extras = intent?.extras
        // A missing extra turns into the text "null" through the nullable toString, not into a
        // null value.
        urlBase = extras?.get("urlBase").toString()
        val urlPlaylist = extras?.get("url").toString()
        isUrlPlaylist = urlPlaylist.contains("mp4.json")
        val queryParam = if (isUrlPlaylist) "mp4.json" else "index.m3u8";
        // A missing or non-"true" extra gives false, so that intent takes the series branch.
        isFilm = extras?.get("isfilm").toString().toBoolean()


        findViewById<PlayerView>(videoplayer)?.player?.playWhenReady = true

        val fwd = findViewById<CardView>(com.brinovex.vieewbeta.R.id.fwd)
        val fwdForeground = fwd.getForeground() as RippleDrawable
        setRippleColor(fwdForeground, R.color.mtrl_btn_transparent_bg_color)
        val bwd = findViewById<CardView>(com.brinovex.vieewbeta.R.id.bwd)
        val bwdForeground = bwd.getForeground() as RippleDrawable
        setRippleColor(bwdForeground, R.color.mtrl_btn_transparent_bg_color)

        // A mutable int shared by the controller visibility listener and both seek-area touch
        // listeners, so they see the same value. It starts at 0.
        val controlVis = Ref.IntRef()
        controlVis.element = 0

        findViewById<PlayerView>(com.brinovex.vieewbeta.R.id.videoplayer).setControllerVisibilityListener(ControllerVisibilityListener(controlVis))

        findViewById<CardView>(com.brinovex.vieewbeta.R.id.fwd).setOnTouchListener(ForwardTouchListener(this, controlVis))
        findViewById<CardView>(com.brinovex.vieewbeta.R.id.bwd).setOnTouchListener(BackwardTouchListener(this, controlVis))

        database = baseContext.openOrCreateDatabase("history_times", Context.MODE_PRIVATE, null);
        // UNIQUE(url) allows only one row per url value, although loadQualities looks rows up by
        // url, episode and season.
        database!!.execSQL("CREATE TABLE IF NOT EXISTS history_times (url TEXT, episode TEXT, season TEXT, position TEXT, UNIQUE(url))")

        hideRunnable = HideRunnable(this)

        if (!isFilm) {
            findViewById<TextView>(title_media)!!.text = extras?.get("title").toString()
            // parseInt throws NumberFormatException if a series intent lacks season, episode or
            // episodes, because the text is then "null".
            season = Integer.parseInt(extras?.get("season").toString())
            episode = Integer.parseInt(extras?.get("episode").toString())
            episodes = Integer.parseInt(extras?.get("episodes").toString())
            val r = this.resources
            val seasonText = findViewById<TextView>(episode_media)
            seasonText.text = ("${r.getText(R.string.season)} ${season.toString()} " + "${r.getText(R.string.episode)} " + "${episode.toString()}")

            val webSettings = findViewById<WebView>(webview)!!.settings
            findViewById<WebView>(webview).setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.javaScriptEnabled = true
            webSettings.loadsImagesAutomatically = false
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAllowFileAccess(true);
            findViewById<WebView>(webview).webChromeClient = WebChromeClient()
            webSettings.domStorageEnabled = true;


            // Episode 1 has no previous episode and the last one has no next. loadQualities
            // enables all controls and then applies these two rules again.
            if (episode == 1) {
                setButtonEnabled(findViewById<ImageButton>(com.brinovex.vieewbeta.R.id.prev), false)
            }
            if (episode >= episodes) {
                setButtonEnabled(findViewById<ImageButton>(com.brinovex.vieewbeta.R.id.next), false)
            }
            val prev = findViewById<ImageButton>(com.brinovex.vieewbeta.R.id.prev)
            prev.setOnClickListener(PrevClickListener(this, urlPlaylist))

            val next = findViewById<ImageButton>(com.brinovex.vieewbeta.R.id.next)
            next.setOnClickListener(NextClickListener(this, urlPlaylist))
            // queryParam ("mp4.json" or "index.m3u8") is handed to the page client along with the
            // resources. The spinner shown below belongs to this page load.
            findViewById<WebView>(webview).webViewClient = WebViewStateClient(this, queryParam, r)
            findViewById<WebView>(webview).loadUrl(urlBase)
            val progress = findViewById<ProgressBar>(progressBar3);
            progress.visibility = View.VISIBLE;
        } else {
            val next = findViewById<ImageButton>(com.brinovex.vieewbeta.R.id.next)
            val prev = findViewById<ImageButton>(com.brinovex.vieewbeta.R.id.prev)
            next.visibility = View.GONE;
            prev.visibility = View.GONE;
        }
        // Runs for films and series alike. It blocks onCreate until the playlist has been
        // downloaded.
        loadQualities(urlPlaylist)
    }

    override fun onPause() {
        super.onPause();
        // Drops every pending callback on the shared handler, including a scheduled hideRunnable.
        handler.removeCallbacksAndMessages(null);
        // Pauses the shared player, which is also the one attached to any overlay.
        findViewById<PlayerView>(videoplayer)?.player?.playWhenReady = false
    }

    override fun onDestroy() {
        // Unset, so that a late player event no longer writes to the closed database.
        database?.close()
        database = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume();
        // Back from the mini player: the video returns to this screen.
        if (miniPlayerShown) {
            PlayerResetCoroutine(this, overlayView!!.findViewById(videoplayer)).resetPlayer()
            miniPlayerShown = false
        }
    }

    // A tap on the mini player brings this screen back to the front.
    fun handleClick() {
        // REORDER_TO_FRONT brings the existing instance forward instead of stacking a new one.
        // NEW_TASK is required because the call can come from the overlay window.
        startActivity(Intent(this, VideoPlayerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // Shows the controller, hidden again by hideRunnable after three seconds, or hides it.
    fun setControlsVisible(visible: Boolean) {
        // The pending hide is removed first, so an earlier timer cannot cut a new three-second
        // window short.
        handler.removeCallbacks(hideRunnable!!)
        if (visible) {
            findViewById<PlayerView>(videoplayer).showController()
            handler.postDelayed(hideRunnable!!, 3000)
        } else findViewById<PlayerView>(videoplayer).hideController()
    }

    // Shows the ripple of a button as if it had been pressed, via the hidden setRippleActive method
    fun simulateButtonPress(view: View) {
        val rippleDrawable = view.background
        if (rippleDrawable is RippleDrawable) {
            try {
                val setRippleActive = rippleDrawable.javaClass.getDeclaredMethod("setRippleActive", Boolean::class.javaPrimitiveType)
                setRippleActive.isAccessible = true
                setRippleActive.invoke(rippleDrawable, true)
                // RippleResetRunnable is given the method and the drawable to run 250 ms later.
                // Reflection failures are only printed, so the press is just not shown.
                Handler().postDelayed(RippleResetRunnable(setRippleActive, rippleDrawable), 250)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setControlsEnabled(enabled: Boolean) {
        val mediaBtnExoPlay = findViewById<ImageButton>(exo_play)
        val mediaBtnExoPause = findViewById<ImageButton>(exo_pause)
        val mediaBtnPrev = findViewById<ImageButton>(prev)
        val mediaBtnNext = findViewById<ImageButton>(next)
        val mediaBtnQualities = findViewById<ImageButton>(qualities)
        val floatApp = findViewById<ImageButton>(floating_app)
        val mediaButtons = arrayOf(mediaBtnExoPlay, mediaBtnExoPause, mediaBtnPrev, mediaBtnNext, mediaBtnQualities, floatApp)
        mediaButtons.forEach {
            setButtonEnabled(it, enabled)
        }
    }

    /**
     * color is a color resource id, resolved against this context. The single state list applies
     * it whenever the drawable is enabled.
     */
    fun setRippleColor(drawable: RippleDrawable, color: Int) {
        val states = ColorStateList(
                arrayOf(
                        intArrayOf(android.R.attr.state_enabled)
                ),
                intArrayOf(
                        ContextCompat.getColor(this, color)
                )
        )
        drawable.setColor(states)
    }

    fun loadQualities(url: String) {
        try {
            // Read on a worker thread, as the main thread may not touch the network.
            val fetch = FutureTask { URL(url).readText(Charsets.UTF_8) }
            Thread(fetch).start()
            // get() blocks the calling thread, the main thread when called from onCreate, until
            // the download ends. A network error surfaces here as an ExecutionException and lands
            // in the catch below.
            val html = fetch.get()
            val qualities: Array<String> = if (isUrlPlaylist) {
                // In MP4 mode, each lazy match runs from http: or https: to the nearest ".mp4".
                // The matches are reversed, so the last one in the file becomes index 0.
                val pattern = "(https|http):(.+?).mp4";
                val regexObj = pattern.toRegex().findAll(html);
                regexObj.map{it.value}.toList().toTypedArray().reversedArray()
            } else html.split("\n").toTypedArray()
            val qualityUrls = ArrayList<String>();
            // Enables all the media buttons, so the prev and next limits for series must be
            // applied again right after.
            setControlsEnabled(true)
            if (!isFilm) {
                if (episode == 1) {
                    setButtonEnabled(findViewById<ImageButton>(com.brinovex.vieewbeta.R.id.prev), false)
                }
                if (episode >= episodes) {
                    setButtonEnabled(findViewById<ImageButton>(com.brinovex.vieewbeta.R.id.next), false)
                }
            }
            // skips entries repeating the tail of the previously taken one
            var prevQuality = "sourfen0w8fywuofe"
            for (qualityUrl in qualities) {
                // An entry is kept if it contains "hls", or in MP4 mode always, unless it contains
                // the last 15 characters of the entry kept before it. For example, if the kept
                // entry ends in "abcdefghijklmno", a next entry holding that text is skipped. The
                // initial value only has to be absent from the first entry.
                if ((qualityUrl.contains("hls") || isUrlPlaylist) && !qualityUrl.contains(prevQuality)) {
                    prevQuality = qualityUrl.slice(IntRange(qualityUrl.length - 15, qualityUrl.length - 1))
                    qualityUrls.add(qualityUrl)
                }
            }

            // enable the menu items for the found qualities and disable the rest
            if (qualityUrls.size != 0) {
                // Items 0 to size-1 are reset to unchecked and enabled. With no URLs the whole
                // block is skipped.
                for (i in 0..qualityUrls.size - 1) {
                    menu!!.getItem(i).isChecked = false
                    menu!!.getItem(i).isEnabled = true
                    if (i == qualityUrls.size - 1) {
                        break
                    }
                }
                if (qualityUrls.size != 4) {
                    if (qualityUrls.size == 3) {
                        menu!!.getItem(3).isEnabled = false
                    } else {
                        // Disables items from index 3 down to size. For example, with 2 URLs,
                        // items 3 (1080) and 2 (720) are disabled and 0 and 1 remain.
                        for (i in 3 downTo qualityUrls.size) {
                            menu!!.getItem(i).isEnabled = false
                            if (i == qualityUrls.size) {
                                break
                            }
                        }
                    }
                }
            }

            // Clamps the saved index to the last URL. With 2 URLs and a saved 3, playback uses
            // index 1. With none it becomes -1, getItem throws and the catch shows the retry
            // toast.
            quality = if (quality > qualityUrls.size - 1) qualityUrls.size - 1 else quality
            menu!!.getItem(quality).isChecked = true
            // PlayerEventListener and QualityMenuItemListener get this call's URL list. The list
            // is also kept in the field below.
            player!!.addListener(PlayerEventListener(this, qualityUrls, url))
            popupMenu!!.setOnMenuItemClickListener(QualityMenuItemListener(this, qualityUrls))

            val videoSource =
                    if (isUrlPlaylist) createExtractorSource(Uri.parse(qualityUrls[quality]))
                    else createHlsSource(Uri.parse(qualityUrls[quality]))
            this.qualityUrls = qualityUrls
            // The flags reset the position and keep the player's state. The saved position is
            // applied right after preparing.
            player!!.prepare(videoSource, true, false)
            val cursor = database!!.rawQuery("SELECT * FROM history_times WHERE url = ? and episode = ? and season = ?;", arrayOf(urlBase, episode.toString(), season.toString()))
            if (cursor.moveToFirst()) {
                // Column 3 is the saved position in milliseconds for this urlBase, episode and
                // season. With no row, playback starts at 0.
                player!!.seekTo(cursor.getString(3).toLong())
            }
            cursor.close()
            // Unloads the series page once the stream is ready. For films the WebView never loaded
            // a page.
            findViewById<WebView>(com.brinovex.vieewbeta.R.id.webview).loadUrl("about:blank")
        } catch (e: Exception) {
            e.printStackTrace()
            val toastVal = Toast.makeText(this, getString(R.string.try_restart), Toast.LENGTH_LONG);
            toastVal.show()
        }
    }

    fun buildSearchUrl(url: String, season: Int, episode: Int): String {
        // The query string is opened only when nocontrols_translations is absent; season and
        // episode are always appended with &. For example, "base", 2, 5 gives
        // "base?nocontrols_translations=0&season=2&episode=5".
        return (url + (if (!url.contains("nocontrols_translations")) "?nocontrols_translations=0" else "") + "&season=$season&episode=$episode")
    }


    /**
     * Enabled state, clickability and a white or grey SRC_IN tint are always set together, so a
     * disabled button also looks disabled.
     */
    fun setButtonEnabled(imButton: ImageButton, enabled: Boolean) {
        if (enabled) {
            imButton.isEnabled = true
            imButton.isClickable = true
            imButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN)
        } else {
            imButton.isEnabled = false
            imButton.isClickable = false
            imButton.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN)
        }
    }

    fun createHlsSource(uri: Uri): MediaSource {
        // The requests send a fixed browser user agent, use 10 s connect and read timeouts, and
        // follow redirects between http and https.
        return HlsMediaSource.Factory(DefaultHttpDataSourceFactory("Mozilla/5.0 (Linux; Android 7.1; vivo 1716 Build/N2G47H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.98 Mobile Safari/537.36", null, 10000, 10000, true))
                .createMediaSource(uri)
    }

    fun createExtractorSource(uri: Uri): MediaSource {
        // Used for direct MP4 files in the mp4.json mode, with the same HTTP settings as the HLS
        // source.
        return ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("Mozilla/5.0 (Linux; Android 7.1; vivo 1716 Build/N2G47H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.98 Mobile Safari/537.36",
                null, 10000, 10000, true))
                .createMediaSource(uri)
    }
}
