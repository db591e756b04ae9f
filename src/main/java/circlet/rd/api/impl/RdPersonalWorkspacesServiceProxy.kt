/*
 * Proxy that turns calls on the personal-workspaces service into JSON requests sent through the
 * shared ApiService. Each method builds a Jackson object payload and writes an optional argument
 * only when it is not null. The two channel methods first allocate a fresh flux id and open a
 * channel that parses each pushed packet. They then send an initial call tagged with that id and
 * return the channel together with the parsed initial record. The third method sends a plain call
 * with an empty payload and parses a list of project refs.
 */
package circlet.rd.api.impl

import circlet.client.api.PR_Project
import circlet.client.api.ProjectKey
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.api.Ref
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel
import circlet.rd.api.PersonalWorkspaceUpdate
import circlet.rd.api.PersonalWorkspacesForWidgets
import circlet.rd.api.PersonalWorkspacesInitialRecord
import circlet.rd.api.RdPersonalWorkspacesService
import circlet.rd.api.RdWorkspaceStateFilter

import com.fasterxml.jackson.databind.node.JsonNodeFactory

import libraries.coroutines.extra.LifetimeSource

import runtime.json.JsonBuilderContext
import runtime.json.JsonObject
import runtime.json.JsonObjectWrapper
import runtime.json.jackson

@Suppress("EqualsOrHashCode")
internal class RdPersonalWorkspacesServiceProxy(val __service : ApiService) : RdPersonalWorkspacesService  {
	init {
		// Runs at construction, so the service name and its fixed version string are registered on
		// the ApiService before any method can be called.
		__service.registerVersion("RdPersonalWorkspacesService", "4901d3ef6ff39b5bc277718b3155ee308db552c6")
	}
	override suspend fun getPersonalWorkspacesChannel(lifetime: LifetimeSource, stateFilter: RdWorkspaceStateFilter?, ideTypeId: String?, initialBatchSize: Int?) : InitializedChannel<PersonalWorkspaceUpdate, PersonalWorkspacesInitialRecord> {
		val factory = JsonNodeFactory(false)
		val _payload: JsonObject = JsonObjectWrapper(run {
			val _root = factory.objectNode()
			val _ctx = JsonBuilderContext(_root, factory, jackson)
			// A null filter leaves the key out entirely rather than writing a JSON null; a present
			// one is serialised as a nested object under stateFilter.
			stateFilter?.let { jsonify_RdWorkspaceStateFilter(it, _ctx.putContext("stateFilter"), __service.registry) }
			ideTypeId?.let { _ctx.put("ideTypeId", it) }
			initialBatchSize?.let { _ctx.put("initialBatchSize", it) }
			_root
		})
		// The nextId suffix gives every subscription its own flux id, even when the same method is
		// called twice.
		val _fluxId = FluxId<PersonalWorkspaceUpdate>("RdPersonalWorkspacesService::getPersonalWorkspacesChannel/" + __service.nextId())
		// The channel is created and bound to the lifetime before the initial call is sent, and
		// each packet is parsed with a fresh CallContext.
		val _channel = channel(_fluxId, __service, lifetime) { packet -> val ctx = CallContext(__service); ParseResult(parse_PersonalWorkspaceUpdate(packet.payload, ctx), ctx) }
		// The meta carries the flux id so the initial call is sent with the same id as the channel
		// just opened.
		val _meta = PacketMeta(fluxId = _fluxId.fluxId)
		val _initial = __service.makeCallNotNull("flux/RdPersonalWorkspacesService", "getPersonalWorkspacesChannel", _payload, false, _meta) { it, ctx -> parse_PersonalWorkspacesInitialRecord(it, ctx) } 
		return InitializedChannel(_channel, _initial)
	}
	override suspend fun getPersonalWorkspacesForWidgetsChannel(lifetime: LifetimeSource, projectKey: ProjectKey?, mrNumber: Int?, limit: Int) : InitializedChannel<PersonalWorkspacesForWidgets, PersonalWorkspacesForWidgets> {
		val factory = JsonNodeFactory(false)
		val _payload: JsonObject = JsonObjectWrapper(run {
			val _root = factory.objectNode()
			val _ctx = JsonBuilderContext(_root, factory, jackson)
			// The project key is written as a nested value under projectKey through its own
			// serialiser.
			projectKey?.let { _ctx.putContext("projectKey").value { jsonify_ProjectKey(it, this, __service.registry) } }
			mrNumber?.let { _ctx.put("mrNumber", it) }
			// The limit is not nullable, so it is written on every call.
			_ctx.put("limit", limit)
			_root
		})
		val _fluxId = FluxId<PersonalWorkspacesForWidgets>("RdPersonalWorkspacesService::getPersonalWorkspacesForWidgetsChannel/" + __service.nextId())
		val _channel = channel(_fluxId, __service, lifetime) { packet -> val ctx = CallContext(__service); ParseResult(parse_PersonalWorkspacesForWidgets(packet.payload, ctx), ctx) }
		val _meta = PacketMeta(fluxId = _fluxId.fluxId)
		// The same parser reads the initial response and every pushed update, which is why both
		// type arguments of the returned channel match.
		val _initial = __service.makeCallNotNull("flux/RdPersonalWorkspacesService", "getPersonalWorkspacesForWidgetsChannel", _payload, false, _meta) { it, ctx -> parse_PersonalWorkspacesForWidgets(it, ctx) } 
		return InitializedChannel(_channel, _initial)
	}
	override suspend fun projectsWithPersonalWorkspace() : List<Ref<PR_Project>> {
		val factory = JsonNodeFactory(false)
		val _payload: JsonObject = JsonObjectWrapper(run {
			val _root = factory.objectNode()
			_root
		})
		// Unlike the channel methods, this call sends no flux meta and passes true where they pass
		// false.
		return __service.makeCallNotNull("RdPersonalWorkspacesService", "projectsWithPersonalWorkspace", _payload, true) { it, ctx -> parse_List_Ref_PR_Project(it, ctx) } 
	}
}
