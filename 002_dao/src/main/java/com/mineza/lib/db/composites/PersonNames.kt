/*
 * A person's first names and last name, both nullable.
 */
package com.mineza.lib.db.composites

data class PersonNames(
    var firstNames: String? = null,
    var lastName: String? = null,
)
