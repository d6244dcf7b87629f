// Stand-in for the replication runtime's paging helpers: a small working replacement.
package paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import repository.DoorRepo

/** A paging source whose load runs [fetch] first, then loads from [local]; a thrown fetch is the load's error. */
fun <V : Any> repoPagingSource(
    repo: DoorRepo,
    path: String,
    local: PagingSource<Int, V>,
    fetch: suspend (PagingSource.LoadParams<Int>) -> Unit,
): PagingSource<Int, V> = object : PagingSource<Int, V>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, V> {
        try {
            fetch(params)
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
        return local.load(params)
    }

    override fun getRefreshKey(state: PagingState<Int, V>): Int? = local.getRefreshKey(state)
}

/** Throws unless the response's status is a success. */
fun requireSuccess(response: HttpResponse) {
    if (!response.status.isSuccess()) throw IllegalStateException("${response.call.request.url}: ${response.status}")
}
