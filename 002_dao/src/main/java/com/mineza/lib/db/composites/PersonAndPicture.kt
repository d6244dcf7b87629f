/*
 * Pairs a person with an optional picture; either may be null.
 */
package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.Person
import com.mineza.lib.db.entities.PersonPicture

data class PersonAndPicture(
    var person: Person? = null,
    var picture: PersonPicture? = null,
)
