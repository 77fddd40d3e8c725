/*
 * Cancels registration by finishing the register activity, which leaves the screen beneath it in
 * view.
 */
package com.brinovex.vieewbeta;

import android.view.View;

final class RegisterCancelClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
    RegisterCancelClickListener(RegisterActivity activity) {
        super();
        this.activity = activity;
    }
}
