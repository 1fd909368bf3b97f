package harness

import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** A screen's paged list as its list presents it: [flow] collected in [scope]; the result reads the items loaded so far. */
fun <T : Any> presented(scope: CoroutineScope, flow: Flow<PagingData<T>>): () -> List<T> {
    val presenter = object : PagingDataPresenter<T>() {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
    }
    scope.launch { flow.collectLatest { presenter.collectFrom(it) } }
    return { presenter.snapshot().items }
}
