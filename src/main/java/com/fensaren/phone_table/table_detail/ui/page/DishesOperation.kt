package com.fensaren.phone_table.table_detail.ui.page

/** What the table detail's bottom sheet shows. */
enum class DishesOperation { ChooseOperation, CancelOrder, ReturnFood, PrintOrder, PeopleDiningNumber }
