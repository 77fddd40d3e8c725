/*
 * Checks the login form on click: the email field is validated first and the password only when
 * the email passes, so each click marks at most one field with an error.
 */
package com.brinovex.vieewbeta;

import android.view.View;
import android.widget.EditText;

final class LoginSubmitListener implements View.OnClickListener {
    final LoginActivity activity;
    LoginSubmitListener(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View it) {
        CharSequence text = ((EditText)activity.findViewCached(com.brinovex.vieewbeta.R.id.email)).getText();
        if (activity.isValidEmail(((EditText)activity.findViewCached(com.brinovex.vieewbeta.R.id.email)).getText())) {
            // When both fields are valid, nothing further happens here.
            if (!EmailPasswordValidator.isValidPassword(((EditText)activity.findViewCached(com.brinovex.vieewbeta.R.id.pass)).getText().toString())) ((EditText)activity.findViewCached(com.brinovex.vieewbeta.R.id.pass)).setError((CharSequence)"pass not valid");
        } else {
            ((EditText)activity.findViewCached(com.brinovex.vieewbeta.R.id.email)).setError((CharSequence)"email not valid");
        }
    }
}
