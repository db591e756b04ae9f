/*
 * Declares the calls for personal workspaces: two channels opened under a LifetimeSource, each
 * typed by an update kind and an initial record kind, and a plain call that returns project refs.
 */
package circlet.rd.api

import circlet.client.api.PR_Project
import circlet.client.api.ProjectKey
import circlet.platform.api.InitializedChannel
import circlet.platform.api.Ref
import libraries.coroutines.extra.LifetimeSource

interface RdPersonalWorkspacesService {
    suspend fun getPersonalWorkspacesChannel(
        lifetime: LifetimeSource, stateFilter: RdWorkspaceStateFilter?, ideTypeId: String?, initialBatchSize: Int?
    ): InitializedChannel<PersonalWorkspaceUpdate, PersonalWorkspacesInitialRecord>
    /**
     * Updates and the initial record share one type here, holding at most limit workspaces plus
     * the overall totalCount.
     */
    suspend fun getPersonalWorkspacesForWidgetsChannel(
        lifetime: LifetimeSource, projectKey: ProjectKey?, mrNumber: Int?, limit: Int
    ): InitializedChannel<PersonalWorkspacesForWidgets, PersonalWorkspacesForWidgets>
    suspend fun projectsWithPersonalWorkspace(): List<Ref<PR_Project>>
}
