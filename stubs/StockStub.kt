// Stand-in for the stock (inventory) API server (see StubServer), in memory: on-hand quantities
// are always summed from the ledger that movements and receipts write.
package net.zenmelor.stubs

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.UUID
import kotlin.math.roundToLong
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.zenmelor.core.common.IdName
import net.zenmelor.core.common.OkResponse
import net.zenmelor.core.stock.Company
import net.zenmelor.core.stock.Item
import net.zenmelor.core.stock.ItemCode
import net.zenmelor.core.stock.ItemDetail
import net.zenmelor.core.stock.LineItem
import net.zenmelor.core.stock.LocationStock
import net.zenmelor.core.stock.LookupResponse
import net.zenmelor.core.stock.Movement
import net.zenmelor.core.stock.MovementMode
import net.zenmelor.core.stock.MovementRequest
import net.zenmelor.core.stock.MovementsResponse
import net.zenmelor.core.stock.OnOrderLine
import net.zenmelor.core.stock.OnPickOrderLine
import net.zenmelor.core.stock.PickOrder
import net.zenmelor.core.stock.PickOrderDetail
import net.zenmelor.core.stock.PickOrderLine
import net.zenmelor.core.stock.PurchaseOrder
import net.zenmelor.core.stock.PurchaseOrderDetail
import net.zenmelor.core.stock.PurchaseOrderLine
import net.zenmelor.core.stock.ReceiveLine
import net.zenmelor.core.stock.ReceiveResponse
import net.zenmelor.core.stock.ScanInfo
import net.zenmelor.core.stock.Staff
import net.zenmelor.core.stock.StockAuthResponse
import net.zenmelor.core.stock.StockLocation
import net.zenmelor.core.stock.StockMe

class StockStub : StubApi {
    private class Account(val staff: Staff, val password: String, val demo: Boolean = false)

    private class Product(
        val id: Long, val sku: String, val name: String, val unit: String, val category: String,
        val caseQty: Int, val cost: Long, val price: Long, val reorderPoint: Int?,
    ) {
        /** The unit's barcode and the case's code, which counts [caseQty] units. */
        val barcode = "560123400000$id"
        val codes = listOf(ItemCode(barcode, 1, null), ItemCode("960123400000$id", caseQty, "Case of $caseQty"))
    }

    /** One ledger row; on hand at a location is the sum of its rows' qty. */
    private class Row(val itemId: Long, val m: Movement)

    private class PoLine(val id: Long, val itemId: Long, val ordered: Int, var received: Int, val unitCost: Long)

    private class Po(val id: Long, val number: String, val supplier: IdName, val locationId: Long, val expected: LocalDate, val lines: List<PoLine>) {
        val receipts = mutableListOf<JsonObject>()
    }

    private class PickLine(val id: Long, val itemId: Long, val qty: Int, val picked: Int)

    private class Pick(val id: Long, val number: String, val customer: String?, val locationId: Long, val lines: List<PickLine>)

    private val zone = ZoneId.of("Europe/Lisbon")
    private val now get() = OffsetDateTime.now(zone).withNano(0).toString()
    private val opened = now
    private val allowNegative = false
    private val typeLabels = mapOf(
        "receive" to "Received", "adjust" to "Adjustment", "transfer_out" to "Transfer out", "transfer_in" to "Transfer in", "sale" to "Sale",
    )
    private val company = Company("Bean & Leaf Ltd", "€", zone.id, "#6D4C41", null)
    private val accounts = listOf(
        Account(Staff(1, "Maria Lopes", "maria@example.com", "manager", "Manager", true), "secret123"),
        Account(Staff(2, "Tom Reed", "tom@example.com", "clerk", "Stock clerk", false), "secret123"),
        Account(Staff(3, "Demo Staff", "demo@example.com", "manager", "Manager", true), "", demo = true),
    )
    private val locations = listOf(
        StockLocation(1, "Main warehouse", "WH1", "Rua Industrial 4, Porto"),
        StockLocation(2, "Shop floor", "SHOP", null),
    )
    private val supplier = IdName(1, "Roast Co.")
    private val products = listOf(
        Product(1, "COF-001", "Espresso beans 1kg", "bag", "Coffee", 6, 1200, 2200, 10),
        Product(2, "MLK-002", "Oat milk 1L", "carton", "Dairy-free", 12, 150, 290, 24),
        Product(3, "CUP-012", "Paper cups 12oz", "sleeve", "Packaging", 20, 300, 0, null),
        Product(4, "LID-012", "Cup lids 12oz", "sleeve", "Packaging", 20, 200, 0, null),
        Product(5, "SYR-VAN", "Vanilla syrup 750ml", "bottle", "Syrups", 6, 450, 900, 4),
    )
    private val ledger = mutableListOf<Row>()
    private val pos = mutableListOf<Po>()
    private val picks = mutableListOf<Pick>()
    private val tokens = mutableMapOf<String, Account>()
    private var nextId = 1L

