// Stand-in for the replication runtime's paging request helper: a small working replacement.
package paging

import androidx.paging.PagingSource
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** Sends the load key, JSON-encoded, and the load size. */
fun <K : Any> setPagingParams(builder: HttpRequestBuilder, json: Json, keySerializer: KSerializer<K?>, loadParams: PagingSource.LoadParams<K>) {
    builder.parameter("key", json.encodeToString(keySerializer, loadParams.key))
    builder.parameter("loadSize", loadParams.loadSize)
}
