/*
 * Cancels the password reset by finishing the reset activity, which leaves the screen beneath it
 * in view.
 */
package com.brinovex.vieewbeta;

import android.view.View;

final class ResetCancelClickListener implements View.OnClickListener {
    final ResetActivity activity;

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
    ResetCancelClickListener(ResetActivity activity) {
        super();
        this.activity = activity;
    }
}
