/*
 * Persists the drawer's auto-play switch: every time the switch changes, its new checked state is
 * stored under a fixed key in the app's default shared preferences.
 */
package com.brinovex.vieewbeta;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

final class AutoPlayToggleListener implements OnCheckedChangeListener {
    final MainActivity activity;

    @Override
    public final void onCheckedChanged(IDrawerItem item, CompoundButton button, boolean isChecked) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences((Context)activity).edit().putBoolean("auto_play_next_video", isChecked).apply();
    }
    AutoPlayToggleListener(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
