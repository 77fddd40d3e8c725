/*
 * Wires only the cancel button, passing this activity to RegisterCancelClickListener. This class
 * gives the layout's other fields no listener.
 */
package com.brinovex.vieewbeta

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ru.brinovex.vieewbeta.R

/**
 * The register form; cancel closes it.
 */
class RegisterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setTitle(R.string.register)
        findViewById<View>(R.id.cancel).setOnClickListener(RegisterCancelClickListener(this))
    }
}
