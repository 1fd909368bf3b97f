/*
 * Separator kinds: blank paper feed, dotted rule or solid rule.
 */
package com.fensaren.hardware.common.enums

enum class Divider { EMPTY, DOTTED, SOLID }
