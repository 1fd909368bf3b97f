package com.fensaren.phone_common.model

/**
 * Where a page's data load stands: not started, running, done, failed, or done with nothing.
 */
enum class LoadState {
    NoLoading,
    Loading,
    Completed,
    Error,
    Empty
}
