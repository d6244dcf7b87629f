/*
 * A person's picture row: a uid and a nullable URI string.
 */
package com.mineza.lib.db.entities

class PersonPicture(
    var personPictureUid: Long = 0,
    var personPictureUri: String? = null,
)
