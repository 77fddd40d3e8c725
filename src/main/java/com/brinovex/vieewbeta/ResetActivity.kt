/*
 * Wires only the cancel button, handing this activity to ResetCancelClickListener. This class
 * attaches nothing to the form's other fields.
 */
package com.brinovex.vieewbeta

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ru.brinovex.vieewbeta.R

/**
 * The password reset form; cancel closes it.
 */
class ResetActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset)
        setTitle(R.string.reset)
        findViewById<View>(R.id.cancel).setOnClickListener(ResetCancelClickListener(this))
    }
}
