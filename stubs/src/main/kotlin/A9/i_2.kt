// Stand-in for the replication runtime's paging request helper: a small working replacement.
package A9

import androidx.paging.PagingSource
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

object i_2 {
    /** Sends the load key, JSON-encoded, and the load size. */
    fun <K : Any> c(builder: HttpRequestBuilder, json: Json, keySerializer: KSerializer<K?>, loadParams: PagingSource.LoadParams<K>) {
        builder.parameter("key", json.encodeToString(keySerializer, loadParams.key))
        builder.parameter("loadSize", loadParams.loadSize)
    }
}
