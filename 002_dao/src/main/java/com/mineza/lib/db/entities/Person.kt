/*
 * A person with a uid, plus a nullable username and names.
 */
package com.mineza.lib.db.entities

class Person(
    var personUid: Long = 0,
    var username: String? = null,
    var firstNames: String? = null,
    var lastName: String? = null,
)
