/*
 * Drives search from the main screen's search view: typing is debounced to SearchDebounceRunnable,
 * while a submitted query is fetched from the site, saved as a suggestion and shown in
 * SearchActivity when the page has results.
 */
package com.brinovex.vieewbeta;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.Toast;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import okhttp3.Request;

import java.net.URLEncoder;

import ru.brinovex.vieewbeta.R;

public final class SearchQueryListener implements MaterialSearchView.OnQueryTextListener {
    final MainActivity activity;
    final SQLiteDatabase database;
    final Handler handler;
    SearchQueryListener(MainActivity activity, SQLiteDatabase database, Handler handler) {
        this.activity = activity;
        this.database = database;
        this.handler = handler;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Passing null removes every pending post on this handler, so SearchDebounceRunnable runs
        // only for a query left unchanged for 350 ms; three letters typed 100 ms apart trigger one
        // run.
        handler.removeCallbacksAndMessages((Object)null);
        handler.postDelayed((Runnable)(new SearchDebounceRunnable(this, query)), 350L);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries shorter than 3 or longer than 256 characters are consumed without a request;
        // "ab" returns true at once.
        if (query.length() < 3 || query.length() > 256) return true;
        String response = "";
        try {
            // The call is synchronous and blocks this thread; any failure is printed and leaves
            // response empty, which leads to the nothing-found toast.
            response = activity.getClient().newCall(new Request.Builder().url(activity.getBaseUrl() + "search?keys=" + URLEncoder.encode(query, "UTF-8")).build()).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // a result page lists its hits in "mdl-cell" elements
        if (!response.isEmpty() && response.contains("mdl-cell")) {
            // INSERT OR IGNORE skips the row instead of raising when it would break a table
            // constraint.
            database.execSQL("INSERT or IGNORE INTO suggestions VALUES (?);", new Object[]{query});
            Intent intent = new Intent(activity.getApplicationContext(), SearchActivity.class);
            intent.putExtra("response", response);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.nothing_found), Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
