// Stand-in for Room's paging source (room-paging is not served to this build): a small working
// replacement whose key is the offset of the first row.
package androidx.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery

abstract class LimitOffsetPagingSource<T : Any>(private val query: RoomSQLiteQuery, private val db: RoomDatabase) : PagingSource<Int, T>() {
    abstract fun convertRows(cursor: Cursor): List<T>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val offset = params.key ?: 0
        val count = db.query(wrap("SELECT COUNT(*) FROM (", ")")).use { it.moveToFirst(); it.getInt(0) }
        val rows = db.query(wrap("SELECT * FROM (", ") LIMIT ? OFFSET ?", params.loadSize.toLong(), offset.toLong()))
            .use { convertRows(it) }
        return LoadResult.Page(
            data = rows,
            prevKey = if (offset > 0) maxOf(0, offset - params.loadSize) else null,
            nextKey = if (offset + rows.size < count) offset + rows.size else null,
            itemsBefore = offset,
            itemsAfter = maxOf(0, count - offset - rows.size),
        )
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }

    /** The query's SQL inside [before] and [after], with its arguments followed by [extra]. */
    private fun wrap(before: String, after: String, vararg extra: Long): RoomSQLiteQuery =
        RoomSQLiteQuery.acquire(before + query.sql + after, query.argCount + extra.size).also {
            it.copyArgumentsFrom(query)
            extra.forEachIndexed { i, value -> it.bindLong(query.argCount + i + 1, value) }
        }
}
