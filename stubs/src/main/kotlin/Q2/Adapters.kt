// Stand-in for Room's shared statement and entity adapters (as the DAO code names them): a small
// working replacement.
package Q2

import W2.k

/** A statement compiled once and shared: [b] hands it out, [h] takes it back for reuse. */
abstract class y_2(protected val db: r_2) {
    private var free: k? = null

    /** The SQL of the statement. */
    abstract fun e(): String

    @Synchronized
    fun b(): k = free?.also { free = null } ?: db.compileStatement(e())

    @Synchronized
    fun h(statement: k) { free = statement }
}

abstract class EntityInsertionAdapter<T>(db: r_2) : y_2(db) {
    abstract fun bind(statement: k, entity: T)

    /** Inserts the entity and gives its row id. */
    fun l(entity: T): Long {
        val statement = b()
        try {
            bind(statement, entity)
            return statement.executeInsert()
        } finally {
            h(statement)
        }
    }
}

abstract class EntityDeletionOrUpdateAdapter<T>(db: r_2) : y_2(db) {
    abstract fun bind(statement: k, entity: T)

    /** Runs the update or delete for the entity and gives the rows changed. */
    fun j(entity: T): Int {
        val statement = b()
        try {
            bind(statement, entity)
            return statement.S()
        } finally {
            h(statement)
        }
    }
}
