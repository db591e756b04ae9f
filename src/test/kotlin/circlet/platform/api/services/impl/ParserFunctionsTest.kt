/*
 * Checks the generated jsonify_ and parse_ pairs for platform packets, call data, arena messages
 * and token and access records. For most types, writing a value and parsing it back must give an
 * equal value; for types that hold arrays, parsing and writing again must give the same JSON. A
 * local ExtendableSerializationRegistry registers two test types, Timeout as a failure reason and
 * Note as a record, so that polymorphic fields can be resolved by className through the call
 * context. The last two tests feed hand-written JSON to parsers to fix the behaviour for missing
 * keys, nulls and unknown class names.
 */
package circlet.platform.api.services.impl

import circlet.platform.api.ARecord
import circlet.platform.api.AccessRecord
import circlet.platform.api.CallContext
import circlet.platform.api.CallData
import circlet.platform.api.DBQueryStat
import circlet.platform.api.ExternalAPICallStat
import circlet.platform.api.KDateTime
import circlet.platform.api.Packet
import circlet.platform.api.PacketMeta
import circlet.platform.api.Ref
import circlet.platform.api.ResolveStatsJson
import circlet.platform.api.ServerStats
import circlet.platform.api.oauth.TokenInfo
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.api.services.ArenaEtag
import circlet.platform.api.services.ArenaResponse
import circlet.platform.api.services.ArenasFailureReason
import circlet.platform.api.services.FailedRef
import circlet.platform.api.services.LoadArenaRequest
import circlet.platform.api.services.ResolveRefRequest
import circlet.platform.api.services.ResolveRefsResponse
import circlet.platform.api.services.ResolvedRecords
import com.fasterxml.jackson.databind.JsonNode
import kotlinx.coroutines.runBlocking
import runtime.FailureInfo
import runtime.ValidationError
import runtime.ValidationResult
import runtime.json.JsonBuilderContext
import runtime.json.JsonObject
import runtime.json.JsonValueBuilderContext
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.get
import runtime.json.intValue
import runtime.json.jackson
import runtime.json.objectNode
import runtime.json.stringValue
import runtime.json.wrap
import testing.element
import testing.json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class ParserFunctionsTest {
    /**
     * Registered below, so it can stand as the reason of a Failed response or a FailedRef and be
     * found by its className.
     */
    data class Timeout(val seconds: Int) : ArenasFailureReason
    /**
     * An ARecord type that is resolved by className when a list of refs holds full objects.
     */
    data class Note(override val id: String, val text: String) : ARecord

    /**
     * Timeout's reader and writer both use the 'seconds' key. Note's writer writes nothing, so
     * Note is only ever read in these tests.
     */
    private val registry = ExtendableSerializationRegistry().apply {
        register(Timeout::class, { json, _ -> Timeout(json["seconds"]!!.asValue().intValue()) }) { value, builder -> builder.put("seconds", value.seconds) }
        register(Note::class, { json, _ -> Note(json["id"]!!.asValue().stringValue(), json["text"]!!.asValue().stringValue()) }) { _, _ -> }
    }
    /**
     * Parsers get the registry through this context, which is how they look up Timeout and Note.
     */
    private val context = object : CallContext {
        override val registry = this@ParserFunctionsTest.registry
    }

    /**
     * Gives jsonify a fresh object node to fill, for types that write themselves as fields of an
     * object.
     */
    private fun <T> write(value: T, jsonify: T.(JsonBuilderContext, ExtendableSerializationRegistry) -> Unit): JsonNode =
        objectNode { value.jsonify(this, registry) }

    /**
     * For jsonify functions that emit one value, such as a list, instead of object fields; the
     * builder's callback captures the node, and !! fails if nothing was emitted.
     */
    private fun <T> writeValue(value: T, jsonify: T.(JsonValueBuilderContext, ExtendableSerializationRegistry) -> Unit): JsonNode {
        var node: JsonNode? = null
        value.jsonify(JsonValueBuilderContext(jackson.nodeFactory, jackson) { node = it }, registry)
        return node!!
    }

    /** What jsonify writes, parse reads back to an equal value. */
    private fun <T> roundTrip(value: T, jsonify: T.(JsonBuilderContext, ExtendableSerializationRegistry) -> Unit, parse: suspend runtime.json.JsonElement.(CallContext) -> T) =
        assertEquals(value, runBlocking { write(value, jsonify).wrap().parse(context) })

    /** For types holding arrays: what parse reads back, jsonify writes again unchanged. */
    private fun <T> rewrite(value: T, jsonify: T.(JsonBuilderContext, ExtendableSerializationRegistry) -> Unit, parse: suspend runtime.json.JsonElement.(CallContext) -> T): JsonNode {
        // The comparison is on JSON because Kotlin arrays compare by identity, so two data class
        // instances holding equal arrays would not be equal.
        val written = write(value, jsonify)
        // The written node is parsed and then written again; both writes must match.
        assertEquals(written, write(runBlocking { written.wrap().parse(context) }, jsonify))
        return written
    }

    /**
     * A bare record object reused as the payload of updates, call data and resolve responses.
     */
    private val record = element("{'id': 'r1'}").asObject() as JsonObject
    private val update = ArenaResponse.Update("A", "e1", listOf(record), true)
    /**
     * Holds arrays of query and external call stats, which is why packets and call data are
     * checked with rewrite and not roundTrip.
     */
    private val stats = ServerStats("Calc/double", element("{'n': 1}"), 10, 99L, 5, arrayOf(DBQueryStat(2, "select", "at x")),
        arrayOf(ExternalAPICallStat(1, "GET /")), clientTime = 7L)

    @Test
    fun `packets and call data read back what they wrote`() {
        // One validation error has a parameter and one does not, so both shapes go through the
        // writer and the parser.
        val failure = FailureInfo(validationError = ValidationResult(arrayOf(ValidationError("too long", "name"), ValidationError("empty"))), notFoundError = "gone")
        val packet = Packet(3, "Calc/double", element("{'n': 2}"), mid = "m", failure = failure, stats = stats, limitsTokensRemaining = 4L,
            meta = PacketMeta(arrayOf("X"), pushId = "p"), updates = arrayOf(update), epoch = 9L)
        // rewrite returns the written JSON so that single fields can be inspected below.
        val written = rewrite(packet, Packet::jsonify_Packet) { parse_Packet(it) }
        // Meta is written with only the fields that were set.
        assertEquals(json("{'extensionClasses': ['X'], 'pushId': 'p'}"), written["meta"])
        // The error without a parameter is written with no 'parameter' key at all.
        assertEquals(json("[{'message': 'too long', 'parameter': 'name'}, {'message': 'empty'}]"), written["failure"]["validationError"]["errors"])
        val failed = Packet(4, "Calc/halve", element("null"), failure = FailureInfo(requestError = "No method at Calc/halve"))
        // For this minimal packet the payload is written as an explicit null, while the unset
        // optional fields (mid, stats, meta, updates, epoch) do not appear.
        assertEquals(json("{'id': 4, 'path': 'Calc/halve', 'payload': null, 'failure': {'requestError': 'No method at Calc/halve'}}"),
            rewrite(failed, Packet::jsonify_Packet) { parse_Packet(it) })
        // The nested empty list in ResolveStatsJson checks that empty inner arrays survive the
        // rewrite.
        val callData = CallData(1L, 2, "Calc", "double", record, PacketMeta(pushId = "p"), ResolveStatsJson(1, 2, listOf(listOf("a", "b"), listOf())),
            stats, element("true"), arrayOf(update))
        rewrite(callData, CallData::jsonify_CallData) { parse_CallData(it) }
    }

    @Test
    fun `arena messages read back what they wrote`() {
        // Covers every response kind used here, including Failed with a registered reason and
        // Failed with a null reason.
        val responses = listOf(update, ArenaResponse.TooManyUpdates("A", "e2"), ArenaResponse.Failed("A", Timeout(5)), ArenaResponse.Failed("B", null))
        responses.forEach { roundTrip(it, ArenaResponse::jsonify_ArenaResponse) { parse_ArenaResponse(it) } }
        // A list is written as one value, so writeValue is used; parse_List_ArenaResponse must
        // give back the same four responses in the same order.
        assertEquals(responses, runBlocking { writeValue(responses, List<ArenaResponse>::jsonify_List_ArenaResponse).wrap().parse_List_ArenaResponse(context) })
        roundTrip(LoadArenaRequest("A", "e1", false), LoadArenaRequest::jsonify_LoadArenaRequest) { parse_LoadArenaRequest(it) }
        roundTrip(ResolveRefRequest(Ref("r1", "A"), true), ResolveRefRequest::jsonify_ResolveRefRequest) { parse_ResolveRefRequest(it) }
        // One failed ref has a registered reason and one has none.
        val failed = listOf(FailedRef("A", "r2", Timeout(1)), FailedRef("A", "r3", null))
        roundTrip(ResolveRefsResponse(listOf(record), ArenaEtag("A", "e1"), failed), ResolveRefsResponse::jsonify_ResolveRefsResponse) { parse_ResolveRefsResponse(it) }
        roundTrip(ResolvedRecords(listOf(record), listOf(ArenaEtag("A", "e1")), null), ResolvedRecords::jsonify_ResolvedRecords) { parse_ResolvedRecords(it) }
        roundTrip(TokenInfo("t", KDateTime("2024-01-01T00:00:00Z"), null, "/out"), TokenInfo::jsonify_TokenInfo) { parse_TokenInfo(it) }
        roundTrip(AccessRecord(KDateTime("2024-01-01"), "127.0.0.1", "curl"), AccessRecord::jsonify_AccessRecord) { parse_AccessRecord(it) }
    }

    @Test
    fun `parsers fail on a missing required key and give null for a missing optional one`() = runBlocking {
        // A missing required key, here the etag, raises NullPointerException and not a
        // parse-specific error; the same holds for a packet without an id.
        assertFailsWith<NullPointerException> { element("{'arenaId': 'A', 'loadFully': true}").parse_LoadArenaRequest(context) }
        assertFailsWith<NullPointerException> { element("{'path': 'p', 'payload': {}}").parse_Packet(context) }
        // An explicit null (expires) and an absent key (refreshToken) both parse to null.
        val token = element("{'accessToken': 't', 'logoutUrl': '/out', 'expires': null}").parse_TokenInfo(context)
        assertNull(token.expires)
        assertNull(token.refreshToken)
        // A Failed response with no reason key parses with a null reason.
        assertNull((element("{'className': 'Failed', 'arenaId': 'A'}").parse_ArenaResponse(context) as ArenaResponse.Failed).reason)
    }

    @Test
    fun `polymorphic values need a known className`() = runBlocking {
        // A top-level polymorphic value fails with a different message for a missing className and
        // for an unrecognized one.
        assertEquals("Class name is not found", assertFailsWith<IllegalStateException> { element("{'arenaId': 'A'}").parse_ArenaResponse(context) }.message)
        assertEquals("Class name is not recognized", assertFailsWith<IllegalStateException> { element("{'className': 'Lost', 'arenaId': 'A'}").parse_ArenaResponse(context) }.message)
        // An unknown className in a nested reason gives null instead of failing, unlike the top
        // level.
        assertNull((element("{'className': 'Failed', 'arenaId': 'A', 'reason': {'className': 'Unknown'}}").parse_ArenaResponse(context) as ArenaResponse.Failed).reason)
        // A string 'A:r1' becomes a Ref with id r1 and type A. An object with a registered
        // className becomes a Ref of that type with its record parsed, and the unregistered
        // 'Unknown' object is dropped, so three inputs give two refs.
        val refs = element("['A:r1', {'className': 'Note', 'id': 'n1', 'text': 'hi'}, {'className': 'Unknown', 'id': 'x'}]").parse_List_Ref_ARecord(context)
        assertEquals(listOf<Ref<ARecord>>(Ref("r1", "A"), Ref("n1", "Note")), refs)
        // The parsed Note is attached to its ref as the record.
        assertEquals(Note("n1", "hi"), refs[1].record)
    }
}
