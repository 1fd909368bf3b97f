package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState as PagingLoadState
import androidx.paging.compose.LazyPagingItems
import com.fensaren.phone_common.R
import com.fensaren.phone_common.model.LoadState
import theme.AppColors
import theme.AppTypography

/**
 * A page by its load state: a spinner while loading, a message when the load failed or found
 * nothing, and [content] once it completed.
 */
@Composable
fun LoadStateView(loadState: LoadState, modifier: Modifier = Modifier.fillMaxSize(), content: @Composable () -> Unit) {
    when (loadState) {
        LoadState.Completed -> content()
        LoadState.Loading, LoadState.NoLoading -> LoadingIndicator(modifier)
        LoadState.Error -> EmptyState(modifier.padding(top = 100.dp), stringResource(R.string.common_network_error_tips))
        LoadState.Empty -> EmptyState(modifier.padding(top = 100.dp), stringResource(R.string.common_no_data_yet))
    }
}

/**
 * The last row of a paged list: a spinner while a page loads, a retry line when loading failed
 * (a tap retries and calls [onRetry]), [emptyContent] when the list came back empty.
 */
@Composable
fun <T : Any> PagingStateFooter(
    items: LazyPagingItems<T>?,
    emptyContent: @Composable () -> Unit = { EmptyState(Modifier.fillMaxWidth().padding(top = 50.dp)) },
    onRetry: () -> Unit = {},
) {
    items ?: return
    val refresh = items.loadState.refresh
    val append = items.loadState.append
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
        when {
            refresh is PagingLoadState.Loading || append is PagingLoadState.Loading ->
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AppColors.accent(), strokeWidth = 2.dp)
            refresh is PagingLoadState.Error || append is PagingLoadState.Error -> Text(
                text = stringResource(R.string.common_load_failed_retry),
                modifier = Modifier.clickable { items.retry(); onRetry() },
                style = AppTypography.body().copy(color = AppColors.textHint())
            )
            items.itemCount == 0 -> emptyContent()
        }
    }
}