    init {
        products.forEach { p ->
            post(p.id, 1, "receive", 40, p.cost, "Opening stock")
            post(p.id, 2, "receive", 8, p.cost, "Opening stock")
        }
        post(1, 2, "sale", -3, null, "Till")
        val today = LocalDate.now(zone)
        pos += Po(1, "PO-1001", supplier, 1, today.plusDays(3), listOf(PoLine(11, 1, 24, 0, 1150), PoLine(12, 5, 12, 0, 430)))
        pos += Po(2, "PO-1002", supplier, 1, today.plusDays(7), listOf(PoLine(21, 2, 48, 12, 145)))
        pos += Po(3, "PO-1003", IdName(2, "Pack Supplies"), 2, today.minusDays(2), listOf(PoLine(31, 3, 10, 10, 290), PoLine(32, 4, 10, 10, 190)))
        picks += Pick(1, "SO-2001", "Café Aurora", 1, listOf(PickLine(41, 1, 6, 2), PickLine(42, 3, 10, 0)))
        picks += Pick(2, "SO-2002", "Kiosk 7", 1, listOf(PickLine(43, 2, 12, 0)))
        picks += Pick(3, "SO-2003", null, 2, listOf(PickLine(44, 5, 2, 2)))
    }

    override fun handle(req: StubRequest): JsonElement = when {
        req.matches("POST", "login") -> {
            val a = accounts.find { !it.demo && it.staff.email == req.str("email")?.trim()?.lowercase() && it.password == req.str("password") }
                ?: throw invalid("email", "These credentials don't match our records.")
            signIn(a)
        }
        req.matches("POST", "demo") -> signIn(accounts.first { it.demo })
        else -> signedIn(req, tokens[req.token] ?: throw StubError(401, "Unauthenticated."))
    }

    private fun signedIn(req: StubRequest, a: Account): JsonElement = when {
        req.matches("POST", "logout") -> {
            tokens.remove(req.token)
            encode(OkResponse.serializer(), OkResponse(true))
        }
        req.matches("GET", "me") -> data(StockMe.serializer(), StockMe(a.staff, company, modes(a), allowNegative, a.demo))
        req.matches("GET", "locations") -> list(StockLocation.serializer(), locations)
        req.matches("GET", "lookup") -> lookup(req.query["code"]?.trim().orEmpty())
        req.matches("GET", "items") -> {
            val q = req.query["q"]?.trim()?.lowercase()
            val found = products.filter { p ->
                q == null || q in p.name.lowercase() || q in p.sku.lowercase() || p.codes.any { it.code == q }
            }
            page(Item.serializer(), found.map(::itemOf), req.int("page", 1), req.int("per_page", 20))
        }
        req.matches("GET", "items", "*") -> data(ItemDetail.serializer(), detail(product(req.path[1].toLongOrNull())))
        req.matches("POST", "movements") -> movements(a, body(MovementRequest.serializer(), req.body))
        req.matches("GET", "purchase-orders") -> page(PurchaseOrder.serializer(), pos.map(::poOf), req.int("page", 1), req.int("per_page", 20))
        req.matches("GET", "purchase-orders", "*") -> data(PurchaseOrderDetail.serializer(), poDetail(po(req)))
        req.matches("POST", "purchase-orders", "*", "receive") ->
            receive(a, po(req), body(ListSerializer(ReceiveLine.serializer()), req.body["lines"] ?: JsonArray(emptyList())))
        req.matches("GET", "orders") -> page(PickOrder.serializer(), picks.map { pickOf(it).first }, req.int("page", 1), req.int("per_page", 20))
        req.matches("GET", "orders", "*") -> {
            val p = picks.find { it.id == req.path[1].toLongOrNull() } ?: throw StubError(404, "No such order.")
            val (o, lines) = pickOf(p)
            data(PickOrderDetail.serializer(), with(o) {
                PickOrderDetail(id, number, status, statusLabel, customer, reference, location, linesCount, units, unitsPicked, createdAt, null, lines)
            })
        }
        else -> throw StubError(404, "No such endpoint.")
    }

    private fun signIn(a: Account): JsonElement {
        val token = "sk_" + UUID.randomUUID()
        tokens[token] = a
        return encode(StockAuthResponse.serializer(), StockAuthResponse(token, a.staff))
    }

