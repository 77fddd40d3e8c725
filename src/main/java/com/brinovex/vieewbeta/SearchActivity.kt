/*
 * Shows search results parsed from the HTML text passed in the intent extra "response". onCreate
 * sets up the action bar and grid. It pulls links, titles and image paths out of that text with
 * regular expressions and builds one Card per link. It then attaches a CardAdapter over that list.
 * Binding loads each preview with Picasso, and clicks go to SearchCardClickListener with the
 * adapter and holder.
 */
package com.brinovex.vieewbeta

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ru.brinovex.vieewbeta.R

class SearchActivity : AppCompatActivity() {
    private val cards = ArrayList<Card>()
    /**
     * Prefix that turns the relative image paths found in the page into full addresses.
     */
    private val baseUrl = "https://www.kino50.net/"

    private fun isTelevision() : Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION) || packageManager.hasSystemFeature("android.software.leanback")
    }

    private fun isLargeScreen() : Boolean {
        // Uses a higher threshold than MediaFragment, so a 480 dp device stays at 2 portrait
        // columns here.
        return resources.configuration.smallestScreenWidthDp >= 530
    }

    /**
     * Up in the action bar just finishes this activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val orientation = newConfig.orientation
        // Landscape gives 5 or 4 columns. Portrait gives 5 on TVs, 3 on large screens and 2
        // otherwise.
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                findViewById<RecyclerView>(R.id.searchRecycler).layoutManager = GridLayoutManager(this, if (isLargeScreen()) 5 else 4)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                findViewById<RecyclerView>(R.id.searchRecycler).layoutManager = GridLayoutManager(this, if(isTelevision()) 5 else if (isLargeScreen()) 3 else 2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        supportActionBar?.elevation = 0.0f

        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.colorTwo)))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Lets RecyclerView skip re-measuring itself when its items change.
        findViewById<RecyclerView>(R.id.searchRecycler).setHasFixedSize(true)

        if (resources.configuration.orientation ==  Configuration.ORIENTATION_LANDSCAPE)
            findViewById<RecyclerView>(R.id.searchRecycler).layoutManager = GridLayoutManager(this, if (isLargeScreen()) 5 else 4)
        else
            findViewById<RecyclerView>(R.id.searchRecycler).layoutManager = GridLayoutManager(this, if(isTelevision()) 5 else if (isLargeScreen()) 3 else 2)

        val mCardAdapter = CardAdapter(applicationContext, cards)
        // Stable ids are positions, as getItemId returns.
        mCardAdapter.setHasStableIds(true)

        // If the extra is missing, toString on null yields the text "null". Then no pattern
        // matches and the grid stays empty.
        val body = intent?.extras?.get("response").toString()
        // Links and titles are paired by match order, and each link with the first image path
        // after it, so images elsewhere on the page (a logo in the header) are not counted.
        val images = "href=\"(.+?)\"><img".toRegex().findAll(body).toList()
        val titles = "hreflang=\"ru\">(.+?)</a>".toRegex().findAll(body).toList()

        // For each link match, this searches from that match's last character for the first sites
        // path ending in jpg or png. If none is found the result is an empty string, so that
        // card's image is baseUrl alone.
        val img : List<String> = "sites/(.+?)(.jpg|.png)".toRegex().let { path -> images.map { path.find(body, it.range.last)?.value ?: "" } }

        for (i in img.indices) {
            val tmp = img[i]
            // Arguments follow constructor order: loop index, full image address, href, title.
            cards.add(Card(i, "$baseUrl$tmp", images[i].groupValues[1], titles[i].groupValues[1]))
        }

        // The adapter is attached only after cards is filled, so no change notification is needed.
        findViewById<RecyclerView>(R.id.searchRecycler).adapter = mCardAdapter
    }

    /**
     * index must equal the card's position for onBindViewHolder to bind it.
     */
    class Card {
        val index : Int
        val image : String
        val link : String
        val title : String

        constructor(i : Int, image : String, link : String, title : String) {
            index = i
            this.image = image
            this.link = link
            this.title = title
        }
    }

    inner class CardAdapter(val mCtx: Context, val CardList : List<Card>) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {

        inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title : TextView = itemView.findViewById(R.id.media_title)
            val preview: ImageView = itemView.findViewById(R.id.preview)
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemCount() = CardList.size

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            val card = CardList[position]

            if (position == card.index) {
                // Only a holder with no image is bound. With per-position view types, a holder
                // already showing its picture is not reloaded when scrolled back into view.
                if (holder.preview.drawable == null) {
                    holder.title.text = card.title

                    Picasso.get().load(card.image).into(holder.preview)
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardAdapter.CardViewHolder {

            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.card_series, viewGroup, false)
            val holder = CardViewHolder(view)

            // Only a click listener is set here; unlike MediaFragment there is no long-click
            // handler.
            view.findViewById<CardView>(R.id.mCard).setOnClickListener(
                SearchCardClickListener(
                    this,
                    holder
                )
            )

            return holder
        }
    }
}
