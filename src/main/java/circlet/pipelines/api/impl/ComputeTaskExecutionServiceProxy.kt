/*
 * Implements the compute task execution API as remote calls over an ApiService, packing each
 * method's arguments into a JSON object whose keys match the parameter names. Single-value queries
 * go out as ordered calls, and their response is parsed straight into the DTO. Subscription
 * methods first open a channel keyed by a fresh flux id. They then send an unordered call on the
 * "flux/" prefixed service that carries that id in its packet metadata. The call's response
 * becomes the initial value, and later packets with that id arrive on the channel.
 */
package circlet.pipelines.api.impl

import circlet.pipelines.api.ComputeTaskExecutionService
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel
import libraries.coroutines.extra.LifetimeSource
import runtime.json.JsonObjectWrapper

/**
 * Keeps no state of its own beyond the injected service, so all id generation, versioning and call
 * dispatch go through __service.
 */
internal class ComputeTaskExecutionServiceProxy(val __service: ApiService) : ComputeTaskExecutionService {
    init {
        // Runs once per proxy instance, registering the version string under the same service name
        // that the ordered calls below use.
        __service.registerVersion("ComputeTaskExecutionService", "b44a403ab639615220d2c20db7abd568f01ac86a")
    }

    /**
     * Returns a container overview for one service execution inside a step of a compute task.
     * makeCallNotNull means a missing response is not returned as null.
     */
    override suspend fun computeExecutionServiceOverview(computeTaskId: String, stepExecutionId: String, serviceExecutionId: String): circlet.pipelines.api.ContainerOverviewDTO {
        // Builds a fresh Jackson object node per call; the builder writes each argument as a
        // string field and the wrapper is what the service sends as parameters.
        val __params = run { val nodeFactory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val objectNode = nodeFactory.objectNode()
            val builder = runtime.json.JsonBuilderContext(objectNode, nodeFactory, runtime.json.jackson)
            builder.put("computeTaskId", computeTaskId)
            builder.put("stepExecutionId", stepExecutionId)
            builder.put("serviceExecutionId", serviceExecutionId)
            JsonObjectWrapper(objectNode) }
        // ordered = true, and the service name has no "flux/" prefix, unlike the channel methods.
        return __service.makeCallNotNull("ComputeTaskExecutionService", "computeExecutionServiceOverview", __params, ordered = true, responseHandler = { __data, __ctx -> parse_ContainerOverviewDTO(__data, __ctx) })
    }

    /**
     * Subscribes to one step's overview. The initial value is a full overview, while later channel
     * items are parsed as finish DTOs, so the two sides of the returned pair have different types.
     */
    override suspend fun computeExecutionStepOverviewChannel(lifetime: LifetimeSource, computeTaskId: String, stepExecutionId: String): InitializedChannel<circlet.pipelines.api.ContainerFinishDTO, circlet.pipelines.api.ContainerOverviewFullDTO> {
        val __params = run { val nodeFactory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val objectNode = nodeFactory.objectNode()
            val builder = runtime.json.JsonBuilderContext(objectNode, nodeFactory, runtime.json.jackson)
            builder.put("computeTaskId", computeTaskId)
            builder.put("stepExecutionId", stepExecutionId)
            JsonObjectWrapper(objectNode) }
        // The id is unique per subscription. For example, if nextId() yields 7, the id is
        // "ComputeTaskExecutionService::computeExecutionStepOverviewChannel/7".
        val __fluxId : FluxId<circlet.pipelines.api.ContainerFinishDTO> = FluxId("ComputeTaskExecutionService::computeExecutionStepOverviewChannel/" + __service.nextId())
        // The channel is created before the call below, so it already exists under this flux id
        // when the call carrying that id is sent. Each incoming packet gets its own CallContext
        // for parsing.
        val __channel = channel(__fluxId, __service, lifetime) { packet -> val __ctx = CallContext(__service)
            val __data = parse_ContainerFinishDTO(packet.payload, __ctx)
            ParseResult(__data, __ctx)
        }
        // Attaches only the flux id string to the call, which ties the call to the channel opened
        // above.
        val __meta = PacketMeta(fluxId =  __fluxId.fluxId)
        // Unlike plain queries, this goes to "flux/ComputeTaskExecutionService" with ordered =
        // false. Its parsed response is the snapshot that is paired with the channel.
        val initialValue = __service.makeCallNotNull("flux/ComputeTaskExecutionService", "computeExecutionStepOverviewChannel", __params, ordered = false, packetMeta = __meta, responseHandler = { __data, __ctx -> parse_ContainerOverviewFullDTO(__data, __ctx) })
        // Bundles the live update channel with the snapshot. The channel's lifetime comes from the
        // caller's LifetimeSource.
        return InitializedChannel(__channel, initialValue)
    }

