/*
 * Immutable record of whether the user is authenticated, plus optional tokens.
 */
package app.parking

data class AuthData(
    val isAuthenticated: Boolean,
    val accessToken: String?,
    val refreshToken: String?
)
