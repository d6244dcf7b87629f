// Stand-in for Room's query-with-arguments class (as the DAO code names it): a small working
// replacement.
package Q2

import android.database.sqlite.SQLiteProgram

class u_2 private constructor(val sql: String, argCount: Int) : W2.i_2 {
    private val args = arrayOfNulls<Any>(argCount)

    override fun q0(index: Int, value: Long) { args[index - 1] = value }
    override fun bindString(index: Int, value: String) { args[index - 1] = value }
    override fun bindDouble(index: Int, value: Double) { args[index - 1] = value }
    override fun bindNull(index: Int) { args[index - 1] = null }

    /** Releases the query: its arguments are dropped. */
    fun p() = args.fill(null)

    fun bindTo(program: SQLiteProgram) = args.forEachIndexed { i, arg ->
        when (arg) {
            is Long -> program.bindLong(i + 1, arg)
            is Double -> program.bindDouble(i + 1, arg)
            is String -> program.bindString(i + 1, arg)
            else -> program.bindNull(i + 1)
        }
    }

    /** This query's SQL inside [before] and [after], with its arguments followed by [extra]. */
    fun wrap(before: String, after: String, vararg extra: Long): u_2 =
        u_2(before + sql + after, args.size + extra.size).also {
            args.copyInto(it.args)
            extra.forEachIndexed { i, value -> it.args[args.size + i] = value }
        }

    companion object {
        @JvmStatic
        fun acquire(sql: String, argCount: Int) = u_2(sql, argCount)
    }
}
