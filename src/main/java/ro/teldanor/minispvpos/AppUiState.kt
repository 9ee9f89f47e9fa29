/*
 * Holds one immutable snapshot of the whole POS screen, which the view model replaces wholesale
 * with copy() on each change.
 */
package ro.teldanor.minispvpos

data class AppUiState(
    val session: UserSession? = null,
    val currentTab: ScreenTab = ScreenTab.Sale,
    val saleDraft: SaleDraft = defaultSaleDraft(),
    val sales: List<CompletedSale> = emptyList(),
    val customers: List<CustomerRecord> = emptyList(),
    val settings: AppSettings = AppSettings(),
    val companyLookupStatus: String? = null,
    val lastCompletedSale: CompletedSale? = null,
    val notice: UiNotice? = null,
)
