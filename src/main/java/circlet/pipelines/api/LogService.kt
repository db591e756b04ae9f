package circlet.pipelines.api

import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

/** Live tails of job, step, service, worker, step-action and evaluation logs. */
interface LogService {
    suspend fun getJobTail(lifetime: LifetimeSource, jobExecutionId: String, size: Int): InitializedChannel<NewLogsEvent, LogsDTO?>

    suspend fun getStepTail(lifetime: LifetimeSource, jobExecutionId: String, stepExecutionId: String, size: Int): InitializedChannel<NewLogsEvent, LogsDTO?>

    suspend fun getServiceTail(lifetime: LifetimeSource, jobExecutionId: String, stepExecutionId: String, query: ServiceContainerQuery, size: Int): InitializedChannel<NewLogsEvent, LogsDTO?>

    suspend fun getWorkerServiceLogsTail(lifetime: LifetimeSource, workerId: String, size: Int): InitializedChannel<NewLogsEvent, LogsDTO?>

    suspend fun getStepActionTail(lifetime: LifetimeSource, jobExecutionId: String, stepExecutionId: String, stepExecutionActionId: String, size: Int): InitializedChannel<NewLogsEvent, LogsDTO?>

    suspend fun getEvaluationTail(lifetime: LifetimeSource, evaluationId: String, size: Int): InitializedChannel<NewLogsEvent, LogsDTO?>
}

/** The last lines of a log; [hasMore] tells that earlier lines were left out. */
data class LogsDTO(val lines: List<String>, val hasMore: Boolean)

/** Lines appended to a log since the last event. */
data class NewLogsEvent(val lines: List<String>)

/** Picks a service container of a step, by its execution id or by its name. */
data class ServiceContainerQuery(val serviceExecutionId: String?, val serviceName: String?)
