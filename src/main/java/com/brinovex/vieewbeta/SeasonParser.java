package com.brinovex.vieewbeta;

import e.e.a.l;
import e.e.b.i;
import e.i.s;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parses the season text into menu rows plus matching season values, then hands both to the UI
 * thread.
 */
final class SeasonParser extends i implements l {
    final SeasonSelectActivity activity;
    final String text;

    @Override
    public Object a(Object o) {
        this.parseSeasons((h.a.a.a_2)o);
        return e.l.a;
    }

    public final void parseSeasons(h.a.a.a_2<SeasonSelectActivity> receiver) {
        SeasonSelectActivity selectActivity = this.activity;
        h.a.a.a.a_2 internals = h.a.a.a.a_2.a;
        h.a.a.b_2 ankoContext = (h.a.a.b_2)(new h.a.a.c_2<>(selectActivity, selectActivity, false));
        ArrayList items = new ArrayList();
        ArrayList seasons = new ArrayList();
        // The text is split into lines on "\n".
        Iterator lines = ((List<String>)s.a((CharSequence)this.text, new String[]{"\n"}, false, 0, 6, (Object)null)).iterator();

        // each line holds "<title>-<season>"
        while(lines.hasNext()) {
            String line = (String)lines.next();
            String[] delimiters = new String[]{"-"};
            List split = s.a((CharSequence)line, delimiters, false, 0, 6, (Object)null);
            // Piece 0 becomes the row label. Piece 1 is the season returned when the row is
            // clicked.
            items.add(new MenuItem2(-1, (String)split.get(0)));
            // items and seasons are appended together, so their indices always match.
            seasons.add(split.get(1));
        }

        // The list is built off the UI thread, so it is posted there before views are touched.
        this.activity.runOnUiThread((Runnable)(new SeasonListSetupRunnable(items, seasons, this)));
    }
    SeasonParser(SeasonSelectActivity dis, String diss) {
        super(1);
        activity = dis;
        this.text = diss;
    }
}
