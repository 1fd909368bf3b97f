package com.fensaren.data.change_schedule.exception

class ChangeScheduleHadCurrentShiftException : RuntimeException()
