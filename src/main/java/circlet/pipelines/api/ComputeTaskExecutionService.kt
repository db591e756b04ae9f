/*
 * Declares the calls a client uses to read a compute task's execution: a one-shot overview of a
 * step's service container, and live channels for one step's overview and for the task's list of
 * steps. The first three methods use the container DTOs, and the V2 methods use the sealed bases
 * below. Each channel method takes a LifetimeSource and returns an InitializedChannel that pairs a
 * first value with pushed values of the channel's element type. For example, a step overview
 * channel starts from a ContainerOverviewFullDTO and carries ContainerFinishDTO records. The
 * functions in ParserFunctions read these DTOs from JSON.
 */
package circlet.pipelines.api

import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

/** Overviews of a compute task's steps and of their service containers. */
interface ComputeTaskExecutionService {
    suspend fun computeExecutionServiceOverview(computeTaskId: String, stepExecutionId: String, serviceExecutionId: String): ContainerOverviewDTO

    suspend fun computeExecutionStepOverviewChannel(lifetime: LifetimeSource, computeTaskId: String, stepExecutionId: String): InitializedChannel<ContainerFinishDTO, ContainerOverviewFullDTO>

    suspend fun computeExecutionStepsChannel(lifetime: LifetimeSource, computeTaskId: String): InitializedChannel<List<ContainerStepDTO>, List<ContainerStepDTO>>

    suspend fun executionServiceOverviewV2(computeTaskId: String, stepExecutionId: String, serviceExecutionId: String): ServiceExecutionOverviewDTOBase

    /**
     * The first value is the step's overview, whose finish is null until the step has finished.
     * The channel carries finish states.
     */
    suspend fun executionStepOverviewChannelV2(lifetime: LifetimeSource, computeTaskId: String, stepExecutionId: String): InitializedChannel<ExecutionStepFinishStateDTO, StepExecutionOverviewDTOBase>

    suspend fun executionStepsChannelV2(lifetime: LifetimeSource, computeTaskId: String): InitializedChannel<List<ExecutionDTOBase.Step>, List<ExecutionDTOBase.Step>>
}

data class ContainerOverviewDTO(val id: String, val name: String, val image: String)

/** A step's container with its service containers, and how it finished once it has. */
data class ContainerOverviewFullDTO(val overview: ContainerOverviewDTO, val services: List<ContainerOverviewDTO>, val finish: ContainerFinishDTO?)

/** How a container finished; [finishedAt] in epoch milliseconds. */
data class ContainerFinishDTO(val exitCode: Int, val finishedAt: Long)

data class ContainerStepDTO(val id: String, val name: String)

/**
 * The only subclass is Container, so parse_ServiceExecutionOverviewDTOBase accepts only the
 * className "Container".
 */
sealed class ServiceExecutionOverviewDTOBase {
    data class Container(val id: String, val name: String, val image: String) : ServiceExecutionOverviewDTOBase()
}

sealed class StepExecutionOverviewDTOBase {
    data class Container(val id: String, val name: String, val image: String, val finish: ExecutionStepFinishStateDTO?) : StepExecutionOverviewDTOBase()
}

/** How a step finished; [exitCode] is null when it never ran. */
data class ExecutionStepFinishStateDTO(val succeeded: Boolean, val exitCode: Int?)

sealed class ExecutionDTOBase {
    data class Step(val id: String, val name: String, val finish: ExecutionStepFinishStateDTO?) : ExecutionDTOBase()
}
