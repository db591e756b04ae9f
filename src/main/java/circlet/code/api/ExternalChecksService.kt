package circlet.code.api

import circlet.client.api.ProjectIdentifier
import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

/** Statuses that external services (CI and the like) report for commits. */
interface ExternalChecksService {
    suspend fun addExternalCheck(project: ProjectIdentifier, repository: String, branch: String?, revision: String, changes: List<String>?, executionStatus: ExecutionStatus, url: String, externalServiceName: String, taskName: String, taskId: String, timestamp: Long?, description: String?)
    suspend fun addStatus(project: ProjectIdentifier, repository: String, branch: String?, revision: String, changes: List<String>?, executionStatus: ExecutionStatus, url: String, externalServiceName: String, taskName: String, taskId: String, timestamp: Long?, description: String?)
    suspend fun checkService(project: ProjectIdentifier)
    suspend fun checkServiceOld(project: ProjectIdentifier)
    suspend fun getCommitStatusesForCommit(project: ProjectIdentifier, repository: String, revision: String): List<ExternalCheckDTO>
    suspend fun getExternalChecksForCommit(project: ProjectIdentifier, repository: String, revision: String): List<ExternalCheckDTO>
    suspend fun getExternalChecksForCommitChannel(lifetime: LifetimeSource, project: ProjectIdentifier, repository: String, revision: String): InitializedChannel<ExternalCheckChangedEvent, List<ExternalCheckDTO>?>
}

/** The state of an external task run for a commit. */
enum class ExecutionStatus {
    SCHEDULED,
    RUNNING,
    FAILED,
    SUCCEEDED,
    TERMINATED
}

/** One external task's status for a commit. */
data class ExternalCheckDTO(
    val taskId: String,
    val taskName: String,
    val externalServiceName: String,
    val executionStatus: ExecutionStatus,
    val url: String,
    val timestamp: Long,
    val description: String?
)

/** A check of the watched commit was added or changed. */
data class ExternalCheckChangedEvent(val check: ExternalCheckDTO)
