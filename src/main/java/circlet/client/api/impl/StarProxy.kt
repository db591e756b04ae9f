/*
 * Sends each Star operation to a remote service as a named call and turns the JSON reply into
 * Kotlin values. Every method builds a Jackson object node as the payload, wraps it as a
 * JsonObject and hands it to the shared ApiService along with the interface name and the method
 * name. The two write calls put an id and a kind into the payload and read no result, while the
 * query calls send an empty object and parse the reply with a list parser. The subteam query also
 * opens a channel keyed by a fresh flux id, so it returns a first value plus later pushed updates.
 */
package circlet.client.api.impl

import circlet.client.api.PR_Project
import circlet.client.api.Star
import circlet.client.api.TD_Location
import circlet.client.api.TD_MemberProfile
import circlet.client.api.TD_Team
import circlet.common.star.StarredItemKind
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.api.Ref
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import libraries.coroutines.extra.LifetimeSource
import runtime.json.JsonBuilderContext
import runtime.json.JsonObject
import runtime.json.JsonObjectWrapper
import runtime.json.jackson

/**
 * Holds no state of its own beyond __service, which every call, the id counter and the type
 * registry come from, so one instance can be shared by all callers of the same service.
 */
internal class StarProxy(
    val __service: ApiService
) : Star {

    /**
     * Runs once per instance, before any call can be made, recording this interface's version
     * string under the same "Star" name that every call below uses.
     */
    init {
        __service.registerVersion("Star", "522a0d6adbd305643ded592895b8c1d790e20fdc")
    }

    /**
     * The payload has two fields, e.g. {"tid": ..., "kind": ...}; the call returns Unit, so only a
     * failure thrown by makeCall reaches the caller.
     */
    override public suspend fun addStar(tid: String, kind: StarredItemKind) {
        val _payload: JsonObject = run {
            // A new factory and node per call keep payloads from separate calls independent of
            // each other.
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
                put("tid", tid)
                // The kind is not a plain string put: the helper writes it into a child context
                // opened under "kind", looking up its encoding through the service registry.
                jsonify_StarredItemKind(kind, putContext("kind"), __service.registry)
            }
            JsonObjectWrapper(objectNode)
        }
        // The trailing true is passed by every non-flux call here, while the flux call passes
        // false.
        __service.makeCall("Star", "addStar", _payload, true)
    }

    /**
     * Same payload shape and flags as addStar; only the remote method name differs.
     */
    override public suspend fun addUnstar(tid: String, kind: StarredItemKind) {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
                put("tid", tid)
                jsonify_StarredItemKind(kind, putContext("kind"), __service.registry)
            }
            JsonObjectWrapper(objectNode)
        }
        __service.makeCall("Star", "addUnstar", _payload, true)
    }

    /**
     * Sends an empty object and parses the reply as member profile refs; makeCallNotNull means the
     * reply is expected to be present rather than mapped to null.
     */
    override public suspend fun membersOfStarredTeams(): List<Ref<TD_MemberProfile>> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            // The builder block is empty, yet the payload is still sent as "{}" and not left out.
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "membersOfStarredTeams", _payload, true) { json, context ->
            parse_List_Ref_TD_MemberProfile(json, context)
        }
    }

    /**
     * The lifetime given by the caller bounds the channel, so updates stop arriving once that
     * lifetime ends.
     */
    override public suspend fun membersOfStarredTeamsAndSubteams(lifetime: LifetimeSource): InitializedChannel<List<String>, List<String>> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        // The id is unique per call through nextId, e.g. a counter value of 7 gives
        // "Star::membersOfStarredTeamsAndSubteams/7", and the same id goes into the request
        // metadata so the service can tie pushed packets to this channel.
        val fluxId = FluxId<List<String>>("Star::membersOfStarredTeamsAndSubteams/${__service.nextId()}")
        // Arguments are evaluated in order, so the channel is set up before makeCallNotNull sends
        // the request on the "flux/Star" route, and its parsed reply becomes the initial value.
        return InitializedChannel(
            channel(fluxId, __service, lifetime) { packet ->
                val context = CallContext(__service)
                // Each pushed packet gets a fresh CallContext, which is returned with the parsed
                // list so it stays paired with that packet's data.
                ParseResult(
                    parse_List_String(packet.payload, context),
                    context
                )
            },
            __service.makeCallNotNull("flux/Star", "membersOfStarredTeamsAndSubteams", _payload,false, PacketMeta(fluxId = fluxId.fluxId)) { json, context ->
                parse_List_String(json, context)
            }
        )
    }

    /**
     * Deploy targets come back as plain strings, not typed refs.
     */
    override public suspend fun starredDeployTargets(): List<String> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredDeployTargets", _payload, true) { json, context ->
            parse_List_String(json, context)
        }
    }

    /**
     * Same empty-payload pattern; the reply is read as a list of strings.
     */
    override public suspend fun starredDocuments(): List<String> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredDocuments", _payload, true) { json, context ->
            parse_List_String(json, context)
        }
    }

    /**
     * Hosting sites are also returned as plain string ids.
     */
    override public suspend fun starredHostingSites(): List<String> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredHostingSites", _payload, true) { json, context ->
            parse_List_String(json, context)
        }
    }

    /**
     * Jobs are returned as strings, parsed by the same list parser as documents and topics.
     */
    override public suspend fun starredJobs(): List<String> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredJobs", _payload, true) { json, context ->
            parse_List_String(json, context)
        }
    }

    /**
     * Unlike the string queries, this reply is parsed into typed location refs.
     */
    override public suspend fun starredLocations(): List<Ref<TD_Location>> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredLocations", _payload, true) { json, context ->
            parse_List_Ref_TD_Location(json, context)
        }
    }

    /**
     * Shares its parser with membersOfStarredTeams; only the remote method name differs.
     */
    override public suspend fun starredMembers(): List<Ref<TD_MemberProfile>> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredMembers", _payload, true) { json, context ->
            parse_List_Ref_TD_MemberProfile(json, context)
        }
    }

    /**
     * Projects come back as refs, parsed by the project list parser.
     */
    override public suspend fun starredProjects(): List<Ref<PR_Project>> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredProjects", _payload, true) { json, context ->
            parse_List_Ref_PR_Project(json, context)
        }
    }

    /**
     * Repositories are returned as plain strings.
     */
    override public suspend fun starredRepositories(): List<String> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredRepositories", _payload, true) { json, context ->
            parse_List_String(json, context)
        }
    }

    /**
     * Teams are parsed as typed team refs.
     */
    override public suspend fun starredTeams(): List<Ref<TD_Team>> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredTeams", _payload, true) { json, context ->
            parse_List_Ref_TD_Team(json, context)
        }
    }

    /**
     * Last query on the interface; topics are returned as plain strings through the shared list
     * parser.
     */
    override public suspend fun starredTopics(): List<String> {
        val _payload: JsonObject = run {
            val factory = JsonNodeFactory(false)
            val objectNode = factory.objectNode()
            JsonBuilderContext(objectNode, factory, jackson).apply {
            }
            JsonObjectWrapper(objectNode)
        }
        return __service.makeCallNotNull("Star", "starredTopics", _payload, true) { json, context ->
            parse_List_String(json, context)
        }
    }

}
