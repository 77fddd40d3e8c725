/*
 * onCreate attaches a listener to each of the three buttons. Each listener receives this activity
 * so it can call isValidEmail and findViewCached.
 */
package com.brinovex.vieewbeta

import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ru.brinovex.vieewbeta.R

/**
 * The login form: submit checks the email and password, the other buttons open the register
 * and reset screens.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * getOrPut treats a stored null as absent, so an id missing from the layout is looked up on
     * every call. A found view is looked up only once.
     */
    private val viewCache = HashMap<Int, View?>()

    fun findViewCached(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }

    fun isValidEmail(text: CharSequence): Boolean = Patterns.EMAIL_ADDRESS.matcher(text).matches()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setTitle(R.string.login)
        findViewCached(R.id.submit)!!.setOnClickListener(LoginSubmitListener(this))
        findViewCached(R.id.register)!!.setOnClickListener(RegisterClickListener(this))
        findViewCached(R.id.reset)!!.setOnClickListener(ResetPasswordClickListener(this))
    }
}
