/*
 * An unchecked exception with no message or cause; callers tell it apart only by its type.
 */
package com.fensaren.data.user.exception

class OldPasswordIncorrectException : RuntimeException() {
}
