package circlet.pipelines.api

import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

/** Estimates of the time an execution's steps still need. */
interface JobEstimationService {
    suspend fun estimationChannel(lifetime: LifetimeSource, executionId: String): InitializedChannel<RemainTimeChangedEvent, List<RemainTimeDTO>>
}

/** The time a step still needs, in milliseconds; null while it cannot be estimated. */
data class RemainTimeDTO(val stepExecutionId: String, val remainMillis: Long?)

/** The estimates that changed. */
data class RemainTimeChangedEvent(val estimates: List<RemainTimeDTO>)
