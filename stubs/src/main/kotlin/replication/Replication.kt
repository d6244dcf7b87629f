// Stand-in for the replication runtime's replication and transaction helpers: a small working
// replacement.
package replication

import database.DoorDatabase
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import repository.DoorRepo

/**
 * Writes the rows of the response into [db] in one transaction. The body is one JSON object,
 * table name to an array of rows, each row column name to value; anything else throws.
 */
suspend fun replicate(db: DoorDatabase, response: HttpResponse, json: Json) {
    val tables = json.parseToJsonElement(response.bodyAsText()).jsonObject
    db.beginTransaction()
    try {
        for ((table, rows) in tables) {
            for (row in rows.jsonArray) {
                val columns = row.jsonObject
                val sql = "INSERT OR REPLACE INTO ${quote(table)} (${columns.keys.joinToString { quote(it) }}) " +
                    "VALUES (${columns.keys.joinToString { "?" }})"
                db.openHelper.writableDatabase.execSQL(sql, columns.values.map { value(it.jsonPrimitive) }.toTypedArray())
            }
        }
        db.setTransactionSuccessful()
    } finally {
        db.endTransaction()
    }
}

private fun quote(name: String) = "\"" + name.replace("\"", "\"\"") + "\""

private fun value(primitive: JsonPrimitive): Any? = when {
    primitive is JsonNull -> null
    primitive.isString -> primitive.content
    primitive.booleanOrNull != null -> if (primitive.booleanOrNull == true) 1L else 0L
    else -> primitive.longOrNull ?: primitive.content.toDouble()
}

/** Runs [block] in one transaction on the repository's database and gives its value. */
suspend fun <T> withTransaction(repo: DoorRepo, tableName: String, block: suspend () -> T): T {
    repo.db.beginTransaction()
    try {
        val result = block()
        repo.db.setTransactionSuccessful()
        return result
    } finally {
        repo.db.endTransaction()
    }
}
