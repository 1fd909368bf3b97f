/*
 * Declares an empty class, used as the element type of CallWaiterListModel.items.
 */
package com.fensaren.data.call_waiter.model

class CallWaiterListItemModel
