/*
 * Busy flag plus two separate error messages, one general and one for token entry.
 */
package net.zenmelor.social.welcome

data class WelcomeState(
    val busy: Boolean = false,
    val error: String? = null,
    val tokenError: String? = null,
)