    /** Adjusting counts is for managers only. */
    private fun modes(a: Account) = listOf(
        MovementMode("receive", "Receive", "Stock in without an order.", true),
        MovementMode("adjust", "Adjust", "Correct a count; give a reason.", a.staff.isManager),
        MovementMode("transfer", "Transfer", "Move stock between locations.", true),
    )

    private fun onHand(itemId: Long, locationId: Long) = ledger.filter { it.itemId == itemId && it.m.location.id == locationId }.sumOf { it.m.qty }

    private fun post(itemId: Long, locationId: Long, type: String, qty: Int, cost: Long?, ref: String?, reason: String? = null, staff: String? = null) {
        val loc = IdName(locationId, location(locationId).name)
        val balance = onHand(itemId, locationId) + qty
        ledger += Row(itemId, Movement(nextId++, type, typeLabels.getValue(type), qty, balance, loc, cost, ref, reason, staff, now))
    }

    private fun product(id: Long?) = products.find { it.id == id } ?: throw StubError(404, "No such item.")

    private fun itemOf(p: Product): Item {
        val stock = locations.map { LocationStock(it.id, it.name, onHand(p.id, it.id), bin(it, p)) }
        val total = stock.sumOf { it.qty }
        return Item(
            p.id, p.sku, p.name, p.unit, true, p.category, null, p.barcode, p.codes, money(p.cost), money(p.price),
            total, p.reorderPoint, p.reorderPoint != null && total <= p.reorderPoint, stock,
        )
    }

    private fun lineItem(p: Product) = LineItem(p.id, p.sku, p.name, p.unit, p.barcode, p.codes)

    private fun detail(p: Product): ItemDetail {
        val i = itemOf(p)
        val since = OffsetDateTime.now(zone).minusDays(30).toString()
        val onOrder = pos.flatMap { po ->
            po.lines.filter { it.itemId == p.id && it.received < it.ordered }
                .map { OnOrderLine(po.id, po.number, poStatus(po).first, it.ordered, it.received, po.expected.toString()) }
        }
        val onPick = picks.flatMap { o ->
            o.lines.filter { it.itemId == p.id && it.picked < it.qty }.map { OnPickOrderLine(o.id, o.number, o.customer, it.qty, it.picked) }
        }
        val moves = ledger.filter { it.itemId == p.id }.map { it.m }
        val sold = moves.filter { it.type == "sale" && it.at >= since }.sumOf { -it.qty }
        return ItemDetail(
            i.id, i.sku, i.name, i.unit, i.active, i.category, i.photo, i.barcode, i.codes, i.cost, i.price, i.onHand,
            i.reorderPoint, i.low, i.stock, null, supplier, "RC-${p.sku}", p.reorderPoint?.times(2), sold, onOrder, onPick, moves.reversed().take(20),
        )
    }

    private fun lookup(code: String): JsonElement {
        for (p in products) {
            val c = p.codes.find { it.code == code } ?: continue
            return encode(LookupResponse.serializer(), LookupResponse(itemOf(p), ScanInfo(code, c.packQty, c.label)))
        }
        throw StubError(404, "No item has the code $code.")
    }

    private fun location(id: Long?) = locations.find { it.id == id } ?: throw invalid("location_id", "Choose a location.")

    /** Checks every line before posting any, so a refused request changes nothing. */
    private fun movements(a: Account, r: MovementRequest): JsonElement {
        val mode = modes(a).find { it.key == r.mode } ?: throw invalid("mode", "Unknown movement mode.")
        if (!mode.allowed) throw StubError(403, "Only managers may ${mode.key} stock.")
        val transfer = mode.key == "transfer"
        val from = location(r.locationId)
        val to = r.toLocationId?.let(::location)
        if (transfer && (to == null || to == from)) throw invalid("to_location_id", "Choose another location.")
        if (r.lines.isEmpty()) throw invalid("lines", "Add at least one line.")
        if (mode.key == "adjust" && r.reason.isNullOrBlank()) throw invalid("reason", "Give a reason.")
        val change = mutableMapOf<Long, Int>()
        r.lines.forEachIndexed { i, l ->
            val p = products.find { it.id == l.itemId } ?: throw invalid("lines.$i.item_id", "Unknown item.")
            if (l.qty == 0 || (l.qty < 0 && mode.key != "adjust")) throw invalid("lines.$i.qty", "Enter a quantity above zero.")
            change[p.id] = change.getOrDefault(p.id, 0) + if (transfer) -l.qty else l.qty
            val have = onHand(p.id, from.id)
            if (!allowNegative && have + change.getValue(p.id) < 0) throw invalid("lines.$i.qty", "Only $have ${p.unit} at ${from.name}.")
        }
        for (l in r.lines) {
            val cost = l.cost?.let { (it * 100).roundToLong() }
            post(l.itemId, from.id, if (transfer) "transfer_out" else mode.key, if (transfer) -l.qty else l.qty, cost, r.reference, r.reason, a.staff.name)
            if (transfer) post(l.itemId, to!!.id, "transfer_in", l.qty, cost, r.reference, r.reason, a.staff.name)
        }
        val items = change.keys.map { itemOf(product(it)) }
        return encode(MovementsResponse.serializer(), MovementsResponse("${r.lines.size} line(s) posted.", items))
    }

