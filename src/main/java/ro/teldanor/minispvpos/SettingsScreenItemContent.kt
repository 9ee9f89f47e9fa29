/*
 * Renders the technical settings form as one lazy-list item: five text fields and a save button
 * inside a SectionCard. Each field shows a value read from the AppSettings snapshot given at
 * construction and passes every edit to its matching callback without keeping it. The screen
 * therefore changes only after the caller builds a new instance with updated settings, and the
 * button merely invokes onSave.
 */
package ro.teldanor.minispvpos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own, and settings is read on each composition, so a stale instance keeps
 * showing old values while its callbacks still fire.
 */
internal class SettingsScreenItemContent(
    private val settings: AppSettings,
    private val onCashierNameChanged: (String) -> Unit,
    private val onDeviceIpChanged: (String) -> Unit,
    private val onServerUrlChanged: (String) -> Unit,
    private val onSave: () -> Unit,
    private val onPosNumberChanged: (String) -> Unit,
    private val onAppModelTypeChanged: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionCard(
            "Configurare tehnic\u0103",
            "Valori locale p\u0103strate pentru etapa de integrare eToken.",
        ) {
            // singleLine = false lets the name wrap and accepts line breaks, which reach
            // onCashierNameChanged as typed.
            OutlinedTextField(
                value = settings.cashierName,
                onValueChange = onCashierNameChanged,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nume cashier") },
                singleLine = false
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // weight(1f) on both fields splits the row's width equally after the 8dp gap, so a
                // 400dp row gives each field 196dp.
                OutlinedTextField(
                    value = settings.posNumber,
                    onValueChange = onPosNumberChanged,
                    modifier = Modifier.weight(1f),
                    label = { Text("ID POS") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = settings.appModelType,
                    onValueChange = onAppModelTypeChanged,
                    modifier = Modifier.weight(1f),
                    label = { Text("Model type") },
                    singleLine = true
                )
            }
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = settings.deviceIp,
                onValueChange = onDeviceIpChanged,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Device IP") },
                singleLine = true
            )
            Spacer(Modifier.height(8.dp))
            // Also multiline, so a long URL wraps rather than scrolling sideways.
            OutlinedTextField(
                value = settings.serverUrl,
                onValueChange = onServerUrlChanged,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Endpoint / API base") },
                singleLine = false
            )
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = onSave,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Ink),
            ) {
                // A null description marks the icon as decorative, leaving the button's text as
                // its accessible label.
                Icon(imageVector = Icons.Filled.Save, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Persistare Room presetat\u0103")
            }
        }
    }
}
