/*
 * Returns the chosen season to the caller: the clicked position indexes the seasons list, and that
 * value goes back as the season extra with RESULT_OK before the select activity finishes.
 */
package com.brinovex.vieewbeta;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class SeasonItemClickListener implements AdapterView.OnItemClickListener {
    final SeasonListSetupRunnable owner;
    SeasonItemClickListener(SeasonListSetupRunnable owner) {
        this.owner = owner;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent();
        intent.putExtra("season", (String)owner.seasons.get(pos));
        owner.owner.activity.setResult(Activity.RESULT_OK, intent);
        owner.owner.activity.finish();
    }
}