    private fun po(req: StubRequest) = pos.find { it.id == req.path[1].toLongOrNull() } ?: throw StubError(404, "No such purchase order.")

    private fun poStatus(po: Po): Pair<String, String> {
        val received = po.lines.sumOf { it.received }
        return when {
            received == 0 -> "ordered" to "Ordered"
            received < po.lines.sumOf { it.ordered } -> "partial" to "Partly received"
            else -> "received" to "Received"
        }
    }

    private fun poOf(po: Po): PurchaseOrder {
        val (status, label) = poStatus(po)
        return PurchaseOrder(
            po.id, po.number, status, label, po.supplier, IdName(po.locationId, location(po.locationId).name),
            po.expected.toString(), po.expected.minusDays(10).toString(), po.lines.size, po.lines.sumOf { it.ordered },
            po.lines.sumOf { it.received }, money(po.lines.sumOf { it.ordered * it.unitCost }),
        )
    }

    private fun poDetail(po: Po): PurchaseOrderDetail = with(poOf(po)) {
        val lines = po.lines.map { PurchaseOrderLine(it.id, lineItem(product(it.itemId)), it.ordered, it.received, it.ordered - it.received, it.unitCost) }
        PurchaseOrderDetail(
            id, number, status, statusLabel, supplier, location, expectedOn, orderedAt, linesCount, unitsOrdered, unitsReceived,
            total, null, lines, po.receipts.toList(),
        )
    }

    /** Receives every line in full or refuses the lot. */
    private fun receive(a: Account, po: Po, lines: List<ReceiveLine>): JsonElement {
        if (lines.isEmpty()) throw invalid("lines", "Enter a quantity to receive.")
        val want = mutableMapOf<Long, Int>()
        lines.forEachIndexed { i, l ->
            val pl = po.lines.find { it.id == l.lineId } ?: throw invalid("lines.$i.line_id", "That line isn't on ${po.number}.")
            if (l.qty <= 0) throw invalid("lines.$i.qty", "Enter a quantity above zero.")
            want[pl.id] = want.getOrDefault(pl.id, 0) + l.qty
            val left = pl.ordered - pl.received
            if (want.getValue(pl.id) > left) throw invalid("lines.$i.qty", "Only $left left to receive.")
        }
        lines.forEach { l ->
            val pl = po.lines.first { it.id == l.lineId }
            pl.received += l.qty
            post(pl.itemId, po.locationId, "receive", l.qty, pl.unitCost, po.number, staff = a.staff.name)
        }
        val units = lines.sumOf { it.qty }
        po.receipts += buildJsonObject { put("id", po.receipts.size + 1); put("at", now); put("staff", a.staff.name); put("units", units) }
        return encode(ReceiveResponse.serializer(), ReceiveResponse("Received $units units on ${po.number}.", poOf(po)))
    }

    /** The order's row and its lines, each with what is on hand at the order's location. */
    private fun pickOf(o: Pick): Pair<PickOrder, List<PickOrderLine>> {
        val units = o.lines.sumOf { it.qty }
        val picked = o.lines.sumOf { it.picked }
        val (status, label) = when (picked) { 0 -> "open" to "Open"; units -> "picked" to "Picked"; else -> "picking" to "Picking" }
        val loc = location(o.locationId)
        val lines = o.lines.map { PickOrderLine(it.id, lineItem(product(it.itemId)), it.qty, it.picked, bin(loc, product(it.itemId)), onHand(it.itemId, loc.id)) }
        return PickOrder(o.id, o.number, status, label, o.customer, null, IdName(loc.id, loc.name), o.lines.size, units, picked, opened) to lines
    }

    private fun bin(l: StockLocation, p: Product) = "${l.code}-${p.sku.take(3)}"
}
