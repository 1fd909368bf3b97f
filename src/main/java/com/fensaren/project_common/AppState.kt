package com.fensaren.project_common

/** Whether the app has a started screen (Foreground) or none (Background). */
enum class AppState { Foreground, Background }
