// Stand-in for the replication runtime's request helpers: a small working replacement.
package request

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import repository.DoorRepo
import repository.RepositoryConfig

/** Points the request at [path] under the config's endpoint. */
fun HttpRequestBuilder.configure(config: RepositoryConfig, path: String) = url(config.endpoint + path)

/** Tells the server which node asks. */
fun HttpRequestBuilder.setRepo(repo: DoorRepo) = header("x-node-id", repo.config.nodeId)
