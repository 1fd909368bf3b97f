/*
 * Hosts the table page as a Compose view. The fragment-scoped view model reloads page data through
 * initPage, both when a reload is requested and each time the fragment resumes.
 */
package com.fensaren.phone_table.table.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_table.table.ui.page.TablePage
import com.fensaren.phone_table.table.view_model.TableViewModel

@Route(path = "/phone_table/table")
class TableFragment : Hilt_TableFragment() {

    val viewModel: TableViewModel by viewModels()

    override fun reloadData() {
        viewModel.initPage()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setContent { TablePage(this@TableFragment) }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, so data is refreshed each time and not only
        // when the fragment is first created.
        viewModel.initPage()
    }
}
