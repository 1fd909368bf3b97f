/*
 * Creates an order on a fixed shop and table with two units of one item at seat 1. It then walks
 * the move through three activities, each built by hand from the intent the previous step started.
 * The table detail's "Move items" button is found by walking the Compose semantics trees under the
 * window's decor view and invoking its OnClick action. The dish and seat pickers are driven
 * through their view models. The order is cancelled inside the test and again in finally, so it is
 * cancelled even if a step fails.
 */
package com.fensaren.phone_table.table_detail

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.data.api.OrderApi
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectDishActivity
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectSeatActivity
import com.fensaren.phone_table.table_detail.activity.TableDetailActivity
import com.fensaren.project_common.net.HttpClients
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A seat order of two burgers at seat 1: "Move items" on the table detail opens the dish picker, one burger is picked, the seat
 * picker takes seat 2, and the table detail then shows one burger at each seat. Cancelled, the order is labelled so.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class MoveDishTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun oneBurgerMovesFromSeatOneToSeatTwo() {
        SignedIn.login(app)
        val orderApi = HttpClients.retrofit.create(OrderApi::class.java)
        val orderId = runBlocking { orderApi.createPosOrder(mapOf("shop_id" to "shop-1", "table_id" to "t-5", "type" to "in-store", "number_of_diners" to 2,
            "dishes_items" to listOf(mapOf("item_id" to "i1", "sku_id" to "sku-1", "quantity" to 2, "seat_number" to "1")))).data!!.order_id!! }
        try {
            val detail = Robolectric.buildActivity(TableDetailActivity::class.java, Intent(app, TableDetailActivity::class.java).putExtra("order_id", orderId)).setup().get()
            // Seat quantities [2, 0]: both units at seat 1 and an empty second seat before the
            // move.
            SignedIn.await { detail.viewModel.chooseSeatItems.map { it.dishQuantity } == listOf(2, 0) }
            // Each pass advances the main looper by 20 ms, so Compose can lay out the button
            // before the tree is searched again.
            SignedIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); nodes(detail.window.decorView).any { it.config.contains(SemanticsActions.OnClick) && all(it).any { n -> n.text() == "Move items" } } }
            // A clickable container holding the label also matches. Because nodes lists
            // descendants after their ancestors, last picks the deepest of nested matches.
            nodes(detail.window.decorView).last { it.config.contains(SemanticsActions.OnClick) && all(it).any { n -> n.text() == "Move items" } }
                .config[SemanticsActions.OnClick].action!!()

            val dishes = Robolectric.buildActivity(MoveDishSelectDishActivity::class.java, next(MoveDishSelectDishActivity::class.java)).setup().get()
            // single() requires the seat to hold one dish line; selecting it once picks one of its
            // two units.
            dishes.viewModel.selectDish(dishes.viewModel.selectedSeat.value!!.dishes!!.single())
            dishes.viewModel.confirm()
            val seats = Robolectric.buildActivity(MoveDishSelectSeatActivity::class.java, next(MoveDishSelectSeatActivity::class.java)).setup().get()
            // The seat picker offers seats 2 and 3, without the origin seat 1.
            assertEquals(listOf(2, 3), seats.viewModel.seats.map { it.seatNumber })
            seats.viewModel.selectSeat(2)
            seats.viewModel.confirm()
            SignedIn.await { seats.isFinishing && dishes.isFinishing }
            // After both pickers finish, the detail is expected to reload by itself to one unit
            // per seat.
            SignedIn.await { detail.viewModel.chooseSeatItems.map { it.dishQuantity } == listOf(1, 1) }

            // once the order is cancelled, the refreshed detail is labelled cancelled
            runBlocking { orderApi.cancelOrder(mapOf("shop_id" to "shop-1", "order_id" to orderId, "reason" to "test")) }
            detail.viewModel.refreshTableDetail()
            SignedIn.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); nodes(detail.window.decorView).any { it.text() == "Cancelled" } }
        } finally {
            // Runs when a step throws as well, so an interrupted test still cancels the order.
            runBlocking { orderApi.cancelOrder(mapOf("shop_id" to "shop-1", "order_id" to orderId, "reason" to "test")) }
        }
    }

    private fun next(activity: Class<*>): Intent {
        var intent: Intent? = null
        // Drains started intents until one names the wanted class; any others taken on the way are
        // dropped.
        SignedIn.await { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == activity.name }?.also { intent = it } != null }
        return intent!!
    }

    /**
     * Joins a node's text pieces with spaces, and gives null when the node has no Text property.
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }

    /**
     * Walks the view hierarchy down to every Compose root and collects each root's unmerged
     * semantics tree; any other view without children contributes nothing.
     */
    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> all(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Pre-order: each node comes before all of its descendants.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
}
