package com.brinovex.vieewbeta;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import d.e.c.c.b_2;
import d.e.c.d.a.c_2;

/**
 * Saves the toggle state under "auto_play_next_video" in the default shared preferences.
 */
final class AutoPlayToggleListener implements b_2 {
    final MainActivity activity;

    @Override
    public final void a(c_2<Object, RecyclerView.ViewHolder> item, CompoundButton button, boolean isChecked) {
        // apply() writes in the background without waiting for the result.
        PreferenceManager.getDefaultSharedPreferences((Context)activity).edit().putBoolean("auto_play_next_video", isChecked).apply();
    }
    AutoPlayToggleListener(MainActivity dis) {
        super();
        activity = dis;
    }
}
