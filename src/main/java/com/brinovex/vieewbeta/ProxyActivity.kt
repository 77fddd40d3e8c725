/*
 * proxies is the one list held by both the adapter and ProxyRefreshListener: the refresh task
 * appends to it and the adapter reads it by index. Nothing else here fills it, so it starts empty
 * and lasts only as long as this instance.
 */
package com.brinovex.vieewbeta

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.brinovex.vieewbeta.R

/**
 * The list of proxies; pulling it down fetches one more from proxyListUrl.
 */
class ProxyActivity : AppCompatActivity() {
    /** The proxy-list address, one "host:port" a line; set it before onCreate to use another. */
    var proxyListUrl = "https://www.proxy-list.download/api/v1/get?type=http"
    /**
     * getOrPut treats a stored null as absent, so only views that were found are cached.
     */
    private val viewCache = HashMap<Int, View?>()
    private val proxies = ArrayList<String>()

    fun findViewCached(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy)
        setTitle(R.string.proxy)
        val adapter = CardAdapter(proxies)
        val list = findViewCached(R.id.proxy_list) as RecyclerView
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        (findViewCached(R.id.swiperefresh) as SwipeRefreshLayout).setOnRefreshListener(ProxyRefreshListener(this, proxies, adapter))
    }

    /**
     * Binds one proxy string per row. It keeps a reference to the list rather than a copy, so it
     * sees appends once notified.
     */
    class CardAdapter(private val proxies: List<String>) : RecyclerView.Adapter<CardAdapter.ProxyHolder>() {
        class ProxyHolder(view: View) : RecyclerView.ViewHolder(view) {
            val text: TextView = view.findViewById(R.id.proxy_text)
        }

        override fun getItemCount() = proxies.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ProxyHolder(LayoutInflater.from(parent.context).inflate(R.layout.proxy_item, parent, false))

        override fun onBindViewHolder(holder: ProxyHolder, position: Int) {
            holder.text.text = proxies[position]
        }
    }
}
