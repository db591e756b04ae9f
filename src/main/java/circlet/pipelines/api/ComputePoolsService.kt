/*
 * Declares the compute pool API and the value types it carries. Pools are addressed by
 * ComputePoolIdentifier, and custom pools are created and updated from a ComputePoolFormDTO.
 * createCustomPool returns the new pool's identifier for later calls. find and findAll return
 * InitializedChannel values tied to a LifetimeSource: find's channel is typed with
 * ComputePoolChangedEvent and ComputePoolDTO, while findAll uses lists of ComputePoolDTO for both.
 * A project's overrides are read with resolveEditableProjectConfiguration and written back as a
 * list of ComputePoolProjectConfigurationItemDTO.
 */
package circlet.pipelines.api

import circlet.client.api.ProjectIdentifier
import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

interface ComputePoolsService {
    suspend fun attachWorkersToPool(computePoolId: ComputePoolIdentifier, workerIds: Collection<String>)
    suspend fun createCustomPool(form: ComputePoolFormDTO): ComputePoolIdentifier
    suspend fun find(lifetime: LifetimeSource, computePoolId: ComputePoolIdentifier): InitializedChannel<ComputePoolChangedEvent, ComputePoolDTO>
    suspend fun findAll(lifetime: LifetimeSource): InitializedChannel<List<ComputePoolDTO>, List<ComputePoolDTO>>
    suspend fun findEditable(): List<ComputePoolDTO>
    suspend fun resolveEditableProjectConfiguration(projectId: ProjectIdentifier): ComputePoolProjectConfigurationDTO
    suspend fun updateCustomPool(computePoolId: ComputePoolIdentifier, form: ComputePoolFormDTO)
    suspend fun updatePriorityForAllEditablePools(defaultPriority: Int)
    suspend fun updateProjectConfiguration(projectId: ProjectIdentifier, configurationOverride: List<ComputePoolProjectConfigurationItemDTO>)
    suspend fun updateState(computePoolId: ComputePoolIdentifier, state: ComputePoolStateDTO)
}

data class ComputePoolIdentifier(val id: String)

/** What a custom pool is created or updated with. */
data class ComputePoolFormDTO(val name: String, val priority: Int)

data class ComputePoolStateDTO(val enabled: Boolean)

data class ComputePoolDTO(val id: String, val name: String, val priority: Int)

/** A pool as it is after a change. */
data class ComputePoolChangedEvent(val pool: ComputePoolDTO)

/** A project's own priority for one pool. */
data class ComputePoolProjectConfigurationItemDTO(val computePoolId: ComputePoolIdentifier, val priority: Int)

/**
 * This is what resolveEditableProjectConfiguration returns; its list has the item type that
 * updateProjectConfiguration takes back.
 */
data class ComputePoolProjectConfigurationDTO(val configurationOverride: List<ComputePoolProjectConfigurationItemDTO>)
