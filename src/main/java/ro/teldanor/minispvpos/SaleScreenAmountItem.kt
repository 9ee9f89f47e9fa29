/*
 * Renders the second step card of the sale screen: a single-line amount field above two
 * side-by-side VAT metrics. The field shows draft.amountInput and passes each edit to
 * onAmountChanged, so the caller must write the new text back into draft for it to appear. The
 * metrics come from summary and show a dash until one is available.
 */
package ro.teldanor.minispvpos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.SaleScreenAmountItem(
    draft: SaleDraft,
    onAmountChanged: (String) -> Unit,
    summary: AmountSummary?,
) {
    SectionCard(
        title = "Introdu suma",
        subtitle = "Suma este valoarea totală încasată de la client.",
        stepLabel = "02",
    ) {
        // KeyboardType.Decimal only chooses the soft keyboard layout and does not filter the text,
        // so onAmountChanged may receive any string, including an empty one.
        OutlinedTextField(
            value = draft.amountInput,
            onValueChange = onAmountChanged,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Suma") },
            suffix = { Text("lei") },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
            ),
            singleLine = true,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both metrics take weight 1f, so they split the row width equally.
            CompactMetric(
                modifier = Modifier.weight(1f),
                label = "Regim TVA",
                value = summary?.vatRateLabel?.replace("VAT", "TVA") ?: "—",
            )
            CompactMetric(
                modifier = Modifier.weight(1f),
                label = "TVA inclus",
                value = summary?.vatLabel ?: "—",
            )
        }
    }
}
