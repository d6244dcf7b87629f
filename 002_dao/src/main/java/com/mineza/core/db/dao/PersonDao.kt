/*
 * Declares the person operations that PersonDao_Impl carries out on SQLite: inserts and an update;
 * lookups by uid, either as one-shot suspend calls or as Flows that emit again when their tables
 * change; and a paged, searchable list of the persons an account may see.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.PersonAndPicture
import com.mineza.lib.db.composites.PersonNames
import com.mineza.lib.db.entities.Person
import kotlinx.coroutines.flow.Flow

/** Local DAO for persons; PersonDao_Repo wraps it. */
abstract class PersonDao {

    abstract suspend fun insert(entity: Person): Long

    abstract suspend fun insertList(entities: List<Person>)

    abstract suspend fun updatePerson(person: Person): Int

    abstract suspend fun countUsername(username: String): Int

    abstract suspend fun findByUidAsync(uid: Long): Person?

    abstract fun findByUidFlow(uid: Long): Flow<Person?>

    abstract suspend fun findByUidWithPicture(uid: Long): PersonAndPicture?

    abstract fun findByUidWithDisplayDetailsFlow(
        personUid: Long,
        accountPersonUid: Long,
    ): Flow<PersonWithDisplayDetails?>

    abstract fun getNamesByUid(uid: Long): Flow<PersonNames?>

    abstract suspend fun getNamesByUidAsync(uid: Long): PersonNames?

    abstract suspend fun findAll(uids: List<Long>): List<Person>

    /**
     * The implementation binds these arguments to ?1 to ?5 in the order timestamp, excludeClazz,
     * accountPersonUid, sortOrder, searchText, and binds excludeSelected from ?6 on. sortOrder 1
     * to 4 picks a name sort; any other value sorts by uid.
     */
    abstract fun findPersonsWithPermissionAsPagingSource(
        timestamp: Long,
        excludeClazz: Long,
        excludeSelected: List<Long>,
        accountPersonUid: Long,
        sortOrder: Int,
        searchText: String?,
    ): PagingSource<Int, PersonDetailPresenterField>

    /**
     * Counts the same visible persons as the paged list, with value used as the search text and
     * time as the timestamp.
     */
    abstract suspend fun countByPermission(uid: Long, value: String, time: Long): Int
}
