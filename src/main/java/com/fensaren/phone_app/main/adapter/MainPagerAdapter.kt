package com.fensaren.phone_app.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import router.RouteNavigator

/**
 * One page per main tab ("order", "table"); each page is the fragment its module routes at
 * /phone_<tab>/<tab>.
 */
class MainPagerAdapter(activity: FragmentActivity, private val tabs: List<String>) : FragmentStateAdapter(activity) {
    override fun createFragment(position: Int): Fragment {
        val tab = tabs[position]
        return RouteNavigator.build("/phone_$tab/$tab").navigation() as Fragment
    }

    override fun getItemCount(): Int {
        return tabs.size
    }
}
