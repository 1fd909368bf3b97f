/*
 * Carries a token state string, such as "token_valid" or "token_invalid", as an event.
 */
package com.fensaren.project_common.net

class TokenEvent(val event: String)
