/*
 * Two boolean permission answers, both false by default.
 */
package com.mineza.lib.db.composites

data class PermissionPair(
    var firstPermission: Boolean = false,
    var secondPermission: Boolean = false,
)
