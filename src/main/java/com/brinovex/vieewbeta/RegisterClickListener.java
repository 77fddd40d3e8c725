/*
 * Opens the registration screen from the login activity; the login activity is not finished, so it
 * stays on the back stack beneath it.
 */
package com.brinovex.vieewbeta;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class RegisterClickListener implements View.OnClickListener {
    final LoginActivity activity;

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent((Context)activity, RegisterActivity.class));
    }
    RegisterClickListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }
}
