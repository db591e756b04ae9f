/*
 * Declares live checks on whether compute resources are available, for a list of job executions,
 * for jobs of a project on a branch, and for the step executions of one job execution. Each method
 * returns an InitializedChannel whose first value and pushed values are lists of the matching
 * ResourcesStatusDTO subclass, each entry keyed by its own id. parse_List_JobExecution,
 * parse_List_Job and parse_List_StepExecution read those lists from JSON.
 */
package circlet.pipelines.api

import circlet.client.api.ProjectIdentifier
import circlet.pipelines.types.Branch
import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

interface ResourcesStatusService {
    suspend fun jobExecutionsResourcesStatus(lifetime: LifetimeSource, jobExecutionIds: List<String>): InitializedChannel<out List<ResourcesStatusDTO.JobExecution>, out List<ResourcesStatusDTO.JobExecution>>
    suspend fun jobsResourcesStatus(lifetime: LifetimeSource, jobIds: List<String>, project: ProjectIdentifier, branch: Branch): InitializedChannel<out List<ResourcesStatusDTO.Job>, out List<ResourcesStatusDTO.Job>>
    suspend fun stepExecutionsResourcesStatus(lifetime: LifetimeSource, jobExecutionId: String): InitializedChannel<out List<ResourcesStatusDTO.StepExecution>, out List<ResourcesStatusDTO.StepExecution>>
}

/** Whether compute resources that fit a job, a job execution or a step execution are available. */
sealed class ResourcesStatusDTO {
    abstract val available: Boolean

    data class JobExecution(val jobExecutionId: String, override val available: Boolean) : ResourcesStatusDTO()
    data class Job(val jobId: String, override val available: Boolean) : ResourcesStatusDTO()
    data class StepExecution(val stepExecutionId: String, override val available: Boolean) : ResourcesStatusDTO()
}
