package com.fensaren.phone_table.table.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_table.table.fragment.TableFragment
import dagger.hilt.android.AndroidEntryPoint

/** The shop's tables on a screen of their own: the table list page of [TableFragment]. */
@AndroidEntryPoint
@Route(path = "/phone_table/table_list")
class TableListActivity : Hilt_TableListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TableFragment()).commit()
        }
    }
}
