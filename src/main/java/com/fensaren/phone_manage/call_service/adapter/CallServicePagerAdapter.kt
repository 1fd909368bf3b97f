package com.fensaren.phone_manage.call_service.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fensaren.phone_manage.call_service.fragment.CallServiceFragment
import app.status.HandlingStates

class CallServicePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun createFragment(position: Int): Fragment {
        // Page i shows entry i of HandlingStates.states; getItemCount reads the same list,
        // keeping positions in range.
        return CallServiceFragment(HandlingStates.states[position])
    }

    override fun getItemCount(): Int {
        return HandlingStates.states.size
    }
}
