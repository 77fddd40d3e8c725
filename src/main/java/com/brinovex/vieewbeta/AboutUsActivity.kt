/*
 * Shows the about layout with an up arrow in the action bar. Tapping that arrow finishes the
 * activity, which returns to whichever screen opened it.
 */
package com.brinovex.vieewbeta

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.brinovex.vieewbeta.R

/**
 * Shows a short text about the app.
 */
class AboutUsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setTitle(R.string.about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
