package com.fensaren.phone_order.main_order.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fensaren.phone_order.main_order.fragment.HistoryInStoreOrderFragment
import com.fensaren.phone_order.main_order.fragment.HistoryOnlineOrderFragment
import com.fensaren.phone_order.main_order.fragment.HistoryOrderFragment
import com.fensaren.phone_order.main_order.fragment.NewOrderFragment
import com.fensaren.phone_order.main_order.fragment.UnpaidOrderFragment

/**
 * Pages of the order tabs, one fragment per tab name: new, unpaid and history orders, and within
 * history the in-store and online lists.
 */
class OrderPagerAdapter(fragment: Fragment, private val tabs: List<String>) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = tabs.size

    override fun createFragment(position: Int): Fragment = when (tabs[position]) {
        "new_order" -> NewOrderFragment()
        "unpaid" -> UnpaidOrderFragment()
        "history_in_store_order" -> HistoryInStoreOrderFragment()
        "history_online_order" -> HistoryOnlineOrderFragment()
        else -> HistoryOrderFragment()
    }
}
