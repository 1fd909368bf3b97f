package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/** Code 28002: a shift is already open. */
class ChangeScheduleHadCurrentShiftException(override val msg: String? = "") : CommonException(msg)
