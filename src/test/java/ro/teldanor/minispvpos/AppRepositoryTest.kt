package ro.teldanor.minispvpos

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRepositoryTest {
    private val repository = AppRepository(ApplicationProvider.getApplicationContext())
    private val session = repository.login(" CURIER.RO ", "1234").getOrThrow()

    @Test
    fun loginTrimsAndIgnoresCaseOfTheUserButNotOfThePin() {
        assertEquals("Radu Dinu", session.displayName)
        assertTrue(repository.login("curier.ro", " 1234").isFailure)
        assertTrue(repository.login("agent", "1234").isFailure)
    }

    @Test
    fun savedCustomerIsMergedWithTheRememberedOneByKey() {
        val first = SaleDraft(
            awb = "ECX-00000001",
            customerType = CustomerType.Individual,
            individualName = "Ion Pop",
            cnp = "1800101420010",
            address = "Str. Lunga 3",
            city = "Iasi",
        )
        val added = repository.submitSale(first, session, AppSettings()).getOrThrow()
        assertEquals("Vânzare salvată și client adăugat local.", added.notice)

        val updated = repository.submitSale(first.copy(individualName = " ion pop ", address = "", city = "Sibiu"), session, AppSettings())
            .getOrThrow()
        assertEquals("Vânzare salvată și client actualizat.", updated.notice)
        val remembered = repository.findKnownCustomer("person:1800101420010:ion pop")!!
        assertEquals(listOf("ion pop", "1800101420010", "Str. Lunga 3", "Sibiu"),
            listOf(remembered.displayName, remembered.taxId, remembered.address, remembered.city))
        assertEquals(3, repository.loadCustomers().size)
        assertEquals(4, repository.loadSales().size)
    }

}
