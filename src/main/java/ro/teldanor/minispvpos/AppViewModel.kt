/*
 * Keeps the whole POS screen state in one Compose-observable AppUiState and changes it only by
 * assigning a modified copy, so each update is seen by readers of uiState. Field edits write
 * straight into the sale draft or settings. Login, company lookup and sale submission go through
 * the repository and turn a failed Result into an error notice. Edits to customer type, fiscal
 * code or CNP first clear the lookup status and then try to refill the draft from a remembered
 * customer. Settings edits stay in memory until saveSettings hands them to the repository.
 */
package ro.teldanor.minispvpos

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built from the application context, which lives as long as this view model does.
     */
    private val repository = AppRepository(application.applicationContext)

    /**
     * Sales, customers and settings are read from the repository once, synchronously, during
     * construction; session starts null, so the app opens logged out.
     */
    var uiState by mutableStateOf(
        AppUiState(
            sales = repository.loadSales(),
            customers = repository.loadCustomers(),
            settings = repository.loadSettings(),
        )
    )
        /**
         * Only this class replaces the state; callers read it and act through the methods below.
         */
        private set

    fun login(username: String, password: String) {
        // On failure the session is left as it was and only an error notice is set; an exception
        // without a message falls back to the fixed text.
        repository.login(username, password).onSuccess { session ->
            uiState = uiState.copy(
                session = session,
                notice = UiNotice("Sesiune demo activă pentru ${session.displayName}."),
            )
        }.onFailure {
            showError(it.message ?: "Login failed.")
        }
    }

    fun logout() {
        // Clears everything tied to the session but keeps sales, customers and settings, so the
        // next login sees the same local data.
        uiState = uiState.copy(
            session = null,
            currentTab = ScreenTab.Sale,
            saleDraft = defaultSaleDraft(),
            companyLookupStatus = null,
            lastCompletedSale = null,
            notice = UiNotice("Sesiunea a fost închisă."),
        )
    }

    fun selectTab(tab: ScreenTab) {
        uiState = uiState.copy(currentTab = tab)
    }

    /**
     * Switching service overwrites any typed amount with that service's suggested amount; for
     * example, picking ECX resets amountInput to ServiceType.ECX.suggestedGrossAmount.
     */
    fun updateService(service: ServiceType) {
        uiState = uiState.copy(
            saleDraft = uiState.saleDraft.copy(
                service = service,
                amountInput = service.suggestedGrossAmount,
            ),
            companyLookupStatus = null,
        )
    }

    /**
     * Kept as raw text; no parsing or validation happens here.
     */
    fun updateAmount(amount: String) {
        uiState = uiState.copy(saleDraft = uiState.saleDraft.copy(amountInput = amount))
    }

    fun updateAwb(awb: String) {
        uiState = uiState.copy(saleDraft = uiState.saleDraft.copy(awb = awb))
    }

    /**
     * The sample AWB is built for whatever service is in the draft at this moment, so change the
     * service first if both are changing.
     */
    fun useMockAwb() {
        uiState = uiState.copy(
            saleDraft = uiState.saleDraft.copy(awb = repository.buildSampleAwb(uiState.saleDraft.service)),
            notice = UiNotice("AWB demo completat."),
        )
    }

    /**
     * Builds a fresh SaleDraft instead of copying, so individualName, cnp and any other omitted
     * fields take their constructor defaults.
     */
    fun loadDemoSale() {
        uiState = uiState.copy(
            saleDraft = SaleDraft(
                service = ServiceType.ECX,
                amountInput = ServiceType.ECX.suggestedGrossAmount,
                awb = repository.buildSampleAwb(ServiceType.ECX),
                invoiceRequired = true,
                customerType = CustomerType.Legal,
                companyFiscalCode = "18547290",
                companyName = "Logistic Hub Romania SRL",
                vatCode = "RO18547290",
                address = "Str. Aeroportului 12",
                city = "București",
                paymentMethod = PaymentMethod.Card,
            ),
            companyLookupStatus = "Date firmă încărcate din registrul demo.",
            notice = UiNotice("Scenariul de prezentare este pregătit."),
        )
    }

    fun setInvoiceRequired(required: Boolean) {
        uiState = uiState.copy(
            saleDraft = uiState.saleDraft.copy(invoiceRequired = required),
            companyLookupStatus = null,
        )
    }

    /**
     * The status is cleared before hydrating, so a match can set its own message; with no match it
     * stays null.
     */
    fun updateCustomerType(type: CustomerType) {
        uiState = uiState.copy(
            saleDraft = uiState.saleDraft.copy(customerType = type),
            companyLookupStatus = null,
        )
        hydrateKnownCustomer()
    }

    /**
     * Runs on every edit, so once the typed code matches a remembered customer, the company name,
     * VAT code, address and city are overwritten.
     */
    fun updateCompanyFiscalCode(value: String) {
        uiState = uiState.copy(
            saleDraft = uiState.saleDraft.copy(companyFiscalCode = value),
            companyLookupStatus = null,
        )
        hydrateKnownCustomer()
    }

    fun updateCompanyName(value: String) {
        uiState = uiState.copy(saleDraft = uiState.saleDraft.copy(companyName = value))
    }

    fun updateVatCode(value: String) {
        uiState = uiState.copy(saleDraft = uiState.saleDraft.copy(vatCode = value))
    }

    fun updateAddress(value: String) {
        uiState = uiState.copy(saleDraft = uiState.saleDraft.copy(address = value))
    }

    fun updateCity(value: String) {
        uiState = uiState.copy(saleDraft = uiState.saleDraft.copy(city = value))
    }

    fun updateIndividualName(value: String) {
        uiState = uiState.copy(saleDraft = uiState.saleDraft.copy(individualName = value))
    }

    /**
     * Reruns the same clear-then-hydrate step as the fiscal-code setter, so a matching remembered
     * individual refills name, address and city.
     */
    fun updateCnp(value: String) {
        uiState = uiState.copy(
            saleDraft = uiState.saleDraft.copy(cnp = value),
            companyLookupStatus = null,
        )
        hydrateKnownCustomer()
    }

    fun updatePaymentMethod(method: PaymentMethod) {
        uiState = uiState.copy(saleDraft = uiState.saleDraft.copy(paymentMethod = method))
    }

    /**
     * Uses the fiscal code as typed; on success all five company fields, the fiscal code included,
     * are replaced with the repository's values.
     */
    fun lookupCompany() {
        repository.lookupCompany(uiState.saleDraft.companyFiscalCode).onSuccess { company ->
            uiState = uiState.copy(
                saleDraft = uiState.saleDraft.copy(
                    companyFiscalCode = company.fiscalCode,
                    companyName = company.name,
                    vatCode = company.vatCode,
                    address = company.address,
                    city = company.city,
                ),
                companyLookupStatus = "Date firmă validate în registrul demo.",
                notice = UiNotice("Datele pentru ${company.name} au fost încărcate."),
            )
        }.onFailure {
            showError(it.message ?: "Company lookup failed.")
        }
    }

    /**
     * The session is checked before the repository is called, so a logged-out user gets an error
     * and nothing is submitted.
     */
    fun submitSale() {
        val session = uiState.session
        if (session == null) {
            showError("Log in before saving a sale.")
            return
        }
        // Passes the in-memory settings, even if they were never saved. On success, sales and
        // customers are reloaded from the repository rather than appended, the draft is reset, and
        // lastCompletedSale carries the result while the notice is cleared.
        repository.submitSale(
            draft = uiState.saleDraft,
            session = session,
            settings = uiState.settings,
        ).onSuccess { submission ->
            uiState = uiState.copy(
                saleDraft = defaultSaleDraft(),
                sales = repository.loadSales(),
                customers = repository.loadCustomers(),
                companyLookupStatus = null,
                lastCompletedSale = submission.sale,
                notice = null,
            )
        }.onFailure {
            showError(it.message ?: "Sale could not be saved.")
        }
    }

    /**
     * These settings setters change memory only; saveSettings must be called to persist them.
     */
    fun updateServerUrl(value: String) {
        uiState = uiState.copy(settings = uiState.settings.copy(serverUrl = value))
    }

    fun updateDeviceIp(value: String) {
        uiState = uiState.copy(settings = uiState.settings.copy(deviceIp = value))
    }

    fun updateCashierName(value: String) {
        uiState = uiState.copy(settings = uiState.settings.copy(cashierName = value))
    }

    fun updatePosNumber(value: String) {
        uiState = uiState.copy(settings = uiState.settings.copy(posNumber = value))
    }

    fun updateAppModelType(value: String) {
        uiState = uiState.copy(settings = uiState.settings.copy(appModelType = value))
    }

    /**
     * No result is checked here, so the confirmation appears whenever saveSettings returns without
     * throwing.
     */
    fun saveSettings() {
        repository.saveSettings(uiState.settings)
        uiState = uiState.copy(notice = UiNotice("Configurarea a fost salvată local."))
    }

    /**
     * Clears lastCompletedSale and lands on Reports or Sale depending on showReports.
     */
    fun finishCompletedSale(showReports: Boolean) {
        uiState = uiState.copy(
            currentTab = if (showReports) ScreenTab.Reports else ScreenTab.Sale,
            lastCompletedSale = null,
        )
    }

    fun showInfo(message: String) {
        uiState = uiState.copy(notice = UiNotice(message))
    }

    fun dismissNotice() {
        uiState = uiState.copy(notice = null)
    }

    /**
     * Derives a key from the current draft. If the repository remembers a customer for that key,
     * the draft's identity and address fields are overwritten for that customer's type; otherwise
     * the draft is left as is. Fields of the other type, such as individualName for a legal
     * customer, are kept.
     */
    private fun hydrateKnownCustomer() {
        val key = RomanianValidators.deriveCustomerKey(uiState.saleDraft)
        val remembered = repository.findKnownCustomer(key) ?: return
        val updatedDraft = when (remembered.type) {
            // The customer type is set explicitly, so the draft switches to the remembered type
            // even if it held the other one.
            CustomerType.Legal -> uiState.saleDraft.copy(
                customerType = CustomerType.Legal,
                companyFiscalCode = remembered.taxId,
                companyName = remembered.displayName,
                vatCode = remembered.vatCode,
                address = remembered.address,
                city = remembered.city,
            )

            // An all-zero tax id is a placeholder and is not shown as the CNP.
            CustomerType.Individual -> uiState.saleDraft.copy(
                customerType = CustomerType.Individual,
                cnp = remembered.taxId.takeUnless { it == RomanianValidators.personalFallbackTaxCode }.orEmpty(),
                individualName = remembered.displayName,
                address = remembered.address,
                city = remembered.city,
            )
        }
        // The status is set only on a match, after the callers have already cleared it.
        uiState = uiState.copy(
            saleDraft = updatedDraft,
            companyLookupStatus = "Client existent încărcat din datele locale.",
        )
    }

    /**
     * Errors share the single notice slot with info messages, so a new error replaces any pending
     * notice.
     */
    private fun showError(message: String) {
        uiState = uiState.copy(notice = UiNotice(message, isError = true))
    }
}
