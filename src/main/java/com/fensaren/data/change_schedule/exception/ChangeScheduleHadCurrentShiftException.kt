/*
 * Shift-schedule failure that passes an optional message on to CommonException.
 */
package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

class ChangeScheduleHadCurrentShiftException(msg: String? = null) : CommonException(msg)
