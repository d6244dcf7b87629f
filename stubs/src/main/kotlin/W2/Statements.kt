// Stand-in for Room's statement interfaces (as the DAO code names them): a small working replacement.
package W2

/** Something that takes arguments by 1-based index. */
interface i_2 {
    fun q0(index: Int, value: Long)
    fun bindString(index: Int, value: String)
    fun bindDouble(index: Int, value: Double)
    fun bindNull(index: Int)
}

/** A compiled statement. */
interface k : i_2 {
    /** Runs an UPDATE or DELETE and gives the rows changed. */
    fun S(): Int
    fun executeInsert(): Long
}