    /**
     * Streams the list of container steps for a task. The initial value and each update use the
     * same list parser, so every packet carries a whole list.
     */
    override suspend fun computeExecutionStepsChannel(lifetime: LifetimeSource, computeTaskId: String): InitializedChannel<List<circlet.pipelines.api.ContainerStepDTO>, List<circlet.pipelines.api.ContainerStepDTO>> {
        val __params = run { val nodeFactory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val objectNode = nodeFactory.objectNode()
            val builder = runtime.json.JsonBuilderContext(objectNode, nodeFactory, runtime.json.jackson)
            builder.put("computeTaskId", computeTaskId)
            JsonObjectWrapper(objectNode) }
        // Follows the same id scheme as the step overview channel, with this method's name in the
        // prefix.
        val __fluxId : FluxId<List<circlet.pipelines.api.ContainerStepDTO>> = FluxId("ComputeTaskExecutionService::computeExecutionStepsChannel/" + __service.nextId())
        val __channel = channel(__fluxId, __service, lifetime) { packet -> val __ctx = CallContext(__service)
            val __data = parse_List_ContainerStepDTO(packet.payload, __ctx)
            ParseResult(__data, __ctx)
        }
        val __meta = PacketMeta(fluxId =  __fluxId.fluxId)
        // The snapshot and channel packets are parsed by parse_List_ContainerStepDTO alike.
        val initialValue = __service.makeCallNotNull("flux/ComputeTaskExecutionService", "computeExecutionStepsChannel", __params, ordered = false, packetMeta = __meta, responseHandler = { __data, __ctx -> parse_List_ContainerStepDTO(__data, __ctx) })
        return InitializedChannel(__channel, initialValue)
    }

    /**
     * Same request shape as computeExecutionServiceOverview, but the response is parsed as the
     * ServiceExecutionOverviewDTOBase type.
     */
    override suspend fun executionServiceOverviewV2(computeTaskId: String, stepExecutionId: String, serviceExecutionId: String): circlet.pipelines.api.ServiceExecutionOverviewDTOBase {
        val __params = run { val nodeFactory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val objectNode = nodeFactory.objectNode()
            val builder = runtime.json.JsonBuilderContext(objectNode, nodeFactory, runtime.json.jackson)
            builder.put("computeTaskId", computeTaskId)
            builder.put("stepExecutionId", stepExecutionId)
            builder.put("serviceExecutionId", serviceExecutionId)
            JsonObjectWrapper(objectNode) }
        // Sent as an ordered, non-flux call, like the other single-value query.
        return __service.makeCallNotNull("ComputeTaskExecutionService", "executionServiceOverviewV2", __params, ordered = true, responseHandler = { __data, __ctx -> parse_ServiceExecutionOverviewDTOBase(__data, __ctx) })
    }

    /**
     * Same flow as computeExecutionStepOverviewChannel. Updates are ExecutionStepFinishStateDTO
     * and the snapshot is parsed as StepExecutionOverviewDTOBase.
     */
    override suspend fun executionStepOverviewChannelV2(lifetime: LifetimeSource, computeTaskId: String, stepExecutionId: String): InitializedChannel<circlet.pipelines.api.ExecutionStepFinishStateDTO, circlet.pipelines.api.StepExecutionOverviewDTOBase> {
        val __params = run { val nodeFactory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val objectNode = nodeFactory.objectNode()
            val builder = runtime.json.JsonBuilderContext(objectNode, nodeFactory, runtime.json.jackson)
            builder.put("computeTaskId", computeTaskId)
            builder.put("stepExecutionId", stepExecutionId)
            JsonObjectWrapper(objectNode) }
        val __fluxId : FluxId<circlet.pipelines.api.ExecutionStepFinishStateDTO> = FluxId("ComputeTaskExecutionService::executionStepOverviewChannelV2/" + __service.nextId())
        val __channel = channel(__fluxId, __service, lifetime) { packet -> val __ctx = CallContext(__service)
            val __data = parse_ExecutionStepFinishStateDTO(packet.payload, __ctx)
            ParseResult(__data, __ctx)
        }
        val __meta = PacketMeta(fluxId =  __fluxId.fluxId)
        // The snapshot parser differs from the packet parser above, matching the two type
        // parameters of the returned InitializedChannel.
        val initialValue = __service.makeCallNotNull("flux/ComputeTaskExecutionService", "executionStepOverviewChannelV2", __params, ordered = false, packetMeta = __meta, responseHandler = { __data, __ctx -> parse_StepExecutionOverviewDTOBase(__data, __ctx) })
        return InitializedChannel(__channel, initialValue)
    }

    /**
     * Same flow as computeExecutionStepsChannel, but elements are ExecutionDTOBase.Step parsed
     * with parse_List_Step.
     */
    override suspend fun executionStepsChannelV2(lifetime: LifetimeSource, computeTaskId: String): InitializedChannel<List<circlet.pipelines.api.ExecutionDTOBase.Step>, List<circlet.pipelines.api.ExecutionDTOBase.Step>> {
        val __params = run { val nodeFactory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val objectNode = nodeFactory.objectNode()
            val builder = runtime.json.JsonBuilderContext(objectNode, nodeFactory, runtime.json.jackson)
            builder.put("computeTaskId", computeTaskId)
            JsonObjectWrapper(objectNode) }
        val __fluxId : FluxId<List<circlet.pipelines.api.ExecutionDTOBase.Step>> = FluxId("ComputeTaskExecutionService::executionStepsChannelV2/" + __service.nextId())
        val __channel = channel(__fluxId, __service, lifetime) { packet -> val __ctx = CallContext(__service)
            val __data = parse_List_Step(packet.payload, __ctx)
            ParseResult(__data, __ctx)
        }
        val __meta = PacketMeta(fluxId =  __fluxId.fluxId)
        // Both the initial list and later packets go through parse_List_Step, so a consumer may
        // treat each channel item as a full list of steps.
        val initialValue = __service.makeCallNotNull("flux/ComputeTaskExecutionService", "executionStepsChannelV2", __params, ordered = false, packetMeta = __meta, responseHandler = { __data, __ctx -> parse_List_Step(__data, __ctx) })
        return InitializedChannel(__channel, initialValue)
    }
}
