/*
 * Robolectric tests of the course block repository built by a TestServer. They cover writes and
 * reading them back, reads pulled from the server with a local fallback, flows that filter blocks
 * or emit again after a write, and lookups that must make no request.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.composites.CourseBlockUidAndClazzUid
import com.mineza.lib.db.entities.CourseBlock
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseBlockDaoRepoTest {
    private val server = TestServer()
    private val repo = server.courseBlocks()

    /**
     * The true argument includes inactive blocks, as the pulled-order test shows with three
     * results against two.
     */
    private suspend fun titles() = repo.findAllCourseBlockByClazzUidAsync(3, true).map { it.cbTitle }

    private suspend fun save(vararg blocks: CourseBlock) = repo.upsertCourseBlocks(blocks.toList())

    @Test
    fun upsertSavesNewBlocksAndReplacesByUid() = runBlocking {
        // The second block has uid 0 and is stored as a new row. Saving uid 1 again replaces A
        // with A2, and the titles follow index 1 then 2.
        save(CourseBlock(cbUid = 1, cbIndex = 1, cbTitle = "A", cbClazzUid = 3), CourseBlock(cbIndex = 2, cbTitle = "B", cbClazzUid = 3))
        save(CourseBlock(cbUid = 1, cbIndex = 1, cbTitle = "A2", cbClazzUid = 3))
        assertEquals(listOf("A2", "B"), titles())
    }

    @Test
    fun updateEditsBlocksByUid() = runBlocking {
        save(CourseBlock(cbUid = 1, cbTitle = "A", cbClazzUid = 3))
        repo.updateCourseBlocks(listOf(CourseBlock(cbUid = 1, cbTitle = "Edited", cbClazzUid = 3)))
        assertEquals(listOf("Edited"), titles())
    }

    @Test
    fun updateVisibilitySetsHiddenAndLastChange() = runBlocking {
        save(CourseBlock(cbUid = 1, cbClazzUid = 3))
        // Read back through the flow, the block is hidden and has cbLct 50, taken from the third
        // argument.
        repo.updateVisibility(1, true, 50)
        val block = repo.findByUidWithPictureAsFlow(1).first()!!
        assertTrue(block.cbHidden)
        assertEquals(50L, block.cbLct)
    }

    @Test
    fun courseBlocksArePulledInIndexOrder() = runBlocking {
        server.serve("CourseBlock", "cbUid" to 1, "cbIndex" to 2, "cbTitle" to "B", "cbClazzUid" to 3)
        server.serve("CourseBlock", "cbUid" to 2, "cbIndex" to 1, "cbTitle" to "A", "cbClazzUid" to 3)
        // Block 3 is inactive and block 4 belongs to course 9. Passing false keeps A and B, sorted
        // by cbIndex, and passing true adds block 3.
        server.serve("CourseBlock", "cbUid" to 3, "cbTitle" to "Gone", "cbClazzUid" to 3, "cbActive" to false)
        server.serve("CourseBlock", "cbUid" to 4, "cbTitle" to "Other", "cbClazzUid" to 9)
        assertEquals(listOf("A", "B"), repo.findAllCourseBlockByClazzUidAsync(3, false).map { it.cbTitle })
        assertEquals(3, repo.findAllCourseBlockByClazzUidAsync(3, true).size)
    }

    @Test
    fun courseBlocksOfflineAnswerFromLocalRows() = runBlocking {
        save(CourseBlock(cbUid = 1, cbTitle = "Local", cbClazzUid = 3))
        // With the server failing, the saved local row still answers.
        server.fails = true
        assertEquals(listOf("Local"), titles())
    }

    @Test
    fun filteredFlowKeepsInactiveHiddenAndHideUntilOnlyWhenAsked() = runBlocking {
        server.serve("CourseBlock", "cbUid" to 1, "cbIndex" to 1, "cbClazzUid" to 3)
        server.serve("CourseBlock", "cbUid" to 2, "cbIndex" to 2, "cbClazzUid" to 3, "cbActive" to false)
        server.serve("CourseBlock", "cbUid" to 3, "cbIndex" to 3, "cbClazzUid" to 3, "cbHidden" to true)
        server.serve("CourseBlock", "cbUid" to 4, "cbIndex" to 4, "cbClazzUid" to 3, "cbHideUntilDate" to 100)
        suspend fun uids(inactive: Boolean, hidden: Boolean, time: Long) =
            repo.findAllCourseBlockByClazzUidAsFlow(3, inactive, hidden, time, 7).first().map { it.cbUid }
        // Block 2 is inactive, 3 is hidden and 4 is hidden until 100. Each flag brings back its
        // own block, and at time 100 block 4 shows again.
        assertEquals(listOf(1L), uids(false, false, 50))
        assertEquals(listOf(1L, 2L), uids(true, false, 50))
        assertEquals(listOf(1L, 3L), uids(false, true, 50))
        assertEquals(listOf(1L, 4L), uids(false, false, 100))
    }

    @Test
    fun activeBlocksFlowEmitsAgainAfterWrite() = runBlocking {
        server.serve("CourseBlock", "cbUid" to 1, "cbIndex" to 1, "cbClazzUid" to 3)
        server.serve("CourseBlock", "cbUid" to 2, "cbIndex" to 2, "cbClazzUid" to 3, "cbActive" to false)
        // The size check makes the write happen on the first emission only. The second emission
        // adds block 5, while inactive block 2 stays out.
        val emitted = repo.findByClazzUidAsFlow(3).take(2)
            .onEach { if (it.size == 1) save(CourseBlock(cbUid = 5, cbIndex = 5, cbClazzUid = 3)) }
            .toList()
        assertEquals(listOf(listOf(1L), listOf(1L, 5L)), emitted.map { list -> list.map { it.cbUid } })
    }

    @Test
    fun blockBySourcedIdIsPulled() = runBlocking {
        server.serve("CourseBlock", "cbUid" to 4, "cbSourcedId" to "abc")
        assertEquals(4L, repo.findBySourcedId("abc", 7)!!.cbUid)
    }

    @Test
    fun blockByUidFlowIsPulled() = runBlocking {
        server.serve("CourseBlock", "cbUid" to 4, "cbTitle" to "Quiz")
        assertEquals("Quiz", repo.findByUidWithPictureAsFlow(4).first()!!.cbTitle)
    }

    @Test
    fun blockOfAssignmentIsPulled() = runBlocking {
        server.serve("CourseBlock", "cbUid" to 4, "cbEntityUid" to 40)
        // The block is found because its cbEntityUid 40 equals the assignment uid.
        assertEquals(4L, repo.findCourseBlockByAssignmentUid(40).first()!!.cbUid)
    }

    @Test
    fun blockAndCourseOfDiscussionPostArePulled() = runBlocking {
        server.serve("CourseBlock", "cbUid" to 4, "cbClazzUid" to 3)
        server.serve("DiscussionPost", "discussionPostUid" to 8, "discussionPostCourseBlockUid" to 4)
        // Post 8 leads to block 4, and that block leads to course 3.
        assertEquals(CourseBlockUidAndClazzUid(4, 3), repo.findCourseBlockAndClazzUidByDiscussionPostUid(8))
    }

    @Test
    fun localLookupsAskNoServer() = runBlocking {
        save(CourseBlock(cbUid = 4, cbClazzUid = 3))
        assertTrue(repo.hasCourseBlock(4))
        assertFalse(repo.hasCourseBlock(5))
        assertEquals(3L, repo.findClazzUid(4))
        // A missing block gives course uid 0 rather than null, and a uid pair with the wrong
        // course gives null.
        assertEquals(0L, repo.findClazzUid(5))
        assertEquals(CourseBlockUidAndClazzUid(4, 3), repo.findUidAndClazzUid(4, 3))
        assertNull(repo.findUidAndClazzUid(4, 9))
        // None of these lookups sent a request.
        assertTrue(server.requests.isEmpty())
    }
}
