/*
 * Draws the customer part of a sale form as a stateless composable. Every field reads its value
 * from the SaleDraft, and every edit leaves through a callback, so the text shown changes only
 * after the caller updates the draft. The customer type chosen with the chips decides which group
 * of fields appears. Address and city use the same draft fields and callbacks in both groups, so
 * their values stay when the type changes.
 */
package ro.teldanor.minispvpos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The opt-ins are needed for FlowRow and the Material 3 FilterChip, whose APIs are marked
 * experimental.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun SaleFormContent(
    draft: SaleDraft,
    uiState: AppUiState,
    onCustomerTypeChanged: (CustomerType) -> Unit,
    onCompanyNameChanged: (String) -> Unit,
    onCompanyFiscalCodeChanged: (String) -> Unit,
    onVatCodeChanged: (String) -> Unit,
    onAddressChanged: (String) -> Unit,
    onCityChanged: (String) -> Unit,
    onIndividualNameChanged: (String) -> Unit,
    onCnpChanged: (String) -> Unit,
    onLookupCompany: () -> Unit,
) {
    Column {
        Spacer(modifier = Modifier.height(12.dp))
        // FlowRow moves the second chip onto a new line when the screen is too narrow for both
        // chips.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each chip's selected state comes only from draft.customerType, so at most one chip
            // looks selected. If the type is neither of these two values, neither chip is
            // selected.
            FilterChip(
                selected = draft.customerType == CustomerType.Legal,
                onClick = SelectLegalCustomerType(onCustomerTypeChanged),
                label = { Text("Persoană juridică") },
                leadingIcon = { Icon(Icons.Outlined.Business, contentDescription = null) },
            )
            FilterChip(
                selected = draft.customerType == CustomerType.Individual,
                onClick = SelectIndividualCustomerType(onCustomerTypeChanged),
                label = { Text("Persoană fizică") },
                leadingIcon = { Icon(Icons.Outlined.Person, contentDescription = null) },
            )
        }
        Spacer(modifier = Modifier.height(12.dp))

        // Any type other than Legal takes the else branch and shows the individual fields.
        if (draft.customerType == CustomerType.Legal) {
            // The Number keyboard type only picks the on-screen keyboard and does not filter
            // characters. Whatever is typed goes unchanged to onCompanyFiscalCodeChanged.
            OutlinedTextField(
                value = draft.companyFiscalCode,
                onValueChange = onCompanyFiscalCodeChanged,
                label = { Text("CUI") },
                trailingIcon = {
                    IconButton(onClick = onLookupCompany) {
                        // onLookupCompany receives no value. The entered code reaches the caller
                        // only through the earlier change callback.
                        Icon(Icons.Outlined.Search, contentDescription = "Caută CUI")
                    }
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            // When the status is null, both the text and its spacer are left out, so no empty gap
            // appears. Any status string is shown in SuccessGreen, whatever it says.
            uiState.companyLookupStatus?.let {
                Spacer(modifier = Modifier.height(8.dp))
                Text(it, color = SuccessGreen, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Company name has no singleLine, so long names wrap onto more lines.
            OutlinedTextField(
                value = draft.companyName,
                onValueChange = onCompanyNameChanged,
                label = { Text("Denumire companie") },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Equal weights split the row evenly between VAT code and city, after the 8dp gap.
                OutlinedTextField(
                    value = draft.vatCode,
                    onValueChange = onVatCodeChanged,
                    label = { Text("VAT code") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                OutlinedTextField(
                    value = draft.city,
                    onValueChange = onCityChanged,
                    label = { Text("Localitate") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Address takes the full width in this branch, but it shares a row with the city in
            // the individual branch.
            OutlinedTextField(
                value = draft.address,
                onValueChange = onAddressChanged,
                label = { Text("Adresă") },
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            OutlinedTextField(
                value = draft.individualName,
                onValueChange = onIndividualNameChanged,
                label = { Text("Nume și prenume") },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The supporting text is a hint only. This composable passes any input, of any length,
            // through onCnpChanged.
            OutlinedTextField(
                value = draft.cnp,
                onValueChange = onCnpChanged,
                label = { Text("CNP") },
                supportingText = { Text("13 cifre, obligatoriu pentru B2C.") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // With weights 1.4 and 1, address gets 1.4/2.4 of the width left after the gap.
                // For example, in a 400dp row there are 392dp to share, so address gets about
                // 228.7dp and city about 163.3dp.
                OutlinedTextField(
                    value = draft.address,
                    onValueChange = onAddressChanged,
                    label = { Text("Adresă") },
                    modifier = Modifier.weight(1.4f),
                )
                OutlinedTextField(
                    value = draft.city,
                    onValueChange = onCityChanged,
                    label = { Text("Localitate") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
