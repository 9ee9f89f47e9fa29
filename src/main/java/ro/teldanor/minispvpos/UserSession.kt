/*
 * Holds one user's identity fields as plain strings: username, display name, station code and role
 * label.
 */
package ro.teldanor.minispvpos

data class UserSession(
    val username: String,
    val displayName: String,
    val stationCode: String,
    val roleLabel: String,
)
