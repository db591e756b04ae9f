/*
 * Client-side proxy for AutomationProjectSettingsService that turns each call into a JSON payload
 * and sends it through the shared ApiService. Each method builds a Jackson object tree and nests
 * its project argument as a sub-object, using the jsonify_ helpers and the service registry.
 * changeEnabledStateForRepo is a one-shot call. The two getters instead open a flux: they create a
 * channel bound to a fresh FluxId and the caller's lifetime, make an initial call carrying that
 * id, and return the parsed first value together with the channel. The constructor registers the
 * service version before any method can be called.
 */
package circlet.pipelines.api.impl

import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.pipelines.api.AutomationProjectConfig
import circlet.pipelines.api.AutomationProjectSettingsService
import circlet.pipelines.api.AutomationProjectState
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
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

internal class AutomationProjectSettingsServiceProxy(
    val __service: ApiService
) : AutomationProjectSettingsService {
    init {
        // Runs once per proxy instance, so the version is known to ApiService before any of the
        // calls below.
        __service.registerVersion("AutomationProjectSettingsService",
                "f6164154d722af4fb391137923e678d7f2a45fce")
    }

    override suspend fun changeEnabledStateForRepo(
        projectKey: ProjectKey,
        repository: String,
        enabled: Boolean,
        stopAllIfDisable: Boolean
    ) {
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        val builder = JsonBuilderContext(rootNode, factory, jackson)
        // "projectKey" is written as a nested object
        val projectKeyContext = builder.putContext("projectKey")
        // A separate object node and builder context are created so jsonify_ProjectKey writes its
        // fields inside "projectKey" rather than at the root.
        val objNode = projectKeyContext.factory.objectNode()
        jsonify_ProjectKey(projectKey,
                JsonBuilderContext(objNode, projectKeyContext.factory, projectKeyContext.mapper),
                __service.registry)
        // The filled sub-object is attached to the root only here, after jsonify_ProjectKey has
        // finished writing it.
        projectKeyContext.nodeSetter(objNode)
        builder.put("repository", repository)
        builder.put("enabled", enabled)
        builder.put("stopAllIfDisable", stopAllIfDisable)
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        // Sends the flat payload of projectKey, repository and the two flags; nothing is returned
        // to the caller.
        __service.makeCall("AutomationProjectSettingsService", "changeEnabledStateForRepo", _payload, true)
    }

    override suspend fun getConfigPerProject(lifetime: LifetimeSource, projectKey: ProjectKey):
            InitializedChannel<AutomationProjectConfig, AutomationProjectConfig> {
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        val builder = JsonBuilderContext(rootNode, factory, jackson)
        val projectKeyContext = builder.putContext("projectKey")
        val objNode = projectKeyContext.factory.objectNode()
        jsonify_ProjectKey(projectKey,
                JsonBuilderContext(objNode, projectKeyContext.factory, projectKeyContext.mapper),
                __service.registry)
        projectKeyContext.nodeSetter(objNode)
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        // nextId makes each subscription's id distinct, so two calls for the same project get
        // separate channels.
        val fluxId = FluxId<AutomationProjectConfig>("AutomationProjectSettingsService::getConfigPerProject/${__service.nextId()}")
        // Every pushed packet gets its own CallContext and is parsed into an
        // AutomationProjectConfig; the channel is tied to the given lifetime.
        val channel = channel<AutomationProjectConfig>(fluxId, __service, lifetime) {
            val context = CallContext(__service)
            ParseResult(parse_AutomationProjectConfig(it.payload, context), context)
        }

        // The same fluxId travels in PacketMeta, which links the initial request to the channel
        // created above; the reply is parsed as the first value.
        val initial = __service.makeCallNotNull("flux/AutomationProjectSettingsService",
                "getConfigPerProject", _payload, false,
                PacketMeta(fluxId = fluxId.fluxId)) { json, context ->
            parse_AutomationProjectConfig(json, context)
        }

        // The caller gets the first snapshot and the channel for later updates as one object.
        return InitializedChannel(channel, initial)
    }

    override suspend fun getProjectState(lifetime: LifetimeSource, project: ProjectIdentifier):
            InitializedChannel<AutomationProjectState, AutomationProjectState> {
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        val builder = JsonBuilderContext(rootNode, factory, jackson)
        // Same flux pattern as getConfigPerProject, but the argument is a ProjectIdentifier sent
        // under "project".
        val projectContext = builder.putContext("project")
        val objNode = projectContext.factory.objectNode()
        jsonify_ProjectIdentifier(project,
                JsonBuilderContext(objNode, projectContext.factory, projectContext.mapper),
                __service.registry)
        projectContext.nodeSetter(objNode)
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        val fluxId = FluxId<AutomationProjectState>("AutomationProjectSettingsService::getProjectState/${__service.nextId()}")
        val channel = channel<AutomationProjectState>(fluxId, __service, lifetime) {
            val context = CallContext(__service)
            ParseResult(parse_AutomationProjectState(it.payload, context), context)
        }

        // The initial state is parsed with parse_AutomationProjectState, the same parser the
        // channel uses, so the first value and later updates have one shape.
        val initial = __service.makeCallNotNull("flux/AutomationProjectSettingsService",
                "getProjectState", _payload, false,
                PacketMeta(fluxId = fluxId.fluxId)) { json, context ->
            parse_AutomationProjectState(json, context)
        }

        return InitializedChannel(channel, initial)
    }
}
