/*
 * Sheet kinds; SheetLayoutLambda selects DishFilter or DishesSelector through shared state.
 */
package app.order.page

enum class OrderSheetType {
    DishFilter,
    DishesSelector,
    TableQRCode,
}
