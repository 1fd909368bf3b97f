/*
 * Shows the save-tips preview screen at its router path. Compose content comes from
 * SaveEditTipsComposables. Then editTipsList, the field bound to the router's "edit_tips_list"
 * argument, is handed to the view model.
 */
package com.fensaren.phone_common.settlement.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.settlement.model.EditTipsModel
import com.fensaren.phone_common.settlement.view_model.SaveEditTipsPreviewViewModel
import dagger.hilt.android.AndroidEntryPoint
import com.fensaren.phone_common.settlement.activity.SaveEditTipsComposables

/**
 * 描述：保存Tips 界面
 */
@AndroidEntryPoint
@Route(path = "/settlement/save_edit_tips_preview")
class SaveEditTipsPreviewActivity(
    @JvmField
    @Autowired(name = "edit_tips_list")
    var editTipsList: ArrayList<EditTipsModel>? = null
) : Hilt_SaveEditTipsPreviewActivity() {

    /**
     * Created lazily on first access and kept across configuration changes by the activity's view
     * model store.
     */
    private val viewModel by viewModels<SaveEditTipsPreviewViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(
            content = SaveEditTipsComposables.getContent()
        )
        // Passes the list as it stands, so the view model receives null when the field was never
        // filled. This runs on each onCreate.
        viewModel.setEditTips(editTipsList)
    }
}
