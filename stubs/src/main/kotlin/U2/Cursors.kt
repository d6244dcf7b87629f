// Stand-in for Room's cursor helpers (as the DAO code names them): a small working replacement.
package U2

import Q2.r_2
import Q2.u_2
import android.database.Cursor
import android.os.CancellationSignal

object a {
    /** The index of the named column; throws when the cursor has no such column. */
    @JvmStatic
    fun e(cursor: Cursor, name: String): Int = cursor.getColumnIndexOrThrow(name)
}

object b {
    /** Runs the query and gives its cursor. */
    @JvmStatic
    fun c(db: r_2, query: u_2, maybeCopy: Boolean, signal: CancellationSignal?): Cursor = db.query(query)
}
