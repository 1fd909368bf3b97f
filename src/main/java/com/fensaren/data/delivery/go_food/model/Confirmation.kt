/*
 * Holds a title, description, two call-to-action texts and a deeplink, all defaulting to empty
 * strings.
 */
package com.fensaren.data.delivery.go_food.model

data class Confirmation(
    var accept_cta_text: String = "",
    var description: String = "",
    var education_cta_text: String = "",
    var education_deeplink: String = "",
    var title: String = ""
)
