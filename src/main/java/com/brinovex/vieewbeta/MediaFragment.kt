/*
 * Shows a growing grid of cards for one listing path and keeps a local favorites database open
 * while its view exists. onCreateView opens the database, picks the column count, attaches a
 * CardAdapter over the shared cards list and starts the first load through loadCards. loadCards
 * hands the fragment and its swipe layout to a CardListLoader on a background thread. While
 * binding, the adapter reads page and calls loadCards again when a particular card index comes
 * into view.
 */
package com.brinovex.vieewbeta

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import ru.brinovex.vieewbeta.R

class MediaFragment : Fragment() {
    var baseUrl: String = "https://www.kino50.org/"
    /**
     * Nothing in this class changes it; the adapter only reads it to pick the card that triggers
     * the next load.
     */
    var page : Int = 0
    var lastPage : Int = 0
    var path : String = "serialy-online/c/68?sort_by=field_year_value"
    /**
     * Handed to CardAdapter by reference, so items added here appear once the adapter is notified.
     */
    val cards = ArrayList<Card>()
    private var recyclerView: RecyclerView? = null
    var mCardAdapter: CardAdapter?=null
    val client = OkHttpClient()
    var cardCount = 0
    private var database: SQLiteDatabase? = null

    /**
     * Null until onCreateView runs, and closed again in onDestroyView.
     */
    fun getDatabase() = database

    private fun isTelevision() : Boolean {
        // Only the portrait layout uses this, giving such devices 5 columns.
        return activity!!.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION) || activity!!.packageManager.hasSystemFeature("android.software.leanback")
    }

    private fun isLargeScreen() : Boolean {
        // For example, 480 dp counts as large and 411 dp does not.
        return resources.configuration.smallestScreenWidthDp >= 450
    }

    fun isOnline(): Boolean {
        val connectivityManager = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo: NetworkInfo? = connectivityManager!!.activeNetworkInfo

        // False when there is no active network at all.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting)
    }

    /**
     * Uses the same rule as onCreateView, so a 480 dp device turned to portrait gets 3 columns.
     * Orientation values other than landscape and portrait leave the layout unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val orientation = newConfig.orientation
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                recyclerView!!.layoutManager = GridLayoutManager(context, if (isLargeScreen()) 5 else 4)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                recyclerView!!.layoutManager = GridLayoutManager(context, if(isTelevision()) 5 else if (isLargeScreen()) 3 else 2)
            }
        }
    }

    /**
     * index must equal the card's position in the list, or onBindViewHolder leaves it unbound.
     */
    class Card {
        val index : Int
        val title : String
        val image : String
        val link : String

        constructor(ind : Int, title: String, image: String, link : String) {
            index = ind
            this.title = title
            this.image = image
            this.link = link
        }
    }

    inner class CardAdapter(val mCtx: Context, val CardList : List<Card>) : RecyclerView.Adapter<CardAdapter.CardViewHolder>(){
        /**
         * Exposes the enclosing fragment to code that is given only the adapter.
         */
        val fragment get() = this@MediaFragment

        inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title : TextView = itemView.findViewById(R.id.media_title)
            val preview: ImageView = itemView.findViewById(R.id.preview)
        }

        override fun getItemCount() = CardList.size

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Each position gets its own view type, so RecyclerView never reuses a holder from one
         * position at another.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            val card = CardList[position]
            if (position == card.index) {
                Picasso.get().load(card.image).into(holder.preview)
                holder.title.text = card.title

                // Close to the end of the loaded cards: fetch more
                if (card.index == page * 24 - 3) {
                    try {
                        // requireView throws once the view is gone, and the catch below turns that
                        // into a printed stack trace instead of a crash.
                        loadCards(requireView().findViewById(R.id.swiperefresh))
                    }
                    catch (e : Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardAdapter.CardViewHolder {

            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.card_series, viewGroup, false)
            val holder = CardViewHolder(view)

            // Both listeners are built from this adapter and the new holder; the long-click one
            // also gets the inflated view.
            view.findViewById<CardView>(R.id.mCard).setOnClickListener(CardClickListener(this, holder))

            view.findViewById<CardView>(R.id.mCard).setOnLongClickListener(FavoriteLongClickListener(this, holder, view))

            return holder
        }
    }

    fun loadCards(swipe: SwipeRefreshLayout) {
        // Runs CardListLoader through Anko's doAsync, off the main thread, with no exception
        // handler.
        doAsync(null, CardListLoader(this, swipe))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val tmpView = inflater.inflate(R.layout.fragment_media, container, false)

        recyclerView = tmpView.findViewById<View>(R.id.recyclerMedia) as RecyclerView

        database = context!!.openOrCreateDatabase("favorites", Context.MODE_PRIVATE, null)
        // The UNIQUE constraint keeps at most one favorites row per url.
        database!!.execSQL("CREATE TABLE IF NOT EXISTS favorites (url TEXT, image TEXT, date TEXT, title TEXT, UNIQUE(url))")

        val swipeRefreshLayout = tmpView.findViewById<View>(R.id.swiperefresh) as SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.colorOne, R.color.colorOne, R.color.colorOne)
        swipeRefreshLayout.setOnRefreshListener(RefreshListener(this, swipeRefreshLayout))

        val bundle = arguments
        // Without arguments, path keeps its field value. With arguments but no head key, it takes
        // the default given here.
        if (bundle != null) {
            path = bundle.getString("head", "serialy-online/c/68?sort_by=field_year_value&page=")
        }

        if (activity?.resources?.configuration?.orientation ==  Configuration.ORIENTATION_LANDSCAPE)
            recyclerView!!.layoutManager = GridLayoutManager(context, if (isLargeScreen()) 5 else 4)
        else
            recyclerView!!.layoutManager = GridLayoutManager(context, if(isTelevision()) 5 else if (isLargeScreen()) 3 else 2)

        mCardAdapter = CardAdapter(activity!!.applicationContext, cards)
        recyclerView!!.adapter = mCardAdapter

        // This is the first load for this view; later loads come from onBindViewHolder.
        loadCards(swipeRefreshLayout)

        return tmpView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onCreateView opens it again.
        database?.close()
    }
}
