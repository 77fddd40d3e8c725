/*
 * Parses season text as a Kotlin function that takes an Anko async context: each newline-separated
 * line becomes a title entry and a season value, and the finished lists go to
 * SeasonListSetupRunnable on the UI thread.
 */
package com.brinovex.vieewbeta;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import org.jetbrains.anko.AnkoAsyncContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SeasonParser extends Lambda implements Function1 {
    final SeasonSelectActivity activity;
    final String text;

    @Override
    public Object invoke(Object o) {
        this.parseSeasons((AnkoAsyncContext)o);
        return Unit.INSTANCE;
    }

    public final void parseSeasons(AnkoAsyncContext<SeasonSelectActivity> receiver) {
        SeasonSelectActivity selectActivity = this.activity;
        ArrayList items = new ArrayList();
        ArrayList seasons = new ArrayList();
        Iterator lines = StringsKt.split(this.text, new String[]{"\n"}, false, 0).iterator();

        // each line holds "<title>-<season>"
        while(lines.hasNext()) {
            String line = (String)lines.next();
            String[] delimiters = new String[]{"-"};
            // Each line must contain a "-", or get(1) throws; "Pilot-s1" yields title "Pilot" and
            // season "s1", and for "A-B-C" only "A" and "B" are used.
            List split = StringsKt.split(line, delimiters, false, 0);
            items.add(new MenuItemModel(-1, (String)split.get(0)));
            seasons.add(split.get(1));
        }

        // The list view is touched only on the UI thread, so the setup is posted there rather than
        // done on this thread.
        this.activity.runOnUiThread((Runnable)(new SeasonListSetupRunnable(items, seasons, this)));
    }
    SeasonParser(SeasonSelectActivity activity, String text) {
        super(1);
        this.activity = activity;
        this.text = text;
    }
}
