// Stand-in for the replication runtime's repository and its settings: a small working replacement.
package repository

import database.DoorDatabase
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

class RepositoryConfig(val endpoint: String, val nodeId: Long, val httpClient: HttpClient, val json: Json)

class DoorRepo(val db: DoorDatabase, val config: RepositoryConfig)
