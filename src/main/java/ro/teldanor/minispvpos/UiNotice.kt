/*
 * Pairs a user-facing message with a flag marking it as an error; it defaults to non-error.
 */
package ro.teldanor.minispvpos

data class UiNotice(
    val message: String,
    val isError: Boolean = false,
)
