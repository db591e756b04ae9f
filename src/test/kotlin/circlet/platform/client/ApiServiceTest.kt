/*
 * Checks the client call path: makeCallNotNull and makeCall send a packet to Service/method
 * carrying the given payload and meta and parse the server's reply; a null reply gives null and a
 * server failure raises. channel delivers packets pushed to a flux id until its lifetime is
 * terminated.
 */
package circlet.platform.client

import circlet.platform.api.FluxId
import circlet.platform.api.PacketMeta
import kotlinx.coroutines.runBlocking
import libraries.coroutines.extra.LifetimeSource
import runtime.json.JsonObjectWrapper
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.get
import runtime.json.intValue
import runtime.json.objectNode
import stubs.StandInServer
import testing.json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ApiServiceTest {
    private val server = StandInServer()
    private val service = server.connect()
    /**
     * Builds a payload object {'n': n}.
     */
    private fun payload(n: Int) = JsonObjectWrapper(objectNode { put("n", n) })

    @Test
    fun `a call reaches the server as Service-method with its payload and meta, and the reply is parsed`() = runBlocking {
        // Doubles the incoming n, so 21 comes back as 42.
        server.handle("Calc/double") { json("{'n': ${it["n"]!!.asValue().intValue() * 2}}") }
        val meta = PacketMeta(pushId = "p1")
        val result = service.makeCallNotNull("Calc", "double", payload(21), true, meta) { json, _ -> json.asObject()["n"]!!.asValue().intValue() }
        assertEquals(42, result)
        val sent = server.received.single()
        assertEquals("Calc/double", sent.path)
        assertEquals(json("{'n': 21}"), sent.payload.node)
        // The meta given to the call reaches the server unchanged.
        assertEquals("p1", sent.meta?.pushId)
    }

    @Test
    fun `a null reply gives null, and a failure raises with its message`() = runBlocking {
        server.handle("Calc/nothing") { null }
        assertNull(service.makeCall("Calc", "nothing", payload(1), true) { json, _ -> json })
        // No handler is registered for Calc/missing, and the failure surfaces as
        // IllegalStateException whose message contains the path.
        val e = assertFailsWith<IllegalStateException> { service.makeCall("Calc", "missing", payload(1), true) }
        assertTrue("No method at Calc/missing" in e.message!!)
    }

    @Test
    fun `pushed packets reach the channel until its lifetime ends`() = runBlocking {
        val lifetime = LifetimeSource()
        // The flux id has the form Calc::count/ followed by service.nextId(), the same
        // Service::method/number shape that RdWorkspacesTest checks.
        val fluxId = FluxId<Int>("Calc::count/${service.nextId()}")
        // The parser turns each pushed payload into an Int.
        val updates = channel(fluxId, service, lifetime) { ParseResult(it.payload.asValue().intValue(), CallContext(service)) }
        server.push(fluxId.fluxId, json("7"))
        assertEquals(7, updates.receive())
        lifetime.terminate()
        server.push(fluxId.fluxId, json("8"))
        // After terminate, the push of 8 is not delivered and the channel reports it is closed for
        // receive.
        assertTrue(updates.isClosedForReceive)
    }
}
