/*
 * Declares how a client reads the DSL evaluation config and follows the latest evaluation of a
 * repository's script, found by blob, branch or commit, and how it asks for a finished evaluation
 * to run again. Each latestStatus method returns an InitializedChannel of
 * AbstractDslEvaluationDTO. parse_AbstractDslEvaluationDTO picks the Running or Finished subtype
 * from the "className" field.
 */
package circlet.pipelines.api

import circlet.client.api.ProjectKey
import circlet.pipelines.types.Branch
import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

interface DslEvaluationService {
    suspend fun config(): DslEvaluationConfig
    suspend fun latestStatusByBlob(lifetime: LifetimeSource, projectKey: ProjectKey, repoName: String, blob: String): InitializedChannel<out AbstractDslEvaluationDTO, out AbstractDslEvaluationDTO>
    suspend fun latestStatusByBranch(lifetime: LifetimeSource, projectKey: ProjectKey, repoName: String, branch: Branch): InitializedChannel<out AbstractDslEvaluationDTO, out AbstractDslEvaluationDTO>
    suspend fun latestStatusByCommit(lifetime: LifetimeSource, projectKey: ProjectKey, repoName: String, commit: String): InitializedChannel<out AbstractDslEvaluationDTO, out AbstractDslEvaluationDTO>
    suspend fun rerunScriptEvaluation(finishedScriptEvaluationId: String)
}

/** The file the DSL script is read from. */
data class DslEvaluationConfig(val scriptFileName: String)

/** An evaluation of a DSL script: still running, or finished with an error or without one. */
sealed class AbstractDslEvaluationDTO {
    abstract val id: String

    data class Running(override val id: String) : AbstractDslEvaluationDTO()
    data class Finished(override val id: String, val error: String?) : AbstractDslEvaluationDTO()
}
