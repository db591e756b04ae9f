package circlet.pipelines.api

import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

/** Live tails of a compute task's logs: the whole task, one step, or one service container of a step. */
interface ComputeTaskLogService {
    suspend fun getComputeExecutionTail(lifetime: LifetimeSource, computeTaskId: String, size: Int): InitializedChannel<NewLogsEvent, LogsDTO>

    suspend fun getComputeServiceTail(lifetime: LifetimeSource, computeTaskId: String, stepExecutionId: String, query: ServiceContainerQuery, size: Int): InitializedChannel<NewLogsEvent, LogsDTO>

    suspend fun getComputeStepTail(lifetime: LifetimeSource, computeTaskId: String, stepExecutionId: String, size: Int): InitializedChannel<NewLogsEvent, LogsDTO>
}
