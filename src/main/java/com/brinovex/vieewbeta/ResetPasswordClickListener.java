/*
 * Opens the password reset screen on top of the login activity, which stays open so the user can
 * come back to it.
 */
package com.brinovex.vieewbeta;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ResetPasswordClickListener implements View.OnClickListener {
    final LoginActivity activity;
    ResetPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View it) {
        activity.startActivity(new Intent((Context)activity, ResetActivity.class));
    }
}
