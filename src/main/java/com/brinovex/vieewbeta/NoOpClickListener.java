/*
 * A shared click listener that does nothing, for views that need a listener but no action.
 */
package com.brinovex.vieewbeta;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    public static final com.brinovex.vieewbeta.NoOpClickListener INSTANCE = new com.brinovex.vieewbeta.NoOpClickListener();

    @Override
    public final void onClick(View it) {
    }
}
