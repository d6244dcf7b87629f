// Stand-in for Room's database class (as the DAO code names it): a small working replacement over
// android.database.sqlite.SQLiteDatabase.
package Q2

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

open class r_2(val sqlite: SQLiteDatabase) {
    private val changes = MutableStateFlow(0L)

    /** Begins a transaction. */
    fun k() = sqlite.beginTransaction()

    /** Marks the current transaction successful. */
    fun K() = sqlite.setTransactionSuccessful()

    /** Ends the current transaction; when the outermost one ends, the flows run again. */
    fun o() {
        sqlite.endTransaction()
        if (!sqlite.inTransaction()) changes.update { it + 1 }
    }

    /** Runs the callable now and again after each change. */
    fun <T> createFlow(callable: Callable<T>): Flow<T> = changes.map { callable.call() }

    /** Runs the query, binding each argument by its type. */
    fun query(query: u_2): Cursor = sqlite.rawQueryWithFactory({ _, driver, table, sqliteQuery ->
        query.bindTo(sqliteQuery)
        SQLiteCursor(driver, table, sqliteQuery)
    }, query.sql, null, "")

    fun compileStatement(sql: String): W2.k = Statement(sqlite.compileStatement(sql))

    private class Statement(private val statement: SQLiteStatement) : W2.k {
        override fun q0(index: Int, value: Long) = statement.bindLong(index, value)
        override fun bindString(index: Int, value: String) = statement.bindString(index, value)
        override fun bindDouble(index: Int, value: Double) = statement.bindDouble(index, value)
        override fun bindNull(index: Int) = statement.bindNull(index)
        override fun S(): Int = statement.executeUpdateDelete()
        override fun executeInsert(): Long = statement.executeInsert()
    }
}
