/*
 * A list of messages with its total; each message has its read state.
 */
package com.fensaren.data.manage.model

data class Messages(
    val items: List<Message> = emptyList(),
    val total: Int = 0
)

data class Message(
    val message_id: String = "",
    val title: String = "",
    val content: String = "",
    val is_read: Boolean = false,
    val create_at: Long = 0
)
