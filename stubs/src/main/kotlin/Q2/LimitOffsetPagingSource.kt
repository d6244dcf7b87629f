// Stand-in for Room's paging source (as the DAO code names it): a small working replacement whose
// key is the offset of the first row.
package Q2

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState

abstract class LimitOffsetPagingSource<T : Any>(private val query: u_2, private val db: r_2) : PagingSource<Int, T>() {
    abstract fun convertRows(cursor: Cursor): List<T>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val offset = params.key ?: 0
        val count = db.query(query.wrap("SELECT COUNT(*) FROM (", ")")).use { it.moveToFirst(); it.getInt(0) }
        val rows = db.query(query.wrap("SELECT * FROM (", ") LIMIT ? OFFSET ?", params.loadSize.toLong(), offset.toLong()))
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
}
