// Stand-in for the replication runtime's flow helper: a small working replacement.
package repoflow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import repository.DoorRepo

class FlowHelper(val repo: DoorRepo) {
    /** A flow that runs [fetch], then emits the values of [local]. */
    fun <T> asRepoFlow(local: Flow<T>, fetch: suspend () -> Unit): Flow<T> = flow {
        fetch()
        emitAll(local)
    }
}
