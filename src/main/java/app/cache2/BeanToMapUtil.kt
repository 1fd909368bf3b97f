/*
 * Turns objects into name-to-value maps by reflecting over their Kotlin properties, skipping
 * excluded names; the list form maps each element.
 */
package app.cache2

import kotlin.reflect.KProperty1

fun Any.beanToMap(excludeProperties: Set<String>): Map<String, Any?> =
    (this::class.members
        .filterIsInstance<KProperty1<Any, *>>()
        .filterNot { it.name in excludeProperties }
        .associate { it.name to it.get(this) })

fun List<Any>.listToMaps(excludeProperties: Set<String>): List<Map<String, Any?>> =
    this.map { it.beanToMap(excludeProperties) }
