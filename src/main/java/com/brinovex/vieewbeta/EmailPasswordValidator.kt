package com.brinovex.vieewbeta

/**
 * The password rule of the login screen.
 */
object EmailPasswordValidator {
    /** At least 6 characters, with a letter and a digit. */
    @JvmStatic
    fun isValidPassword(password: String): Boolean =
        password.length >= 6 && password.any { it.isLetter() } && password.any { it.isDigit() }
}
