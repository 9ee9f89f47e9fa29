/*
 * Renders the customer-data card of the sale screen as a callable object. It shows an invoice
 * switch driven by draft.invoiceRequired and, only while that flag is true, an animated form built
 * by SaleFormContent. The object keeps no state of its own. Every edit goes up through the
 * injected callbacks, and the card redraws only from the draft and uiState it was built with.
 */
package ro.teldanor.minispvpos

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * All fields are read-only and are read on each invoke, so the card always reflects the draft and
 * uiState this instance received.
 */
internal class SaleScreenCustomerItem(
    private val draft: SaleDraft,
    private val onInvoiceRequiredChanged: (Boolean) -> Unit,
    private val onCustomerTypeChanged: (CustomerType) -> Unit,
    private val onCompanyNameChanged: (String) -> Unit,
    private val onCompanyFiscalCodeChanged: (String) -> Unit,
    private val uiState: AppUiState,
    private val onIndividualNameChanged: (String) -> Unit,
    private val onCnpChanged: (String) -> Unit,
    private val onAddressChanged: (String) -> Unit,
    private val onCityChanged: (String) -> Unit,
    private val onLookupCompany: () -> Unit,
    private val onVatCodeChanged: (String) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SectionCard(
            title = "Date client",
            subtitle = "Completează doar dacă este necesară factura.",
            stepLabel = "04"
        ) {
            // Weight 1f lets the text column take the width left after the switch, so long hints
            // wrap instead of pushing the switch aside.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Emite factură", fontWeight = FontWeight.Bold)
                    // The hint follows the same flag as the switch. For example, false shows that
                    // only the fiscal receipt is issued.
                    Text(
                        if (draft.invoiceRequired) "Datele clientului vor apărea pe factură." else "Se emite doar bonul fiscal.",
                        color = MutedInk,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The switch is controlled: a toggle only calls onInvoiceRequiredChanged, and the
                // switch moves once a draft with the new flag arrives.
                Switch(checked = draft.invoiceRequired, onCheckedChange = onInvoiceRequiredChanged)
            }
            // Customer details are only shown when an invoice is requested
            AnimatedVisibility(
                visible = draft.invoiceRequired,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                // All field and lookup callbacks pass through unchanged. Hiding the form does not
                // clear the draft's customer values here.
                SaleFormContent(
                    draft = draft,
                    onCompanyFiscalCodeChanged = onCompanyFiscalCodeChanged,
                    uiState = uiState,
                    onCompanyNameChanged = onCompanyNameChanged,
                    onAddressChanged = onAddressChanged,
                    onIndividualNameChanged = onIndividualNameChanged,
                    onCnpChanged = onCnpChanged,
                    onCustomerTypeChanged = onCustomerTypeChanged,
                    onLookupCompany = onLookupCompany,
                    onVatCodeChanged = onVatCodeChanged,
                    onCityChanged = onCityChanged
                )
            }
        }
    }
}
