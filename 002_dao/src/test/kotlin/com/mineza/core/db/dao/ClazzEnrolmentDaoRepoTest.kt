package com.mineza.core.db.dao

import com.mineza.lib.db.entities.ClazzEnrolment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClazzEnrolmentDaoRepoTest {
    private val server = TestServer()
    private val repo = server.enrolments()

    @Test
    fun insertEnrolsAPerson() = runBlocking {
        val uid = repo.insert(ClazzEnrolment(clazzEnrolmentPersonUid = 7, clazzEnrolmentClazzUid = 3, clazzEnrolmentActive = true))
        assertEquals(7L, repo.findByUid(uid)!!.clazzEnrolmentPersonUid)
    }
}
