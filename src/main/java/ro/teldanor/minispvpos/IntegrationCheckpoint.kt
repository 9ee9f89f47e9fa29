/*
 * Immutable record pairing a title with a status and details text.
 */
package ro.teldanor.minispvpos

data class IntegrationCheckpoint(
    val title: String,
    val status: String,
    val details: String
)
