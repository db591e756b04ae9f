/*
 * Client-side implementation of JobParamService that packs each argument into a JSON object and
 * sends it through the shared ApiService. getAll makes a request-reply call and parses the answer
 * into a list of parameters. getUpdateChannel creates a unique flux id and opens a channel tied to
 * the caller's lifetime. It then sends the subscription call tagged with that id and hands back
 * the channel.
 */
package circlet.pipelines.api.impl

import circlet.pipelines.api.ExecParameterDTO
import circlet.pipelines.api.JobParamService
import circlet.pipelines.api.NewUpdate
import circlet.platform.api.FluxId
import circlet.platform.api.Packet
import circlet.platform.api.PacketMeta
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel

import com.fasterxml.jackson.databind.node.JsonNodeFactory

import libraries.coroutines.extra.LifetimeSource

import kotlinx.coroutines.channels.ReceiveChannel

import runtime.json.JsonBuilderContext
import runtime.json.JsonObjectWrapper
import runtime.json.jackson

internal class JobParamServiceProxy(val __service: ApiService) : JobParamService {

    init {
        __service.registerVersion("JobParamService", "bb4560b28dac7102239d1f37c9d89f4b4ee82059")
    }

    override suspend fun getAll(id: String): List<ExecParameterDTO> {
        val __factory = JsonNodeFactory(false)
        val __node = __factory.objectNode()
        val __builder = JsonBuilderContext(__node, __factory, jackson)
        __builder.apply {
            put("id", id)
        }
        val __payload = JsonObjectWrapper(__node)
        // The reply is turned into the result list by the lambda, which gets the raw response and
        // the call context.
        return __service.makeCallNotNull(
            "JobParamService",
            "getAll",
            __payload,
            true
        ) { __r, __c -> parse_List_ExecParameterDTO(__r, __c) }
    }

    override suspend fun getUpdateChannel(
        lifetime: LifetimeSource,
        jobExecutionId: String
    ): ReceiveChannel<NewUpdate> {
        val __factory = JsonNodeFactory(false)
        val __node = __factory.objectNode()
        val __builder = JsonBuilderContext(__node, __factory, jackson)
        __builder.apply {
            put("jobExecutionId", jobExecutionId)
        }
        val __payload = JsonObjectWrapper(__node)
        // nextId makes each subscription's id unique, for example
        // "JobParamService::getUpdateChannel/7", so packets from parallel subscriptions reach the
        // right channel.
        val __fluxId = FluxId<NewUpdate>("JobParamService::getUpdateChannel/${__service.nextId()}")
        // The channel is opened before the call below is made, so it is already listening on this
        // flux id when the subscription is requested.
        val __channel =
            channel(__fluxId, __service, lifetime) { _it: Packet ->
                val __context = CallContext(__service)
                // Each incoming packet gets its own CallContext, which is returned with the parsed
                // update.
                ParseResult(parse_NewUpdate(_it.payload, __context), __context)
            }
        val __meta = PacketMeta(fluxId = __fluxId.fluxId)
        // The flux id in the metadata ties the server's updates to the channel above. The call's
        // own result is not kept.
        __service.makeCall("flux/JobParamService", "getUpdateChannel", __payload, false, __meta)
        return __channel
    }
}
