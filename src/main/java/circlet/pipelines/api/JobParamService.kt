package circlet.pipelines.api

import kotlinx.coroutines.channels.ReceiveChannel
import libraries.coroutines.extra.LifetimeSource

/** The parameters of a job execution. */
interface JobParamService {
    suspend fun getAll(id: String): List<ExecParameterDTO>

    suspend fun getUpdateChannel(lifetime: LifetimeSource, jobExecutionId: String): ReceiveChannel<NewUpdate>
}

data class ExecParameterDTO(val key: String, val value: String)

/** Parameters set or changed since the last update. */
data class NewUpdate(val parameters: List<ExecParameterDTO>)
