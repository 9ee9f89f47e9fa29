/*
 * Wraps a callback in a composable text button labelled "Caută" that calls it on each click.
 */
package ro.teldanor.minispvpos

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class LookupCompanyButton(private val onLookupCompany: () -> Unit) {
    @Composable
    fun Content() {
        TextButton(onClick = onLookupCompany) { Text("Caută") }
    }
}
