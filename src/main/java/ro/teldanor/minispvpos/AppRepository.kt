/*
 * AppRepository keeps a demo point-of-sale store in one private SharedPreferences file. Settings
 * are kept as separate string keys, and sales and customers as Gson-serialized JSON lists. On
 * first construction it seeds sample customers, sales and default settings, guarded by a flag so
 * this happens once. Login checks a fixed in-memory account list and one shared PIN, and company
 * lookup returns fixed or synthesized data without any network call. submitSale validates a draft,
 * merges and upserts the invoice customer, then appends a sale, reading, changing and writing back
 * each whole list.
 */
package ro.teldanor.minispvpos

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.random.Random

class AppRepository(context: Context) {
    /**
     * Pairs the stored sale with a status message chosen by whether the invoice customer was new,
     * updated or absent.
     */
    data class SaleSubmissionResult(
        val sale: CompletedSale,
        val notice: String,
    )

    /**
     * Every list operation here reads the whole JSON value from this file, changes it in memory
     * and writes it back whole.
     */
    private val prefs = context.getSharedPreferences("mini_spv_pos_store", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds
     * CompletedSale objects instead of generic maps.
     */
    private val salesType = object : TypeToken<List<CompletedSale>>() {}.type
    private val customersType = object : TypeToken<List<CustomerRecord>>() {}.type
    /**
     * These are the only accounts login accepts; none are read from or written to storage.
     */
    private val mockUsers = listOf(
        UserSession("agent.sp", "Ioana Stan", "SP-RO-01", "Service Point Agent"),
        UserSession("curier.ro", "Radu Dinu", "CUR-07", "Courier"),
    )

    /**
     * KEY_SEEDED is written in the same edit as the default settings, so seeding runs once per
     * install and repeats only if the stored data is cleared.
     */
    init {
        if (!prefs.getBoolean(KEY_SEEDED, false)) {
            seedDemoData()
        }
    }

    /**
     * The username is trimmed and matched ignoring case, while every account shares the same PIN
     * constant; both kinds of mismatch produce the same failure message.
     */
    fun login(username: String, password: String): Result<UserSession> {
        val account = mockUsers.firstOrNull {
            it.username.equals(username.trim(), ignoreCase = true) && password == DEFAULT_PASSWORD
        }

        return if (account != null) {
            Result.success(account)
        } else {
            Result.failure(IllegalArgumentException("Utilizator sau PIN incorect."))
        }
    }

    /**
     * Missing keys fall back to the AppSettings defaults, and the elvis turns any null result into
     * an empty string so no field is null.
     */
    fun loadSettings(): AppSettings {
        val defaults = AppSettings()
        return AppSettings(
            serverUrl = prefs.getString(KEY_SERVER_URL, defaults.serverUrl) ?: "",
            deviceIp = prefs.getString(KEY_DEVICE_IP, defaults.deviceIp) ?: "",
            cashierName = prefs.getString(KEY_CASHIER_NAME, defaults.cashierName) ?: "",
            posNumber = prefs.getString(KEY_POS_NUMBER, defaults.posNumber) ?: "",
            appModelType = prefs.getString(KEY_MODEL_TYPE, defaults.appModelType) ?: "",
        )
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so a
     * following loadSettings sees the new values.
     */
    fun saveSettings(settings: AppSettings) {
        prefs.edit()
            .putString(KEY_SERVER_URL, settings.serverUrl)
            .putString(KEY_DEVICE_IP, settings.deviceIp)
            .putString(KEY_CASHIER_NAME, settings.cashierName)
            .putString(KEY_POS_NUMBER, settings.posNumber)
            .putString(KEY_MODEL_TYPE, settings.appModelType)
            .apply()
    }

    /**
     * A missing key yields an empty list, and results come newest first by creation time.
     */
    fun loadSales(): List<CompletedSale> =
        prefs.getString(KEY_SALES, null)?.let { gson.fromJson<List<CompletedSale>>(it, salesType) }
            .orEmpty()
            .sortedByDescending { it.createdAtEpochMs }

    /**
     * Sorting uses String natural order on displayName, which is case-sensitive.
     */
    fun loadCustomers(): List<CustomerRecord> =
        prefs.getString(KEY_CUSTOMERS, null)?.let { gson.fromJson<List<CustomerRecord>>(it, customersType) }
            .orEmpty()
            .sortedBy { it.displayName }

    /**
     * A null or blank key returns null without reading storage; otherwise the match on uniqueKey
     * is exact and case-sensitive.
     */
    fun findKnownCustomer(uniqueKey: String?): CustomerRecord? {
        if (uniqueKey.isNullOrBlank()) return null
        return loadCustomers().firstOrNull { it.uniqueKey == uniqueKey }
    }

    /**
     * An invalid CUI fails before normalization; a valid one always succeeds, either with one of
     * three fixed companies or with a synthesized record.
     */
    fun lookupCompany(cui: String): Result<CompanyLookupResult> {
        if (!RomanianValidators.isValidCui(cui)) {
            return Result.failure(IllegalArgumentException("CUI/CIF invalid. Introdu doar cifrele, fără RO."))
        }

        val normalized = RomanianValidators.normalizeCui(cui)
        val knownCompanies = mapOf(
            "18547290" to CompanyLookupResult("18547290", "Logistic Hub Romania SRL", "RO18547290", "Str. Aerogarii 12", "Bucuresti"),
            "43511483" to CompanyLookupResult("43511483", "Courier Branch Services SRL", "RO43511483", "Bd. Independentei 44", "Cluj-Napoca"),
            "12345678" to CompanyLookupResult("12345678", "Partener Logistic Demo SRL", "RO12345678", "Str. Fabricii 9", "Timisoara"),
        )

        // For a valid CUI not in the map, for example 11112222, the result is "Companie demo
        // 11112222 SRL" in Bucuresti with VAT code RO11112222.
        return Result.success(
            knownCompanies[normalized] ?: CompanyLookupResult(
                fiscalCode = normalized,
                name = "Companie demo $normalized SRL",
                vatCode = "RO$normalized",
                address = "Str. Demo 1",
                city = "Bucuresti",
            ),
        )
    }

    /**
     * The suffix is the last eight digits of the current Unix seconds, so 1712345678 gives
     * "<code>-12345678", and two calls within the same second return the same AWB.
     */
    fun buildSampleAwb(service: ServiceType): String {
        val suffix = Instant.now().epochSecond.toString().takeLast(8)
        return "${service.code}-$suffix"
    }

    /**
     * Every validation error is collected before returning, so the caller gets all messages in one
     * failure joined by newlines, and nothing is persisted in that case.
     */
    fun submitSale(
        draft: SaleDraft,
        session: UserSession,
        settings: AppSettings,
    ): Result<SaleSubmissionResult> {
        val errors = mutableListOf<String>()
        val summary = draft.amountSummaryOrNull()

        // A null summary gets the same message as a non-positive amount.
        if (summary == null || summary.gross <= ZERO_MONEY) {
            errors += "Introdu o sumă mai mare decât zero."
        }
        if (!RomanianValidators.isValidAwb(draft.awb)) {
            errors += "AWB-ul trebuie să conțină între 8 și 24 de caractere."
        }

        // The customer record is built before validation, and it is null when the draft yields no
        // customer; the later steps skip null records.
        var customerRecord = draft.toCustomerRecord()
        // Customer fields are checked only when an invoice is requested.
        if (draft.invoiceRequired) {
            when (draft.customerType) {
                CustomerType.Legal -> {
                    if (!RomanianValidators.isValidCui(draft.companyFiscalCode)) {
                        errors += "CUI/CIF-ul firmei este invalid."
                    }
                    if (draft.companyName.isBlank()) {
                        errors += "Denumirea firmei este obligatorie."
                    }
                    if (draft.address.isBlank()) {
                        errors += "Adresa firmei este obligatorie."
                    }
                    if (draft.city.isBlank()) {
                        errors += "Orașul firmei este obligatoriu."
                    }
                }

                CustomerType.Individual -> {
                    if (draft.individualName.isBlank()) {
                        errors += "Numele clientului este obligatoriu."
                    }
                    // A blank CNP is accepted here; only a non-blank value is checked.
                    if (draft.cnp.isNotBlank() && !RomanianValidators.isValidCnp(draft.cnp)) {
                        errors += "CNP invalid. Lasă câmpul gol pentru a folosi 13 cifre 0."
                    }
                }
            }
        }

        if (errors.isNotEmpty()) {
            return Result.failure(IllegalArgumentException(errors.joinToString("\n")))
        }

        val customers = loadCustomers().toMutableList()
        // This lookup runs before the stored list is changed, so the notice below can still tell
        // a newly added customer from an updated one.
        val existingInvoiceCustomer = customerRecord?.let { candidate ->
            customers.firstOrNull { it.uniqueKey == candidate.uniqueKey }
        }

        // Blank fields of the new record are filled from the stored record with the same key, so a
        // returning customer can omit address or city; non-blank input always wins.
        customerRecord = customerRecord
            ?.let { candidate ->
                candidate.copy(
                    displayName = candidate.displayName.ifBlank { existingInvoiceCustomer?.displayName.orEmpty() },
                    address = candidate.address.ifBlank { existingInvoiceCustomer?.address.orEmpty() },
                    city = candidate.city.ifBlank { existingInvoiceCustomer?.city.orEmpty() },
                    vatCode = candidate.vatCode.ifBlank { existingInvoiceCustomer?.vatCode.orEmpty() },
                )
            }

        // Upsert: removing every record with the candidate's key before appending keeps one record
        // per key, and the list is re-sorted by name before saving.
        customerRecord?.let { candidate ->
            customers.removeAll { it.uniqueKey == candidate.uniqueKey }
            customers += candidate
            persistCustomers(customers.sortedBy { it.displayName })
        }

        // Cashier and POS come from settings and fall back to the session when blank. The id
        // embeds the current millisecond time. summary cannot be null here, because a null summary
        // added an error and returned earlier.
        val sale = CompletedSale(
            id = "sale-${System.currentTimeMillis()}",
            createdAtEpochMs = System.currentTimeMillis(),
            cashierName = settings.cashierName.ifBlank { session.displayName },
            posNumber = settings.posNumber.ifBlank { session.stationCode },
            serviceCode = draft.service.code,
            serviceTitle = draft.service.title,
            awb = draft.awb.trim().uppercase(Locale.ROOT),
            amountGross = formatMoney(summary!!.gross),
            taxableBase = formatMoney(summary.taxableBase),
            vatAmount = formatMoney(summary.vatAmount),
            paymentMethod = draft.paymentMethod,
            invoiceRequired = draft.invoiceRequired,
            customerName = customerRecord?.displayName.orEmpty(),
            customerTaxId = customerRecord?.taxId.orEmpty(),
            receiptNumber = generateReceiptNumber(),
            invoiceNumber = if (draft.invoiceRequired) generateInvoiceNumber() else null,
            printStatus = "Plată și documente confirmate în modul demo.",
        )

        // Appending and re-sorting keeps the stored list newest first, matching loadSales.
        val sales = loadSales().toMutableList()
        sales += sale
        persistSales(sales.sortedByDescending { it.createdAtEpochMs })

        // The notice relies on existingInvoiceCustomer, which was looked up before the upsert, to
        // tell a newly added customer from an updated one.
        val notice = when {
            customerRecord != null && existingInvoiceCustomer == null -> "Vânzare salvată și client adăugat local."
            customerRecord != null -> "Vânzare salvată și client actualizat."
            else -> "Vânzare salvată fără date de facturare."
        }

        return Result.success(
            SaleSubmissionResult(
                sale = sale,
                notice = notice,
            ),
        )
    }

    /**
     * Writes two sample customers and two sales dated two hours and fifty minutes before now, then
     * the default settings and the seeded flag.
     */
    private fun seedDemoData() {
        val seedCustomers = listOf(
            CustomerRecord(
                uniqueKey = "legal:18547290",
                type = CustomerType.Legal,
                displayName = "Logistic Hub Romania SRL",
                taxId = "18547290",
                vatCode = "RO18547290",
                address = "Str. Aerogarii 12",
                city = "Bucuresti",
            ),
            CustomerRecord(
                uniqueKey = "person:0000000000000:maria dobre",
                type = CustomerType.Individual,
                displayName = "Maria Dobre",
                taxId = "0000000000000",
                vatCode = "",
                address = "Str. Exemplului 5",
                city = "Brasov",
            ),
        )

        val now = Instant.now()
        // The first sample splits 119,00 into a base of 100,00 and 19,00 VAT, and the second
        // records 150,00 with 0,00 VAT, both as preformatted strings.
        val seedSales = listOf(
            CompletedSale(
                id = "seed-1",
                createdAtEpochMs = now.minus(2, ChronoUnit.HOURS).toEpochMilli(),
                cashierName = "Ioana Stan",
                posNumber = "RO-SP-01",
                serviceCode = ServiceType.ECX.code,
                serviceTitle = ServiceType.ECX.title,
                awb = "ECX-24031001",
                amountGross = "119,00",
                taxableBase = "100,00",
                vatAmount = "19,00",
                paymentMethod = PaymentMethod.Card,
                invoiceRequired = true,
                customerName = "Logistic Hub Romania SRL",
                customerTaxId = "18547290",
                receiptNumber = "RC-24031001",
                invoiceNumber = "INV-24031001",
                printStatus = "Seeded demo sale",
            ),
            CompletedSale(
                id = "seed-2",
                createdAtEpochMs = now.minus(50, ChronoUnit.MINUTES).toEpochMilli(),
                cashierName = "Ioana Stan",
                posNumber = "RO-SP-01",
                serviceCode = ServiceType.WPX.code,
                serviceTitle = ServiceType.WPX.title,
                awb = "WPX-24031002",
                amountGross = "150,00",
                taxableBase = "150,00",
                vatAmount = "0,00",
                paymentMethod = PaymentMethod.Cash,
                invoiceRequired = false,
                customerName = "",
                customerTaxId = "",
                receiptNumber = "RC-24031002",
                invoiceNumber = null,
                printStatus = "Seeded demo sale",
            ),
        )

        // Each write uses its own apply(), and the seeded flag is written only in the last edit.
        persistCustomers(seedCustomers)
        persistSales(seedSales)
        val defaults = AppSettings()
        prefs.edit()
            .putString(KEY_SERVER_URL, defaults.serverUrl)
            .putString(KEY_DEVICE_IP, defaults.deviceIp)
            .putString(KEY_CASHIER_NAME, defaults.cashierName)
            .putString(KEY_POS_NUMBER, defaults.posNumber)
            .putString(KEY_MODEL_TYPE, defaults.appModelType)
            .putBoolean(KEY_SEEDED, true)
            .apply()
    }

    /**
     * The whole list is serialized with the same type token used for reading, so each save
     * replaces the stored value completely.
     */
    private fun persistSales(sales: List<CompletedSale>) {
        prefs.edit().putString(KEY_SALES, gson.toJson(sales, salesType)).apply()
    }

    private fun persistCustomers(customers: List<CustomerRecord>) {
        prefs.edit().putString(KEY_CUSTOMERS, gson.toJson(customers, customersType)).apply()
    }

    /**
     * nextInt excludes its upper bound, so receipt numbers range from RC-100000 to RC-999998,
     * always six digits.
     */
    private fun generateReceiptNumber() = "RC-" + Random.nextInt(100_000, 999_999)

    /**
     * Uses the same six-digit range as receipt numbers, drawn independently.
     */
    private fun generateInvoiceNumber() = "INV-" + Random.nextInt(100_000, 999_999)

    companion object {
        // Built with the same parser as draft amounts, so the amount check in submitSale uses
        // the same money type.
        private val ZERO_MONEY = parseMoney("0,00")!!
        // These keys are shared by seeding, loading and saving, so renaming one would leave
        // previously stored values unread.
        private const val KEY_SALES = "sales"
        private const val KEY_CUSTOMERS = "customers"
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_DEVICE_IP = "device_ip"
        private const val KEY_CASHIER_NAME = "cashier_name"
        private const val KEY_POS_NUMBER = "pos_number"
        private const val KEY_MODEL_TYPE = "model_type"
        private const val KEY_SEEDED = "seeded"
        // login compares every account's password with this single value.
        private const val DEFAULT_PASSWORD = "1234"
    }
}
