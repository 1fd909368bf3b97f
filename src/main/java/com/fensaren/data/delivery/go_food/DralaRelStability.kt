/*
 * Declares a singleton object with no members or state.
 */
package com.fensaren.data.delivery.go_food

object DralaRelStability
