/*
 * Joins a CustomerLocation's non-null parts, from detail to state, into one comma-separated line;
 * JvmName fixes the Java class name.
 */
@file:JvmName("CustomerDeliveryAddressKt")

package com.fensaren.data.crm.model

fun CustomerLocation.getLocationDetail(): String {
    val builder = StringBuilder()
    val list = mutableListOf<String>()
    this.detail?.let { list.add(it) }
    this.site?.let { list.add(it) }
    this.street?.let { list.add(it) }
    // Both postcode and post_code are added when set, so a value stored in both appears twice.
    this.postcode?.let { list.add(it) }
    this.post_code?.let { list.add(it) }
    this.city?.let { list.add(it) }
    this.state?.let { list.add(it) }
    // Blank parts are dropped here, so ", " goes only between kept items: detail "A", site " ",
    // city "B" gives "A, B".
    for (item in list) {
        if (item.isNotBlank()) {
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(item)
        }
    }
    return builder.toString()
}
