/*
 * Client-side implementation of DslEvaluationService that turns each method call into a JSON
 * payload and sends it through the shared ApiService. Plain strings go in with put, while
 * ProjectKey and Branch values are written by jsonify_ helpers that use the service registry.
 * Responses are read back with parse_ helpers. The three latestStatus methods first open a channel
 * under a new flux id, then make a first call that carries that id, and return both as an
 * InitializedChannel.
 */
package circlet.pipelines.api.impl

import circlet.client.api.ProjectKey
import circlet.pipelines.api.AbstractDslEvaluationDTO
import circlet.pipelines.api.DslEvaluationConfig
import circlet.pipelines.api.DslEvaluationService
import circlet.pipelines.types.Branch
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel

import libraries.coroutines.extra.LifetimeSource

import runtime.json.JsonObject
import runtime.json.JsonObjectWrapper
import runtime.json.jsonObjectNode

internal class DslEvaluationServiceProxy(val __service: ApiService) : DslEvaluationService {
    init {
        // Runs once for each proxy instance, before any of its methods can be called.
        __service.registerVersion("DslEvaluationService", "5faf081ada72e0669d00f1c71cefac22e927bebd")
    }
    override suspend fun config(): DslEvaluationConfig {
        // config takes no arguments, so the payload is an empty JSON object.
        val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {})
        return __service.makeCallNotNull("DslEvaluationService", "config", _payload, true) { json, context -> parse_DslEvaluationConfig(json, context) }
    }
    override suspend fun latestStatusByBlob(lifetime: LifetimeSource, projectKey: ProjectKey, repoName: String, blob: String): InitializedChannel<out AbstractDslEvaluationDTO, out AbstractDslEvaluationDTO> {
        val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
               "projectKey".putValue { value { jsonify_ProjectKey(projectKey, this, __service.registry) } }
               put("repoName", repoName)
               put("blob", blob)
        })
        // The id combines the method name with the service's next id, for example
        // "DslEvaluationService::latestStatusByBlob/7" when nextId returns 7.
        val fluxId = FluxId<AbstractDslEvaluationDTO>("DslEvaluationService::latestStatusByBlob/${__service.nextId()}")
        // Each packet this channel receives is parsed with its own new CallContext and returned
        // together with it in a ParseResult, for as long as the lifetime lasts.
        val channel = channel(fluxId, __service, lifetime) {
            val context = CallContext(__service)
            ParseResult(parse_AbstractDslEvaluationDTO(it.payload, context), context)
        }
        // This first call goes to the "flux/" service name and carries the same flux id in
        // PacketMeta, which links its result to the channel's later packets.
        val initial = __service.makeCallNotNull("flux/DslEvaluationService", "latestStatusByBlob", _payload, false, PacketMeta(fluxId = fluxId.fluxId)) { json, context -> parse_AbstractDslEvaluationDTO(json, context) }
        return InitializedChannel(channel, initial)
    }
    override suspend fun latestStatusByBranch(lifetime: LifetimeSource, projectKey: ProjectKey, repoName: String, branch: Branch): InitializedChannel<out AbstractDslEvaluationDTO, out AbstractDslEvaluationDTO> {
        val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
               "projectKey".putValue { value { jsonify_ProjectKey(projectKey, this, __service.registry) } }
               put("repoName", repoName)
               "branch".putValue { value { jsonify_Branch(branch, this, __service.registry) } }
        })
        // The id follows the same scheme as the blob variant, with this method's name.
        val fluxId = FluxId<AbstractDslEvaluationDTO>("DslEvaluationService::latestStatusByBranch/${__service.nextId()}")
        val channel = channel(fluxId, __service, lifetime) {
            val context = CallContext(__service)
            ParseResult(parse_AbstractDslEvaluationDTO(it.payload, context), context)
        }
        val initial = __service.makeCallNotNull("flux/DslEvaluationService", "latestStatusByBranch", _payload, false, PacketMeta(fluxId = fluxId.fluxId)) { json, context -> parse_AbstractDslEvaluationDTO(json, context) }
        return InitializedChannel(channel, initial)
    }
    override suspend fun latestStatusByCommit(lifetime: LifetimeSource, projectKey: ProjectKey, repoName: String, commit: String): InitializedChannel<out AbstractDslEvaluationDTO, out AbstractDslEvaluationDTO> {
        val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
               "projectKey".putValue { value { jsonify_ProjectKey(projectKey, this, __service.registry) } }
               put("repoName", repoName)
               put("commit", commit)
        })
        // The id uses this method's name. Apart from the commit field, the steps match the blob
        // variant.
        val fluxId = FluxId<AbstractDslEvaluationDTO>("DslEvaluationService::latestStatusByCommit/${__service.nextId()}")
        val channel = channel(fluxId, __service, lifetime) {
            val context = CallContext(__service)
            ParseResult(parse_AbstractDslEvaluationDTO(it.payload, context), context)
        }
        val initial = __service.makeCallNotNull("flux/DslEvaluationService", "latestStatusByCommit", _payload, false, PacketMeta(fluxId = fluxId.fluxId)) { json, context -> parse_AbstractDslEvaluationDTO(json, context) }
        return InitializedChannel(channel, initial)
    }
    override suspend fun rerunScriptEvaluation(finishedScriptEvaluationId: String) {
        val _payload: JsonObject = JsonObjectWrapper(jsonObjectNode {
               put("finishedScriptEvaluationId", finishedScriptEvaluationId)
        })
        // makeCall is given no parser, so any response body is ignored and the method returns
        // Unit.
        __service.makeCall("DslEvaluationService", "rerunScriptEvaluation", _payload, true)
    }
}
