/*
 * Declares automation settings calls. One switches automation on or off for a single repository
 * and passes stopAllIfDisable along. Two subscribe to a project's config or state, each as an
 * InitializedChannel tied to a LifetimeSource.
 */
package circlet.pipelines.api

import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

interface AutomationProjectSettingsService {
    suspend fun changeEnabledStateForRepo(projectKey: ProjectKey, repository: String, enabled: Boolean, stopAllIfDisable: Boolean)
    suspend fun getConfigPerProject(lifetime: LifetimeSource, projectKey: ProjectKey): InitializedChannel<AutomationProjectConfig, AutomationProjectConfig>
    suspend fun getProjectState(lifetime: LifetimeSource, project: ProjectIdentifier): InitializedChannel<AutomationProjectState, AutomationProjectState>
}

/** The repositories of a project whose automation is switched off. */
data class AutomationProjectConfig(val disabledRepositories: List<String>)

/**
 * This is what getProjectState delivers for both of its channel's type arguments, so the first
 * value and the updates have the same shape.
 */
data class AutomationProjectState(val enabled: Boolean, val runningJobs: Int)
