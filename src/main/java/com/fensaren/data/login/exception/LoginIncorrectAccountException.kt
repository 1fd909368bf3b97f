package com.fensaren.data.login.exception

/**
 * Carries no message or fields, so the type alone identifies the login error.
 */
class LoginIncorrectAccountException : RuntimeException() {
}
