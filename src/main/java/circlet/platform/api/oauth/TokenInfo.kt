/*
 * Holds an OAuth access token, its optional expiry and refresh token.
 */
package circlet.platform.api.oauth

import circlet.platform.api.KDateTime

data class TokenInfo(val accessToken: String, val expires: KDateTime?, val refreshToken: String?, val logoutUrl: String)
