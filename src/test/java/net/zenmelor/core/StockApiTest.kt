/*
 * Exercises StockApi against a StubServer that is started fresh for each test. The client reads
 * the mutable token field on every request, so signIn switches all later calls to the signed-in
 * account. Logout does not clear that field, which lets a test show that the server itself rejects
 * the old token. Stock is checked per location through qtyAt, and refusals by their ApiError
 * subtype and by the field that a validation error names.
 */
package net.zenmelor.core

import kotlinx.coroutines.runBlocking
import net.zenmelor.core.common.PageMeta
import net.zenmelor.core.net.ApiClient
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.stock.Item
import net.zenmelor.core.stock.MovementLine
import net.zenmelor.core.stock.MovementRequest
import net.zenmelor.core.stock.ReceiveLine
import net.zenmelor.core.stock.StockApi
import net.zenmelor.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class StockApiTest {
    private lateinit var server: StubServer
    private lateinit var api: StockApi
    /**
     * Read by the client's token supplier on each request; it stays null until signIn sets it.
     */
    private var token: String? = null

    @Before fun start() {
        server = StubServer()
        api = StockApi(ApiClient(server.baseUrl(StubServer.STOCK)) { token })
    }

    @After fun stop() = server.close()

    private suspend fun signIn(email: String = "maria@example.com") {
        token = api.login(email, "secret123", "test").token
    }

    /**
     * Expects exactly one stock row for the location; single throws if there is none or more than
     * one.
     */
    private fun Item.qtyAt(locationId: Long) = stock.single { it.locationId == locationId }.qty

    // 22
    @Test fun signsInReadsMeAndLocationsAndSignsOut() = runBlocking<Unit> {
        // The demo call works before anyone has signed in.
        assertEquals("Demo Staff", api.demo("test").staff.name)
        signIn()
        val me = api.me()
        assertEquals("Bean & Leaf Ltd", me.company.name)
        // Only the allowed modes are kept, in the order the server lists them.
        assertEquals(listOf("receive", "adjust", "transfer"), me.modes.filter { it.allowed }.map { it.key })
        assertEquals(listOf("WH1", "SHOP"), api.locations().map { it.code })
        api.logout()
        // token still holds the old value here, so Unauthorized shows that logout made the server
        // drop it.
        assertTrue(apiError { api.me() } is ApiError.Unauthorized)
    }

    // 23
    @Test fun searchesPagesAndScansItems() = runBlocking<Unit> {
        signIn()
        assertEquals(listOf("CUP-012", "LID-012"), api.items(q = "12oz").data.map { it.sku })
        // Asks for page 3 at two items per page.
        assertEquals(PageMeta(3, 3), api.items(page = 3, perPage = 2).meta)
        val scan = api.lookup("9601234000001")
        assertEquals(6, scan.scan.packQty)
        val detail = api.item(scan.data.id)
        // Item detail carries on-hand, recent sales and open purchase orders for the scanned item.
        assertEquals(45, detail.onHand)
        assertEquals(3, detail.soldLast30Days)
        assertEquals(listOf("PO-1001"), detail.onOrder.map { it.number })
        // An unknown code comes back as NotFound, not as an empty result.
        assertTrue(apiError { api.lookup("0000") } is ApiError.NotFound)
    }

    // 24
    @Test fun postsMovementsThatChangeOnHand() = runBlocking<Unit> {
        signIn()
        api.postMovements(MovementRequest("receive", 1, lines = listOf(MovementLine(2, 10, 1.45))))
        api.postMovements(MovementRequest("transfer", 1, toLocationId = 2, lines = listOf(MovementLine(2, 4))))
        val item = api.postMovements(MovementRequest("adjust", 2, reason = "Broken", lines = listOf(MovementLine(2, -1)))).data.single()
        // Item 2 starts with 40 at location 1 and 8 at location 2. Receiving 10 and transferring 4
        // to location 2 gives 46 at location 1. At location 2, 8 + 4 − 1 gives 11.
        assertEquals(listOf(46, 11), listOf(item.qtyAt(1), item.qtyAt(2)))
        // History is newest first, and one transfer writes two entries: transfer_in and
        // transfer_out.
        assertEquals(listOf("adjust", "transfer_in", "transfer_out", "receive"), api.item(2).movements.take(4).map { it.type })
    }

    @Test fun movementThatWouldGoNegativeIsRefused() = runBlocking<Unit> {
        signIn()
        val move = MovementRequest("transfer", 2, toLocationId = 1, lines = listOf(MovementLine(5, 9)))
        // lines.0.qty names the qty of the first line. Location 2 holds 8 of item 5, so moving 9
        // would leave −1.
        assertNotNull((apiError { api.postMovements(move) } as ApiError.Validation).fieldError("lines.0.qty"))
        // The refused movement left the stock unchanged.
        assertEquals(8, api.item(5).toItem().qtyAt(2))
    }

    @Test fun clerkMayNotAdjust() = runBlocking<Unit> {
        // Signs in as the second seeded account, which the server does not allow to adjust.
        signIn("tom@example.com")
        val adjust = MovementRequest("adjust", 1, reason = "Count", lines = listOf(MovementLine(1, 1)))
        assertTrue(apiError { api.postMovements(adjust) } is ApiError.Forbidden)
    }

    // 25
    @Test fun receivesLinesAgainstAPurchaseOrder() = runBlocking<Unit> {
        signIn()
        val orders = api.purchaseOrders(perPage = 2)
        // At two per page, lastPage 2 means three or four orders in all.
        assertEquals(2, orders.meta.lastPage)
        val po = orders.data.first { it.status == "ordered" }
        val line = api.purchaseOrder(po.id).lines.first()
        val before = api.item(line.item.id).onHand
        // Receiving 5 on an ordered line moves the order to partial. The next line shows the line
        // had nothing received before.
        assertEquals("partial", api.receive(po.id, listOf(ReceiveLine(line.id, 5))).data.status)
        assertEquals(5, api.purchaseOrder(po.id).lines.first().qtyReceived)
        assertEquals(before + 5, api.item(line.item.id).onHand)
    }

    @Test fun receivingMoreThanRemainsIsRefused() = runBlocking<Unit> {
        signIn()
        val line = api.purchaseOrder(2).lines.single()
        // Asks for one unit more than qtyRemaining, so the line would be over-received.
        val error = apiError { api.receive(2, listOf(ReceiveLine(line.id, line.qtyRemaining + 1))) } as ApiError.Validation
        assertNotNull(error.fieldError("lines.0.qty"))
        // After the refusal, qtyReceived has not changed.
        assertEquals(line.qtyReceived, api.purchaseOrder(2).lines.single().qtyReceived)
    }

    // 26
    @Test fun readsPickOrdersPageByPageAndOneOrder() = runBlocking<Unit> {
        signIn()
        // At two per page, page 2 reports this meta.
        assertEquals(PageMeta(2, 2), api.orders(page = 2, perPage = 2).meta)
        // single needs exactly one order in picking status.
        val order = api.order(api.orders().data.single { it.status == "picking" }.id)
        // An order's units equal the sum of its line quantities.
        assertEquals(order.units, order.lines.sumOf { it.qty })
        val line = order.lines.first()
        // onHandHere must match the item's stock at the order's own location, not its total.
        assertEquals(api.item(line.item.id).toItem().qtyAt(order.location.id), line.onHandHere)
    }
}
