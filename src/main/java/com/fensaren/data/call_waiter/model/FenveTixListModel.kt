package com.fensaren.data.call_waiter.model

import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.data.manage.model.CallServiceListModel

typealias FenveTixListModel = CallServiceListModel
typealias FenveTixListItemModel = CallServiceListItemModel
typealias FenveTixDetailModel = CallServiceListItemModel
