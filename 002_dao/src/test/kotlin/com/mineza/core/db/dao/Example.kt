/*
 * Runs the library end to end: an in-memory Room database and a Ktor client whose MockEngine plays
 * the server are wrapped in one DoorRepo, and four generated DAO repositories are built over it.
 * Each repository gets the same database, client, node id 1 and endpoint. One call is made on each
 * repository and its result printed. The mock answers the username count from the Person rows and
 * every other request with the whole serverRows body; the database is closed at the end.
 */
package com.mineza.core.db.dao

import androidx.room.Room
import com.mineza.core.db.AppDatabase
import com.mineza.lib.db.entities.ClazzEnrolment
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.DoorRepo
import repository.RepositoryConfig

/**
 * The start: the library run as its host would run it. Robolectric plays Android; the MockEngine
 * handler below plays the server. Run it with `mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /** The server's rows, sent in the replication body with each pull. */
    private val serverRows = """
        {"Clazz": [{"clazzUid": 3, "clazzName": "Mathematics", "clazzTimeZone": "Europe/London"}],
         "Person": [{"personUid": 7, "username": "ada", "firstNames": "Ada", "lastName": "Lovelace"}],
         "LeavingReason": [{"leavingReasonUid": 2, "leavingReasonTitle": "Moved away"}],
         "ClazzEnrolment": [{"clazzEnrolmentUid": 5, "clazzEnrolmentPersonUid": 7, "clazzEnrolmentClazzUid": 3,
                             "clazzEnrolmentRole": 1000, "clazzEnrolmentDateLeft": 1700000000000,
                             "clazzEnrolmentLeavingReasonUid": 2}],
         "CourseBlock": [{"cbUid": 11, "cbClazzUid": 3, "cbIndex": 0, "cbTitle": "Week 1"},
                         {"cbUid": 12, "cbClazzUid": 3, "cbIndex": 1, "cbTitle": "Week 2"}],
         "CoursePermission": [{"cpUid": 1, "cpClazzUid": 3, "cpToPersonUid": 1, "cpPermissionsFlag": 3}]}
    """

    @Test
    fun run() = runBlocking {
        // The answer is chosen by path suffix: the countUsername path gets a bare number as text,
        // and any other path gets every row of serverRows.
        val client = HttpClient(MockEngine { request ->
            if (request.url.encodedPath.endsWith("PersonDao/countUsername")) {
                // The repository sends the username JSON-encoded, with quotes, so it is decoded as
                // a JSON string before comparing; the !! throws if the parameter is absent.
                val username = Json.decodeFromString(String.serializer(), request.url.parameters["username"]!!)
                val persons = Json.parseToJsonElement(serverRows).jsonObject["Person"]!!.jsonArray
                // Counts the Person rows whose username equals the decoded value; for "ada" the
                // single row above matches, so the body is "1".
                respond(persons.count { it.jsonObject["username"]?.jsonPrimitive?.content == username }.toString())
            } else {
                respond(serverRows)
            }
        })
        // allowMainThreadQueries lets Room run queries on the thread that runBlocking holds.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val endpoint = "http://localhost/"
        val repo = DoorRepo(db, RepositoryConfig(endpoint, 1L, client, Json))
        val enrolments = ClazzEnrolmentDao_Repo(db, repo, db.clazzEnrolmentDao, client, 1L, endpoint)
        val courseBlocks = CourseBlockDao_Repo(db, repo, db.courseBlockDao, client, 1L, endpoint)
        val permissions = CoursePermissionDao_Repo(db, repo, db.coursePermissionDao, client, 1L, endpoint)
        val persons = PersonDao_Repo(db, repo, db.personDao, client, 1L, endpoint)

        // No uid is given, so the printed value is whatever uid the repository returns for the new
        // row.
        val enrolmentUid = enrolments.insert(ClazzEnrolment(clazzEnrolmentPersonUid = 7, clazzEnrolmentClazzUid = 3,
            clazzEnrolmentRole = 1000, clazzEnrolmentActive = true))
        println("Enrolled person 7 in course 3: enrolment uid $enrolmentUid")
        // Enrolment 5 exists only in serverRows, and its leaving reason 2 and course 3 sit in the
        // same body; the safe calls print null rather than failing if any of them is missing.
        val left = enrolments.findEnrolmentWithLeavingReason(5)
        println("Enrolment 5: person ${left?.clazzEnrolmentPersonUid}, left for \"${left?.leavingReason?.leavingReasonTitle}\" (${left?.timeZone})")
        // serverRows gives course 3 two blocks, "Week 1" and "Week 2".
        val blocks = courseBlocks.findAllCourseBlockByClazzUidAsync(3, includeInactive = false)
        println("Blocks of course 3: ${blocks.map { it.cbTitle }}")
        // serverRows holds a CoursePermission row for account 1 in course 3.
        println("Account 1 may do permission 2 in course 3: ${permissions.personHasPermissionWithClazzAsync2(1, 3, 2)}")
        // Takes the mock's countUsername branch, not the replication body.
        println("Username \"ada\" taken by ${persons.countUsername("ada")} person(s)")
        db.close()
    }
}
