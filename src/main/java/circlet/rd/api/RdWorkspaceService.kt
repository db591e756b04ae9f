/*
 * Declares the workspace calls a client can make, in four shapes. Lookups return a nullable Ref.
 * Paged listings take a BatchInfo and return a Batch whose next names the following page. Channels
 * are opened under a LifetimeSource and pair an initial record with later updates. Commands return
 * nothing. Listings narrow by state (either a collection of RdWorkspaceState or one
 * RdWorkspaceStateFilter), by IDE type and by RdWorkspaceOwnerFilter.
 */
package circlet.rd.api

import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.platform.api.InitializedChannel
import circlet.platform.api.Ref
import circlet.rd.api.ide.versions.PreferredIdeVersion
import libraries.coroutines.extra.LifetimeSource
import runtime.batch.Batch
import runtime.batch.BatchInfo

interface RdWorkspaceService {
    suspend fun activateWorkspace(workspaceId: String)
    suspend fun canOpenInIde(workspaceIds: List<String>): List<String>
    /**
     * Takes the project as a ProjectKey, while the listings take a ProjectIdentifier;
     * jsonify_RdCreateWorkspaceRequest leaves the request's branch out when it is null.
     */
    suspend fun createWorkspace(projectKey: ProjectKey, createWorkspace: RdCreateWorkspaceRequest): Ref<Rd_Workspace>
    suspend fun deleteWorkspace(workspaceTid: String)
    /**
     * This lookup and the two after it each return a nullable Ref: by external id, by id, or by
     * the workspace number within a project.
     */
    suspend fun getByExternalId(externalId: String): Ref<Rd_Workspace>?
    suspend fun getById(id: String): Ref<Rd_Workspace>?
    suspend fun getByNumberInProject(projectKey: ProjectKey, workspaceNumber: Int): Ref<Rd_Workspace>?
    suspend fun getProjectWorkspaces(
        projectIdentifier: ProjectIdentifier, states: Collection<RdWorkspaceState>?, ideTypeId: String?,
        batchInfo: BatchInfo?, ownerFilter: RdWorkspaceOwnerFilter?
    ): Batch<Ref<Rd_Workspace>>
    /**
     * repositoryId is nullable in the by-id variants, while repositoryName is required in the
     * by-name ones.
     */
    suspend fun getProjectWorkspacesByRepositoryId(
        projectIdentifier: ProjectIdentifier, repositoryId: String?, states: Collection<RdWorkspaceState>?,
        ideTypeId: String?, batchInfo: BatchInfo?, ownerFilter: RdWorkspaceOwnerFilter?
    ): Batch<Ref<Rd_Workspace>>
    suspend fun getProjectWorkspacesByRepositoryName(
        projectIdentifier: ProjectIdentifier, repositoryName: String, states: Collection<RdWorkspaceState>?,
        ideTypeId: String?, batchInfo: BatchInfo?, ownerFilter: RdWorkspaceOwnerFilter?
    ): Batch<Ref<Rd_Workspace>>
    /**
     * Filters by a collection of states, whereas getWorkspacesInProjectChannel takes a single
     * RdWorkspaceStateFilter; both yield the same update and initial record types.
     */
    suspend fun getProjectWorkspacesChannel(
        lifetime: LifetimeSource, projectKey: ProjectKey, states: Collection<RdWorkspaceState>?, ideTypeId: String?,
        initialBatchSize: Int?, ownerFilter: RdWorkspaceOwnerFilter?
    ): InitializedChannel<WorkspaceInProjectUpdate, WorkspacesInProjectInitialRecord>
    /**
     * The initial record is a list of workspace refs, each with an optional branch, and each
     * update flags whether a workspace is running.
     */
    suspend fun getRunningWorkspacesInRepositoryChannel(
        lifetime: LifetimeSource, projectKey: ProjectKey, repositoryId: String
    ): InitializedChannel<RunningWorkspacesInRepositoryUpdate, List<RunningWorkspacesInRepositoryInitialRecord>>
    /**
     * Returns null when no preview is given back.
     */
    suspend fun getWorkspacePreview(workspaceId: String): RdWorkspacePreview?
    suspend fun getWorkspacesByRepositoryId(
        projectIdentifier: ProjectIdentifier, repositoryId: String?, stateFilter: RdWorkspaceStateFilter?,
        ideTypeId: String?, batchInfo: BatchInfo?, ownerFilter: RdWorkspaceOwnerFilter?
    ): Batch<Ref<Rd_Workspace>>
    suspend fun getWorkspacesByRepositoryName(
        projectIdentifier: ProjectIdentifier, repositoryName: String, stateFilter: RdWorkspaceStateFilter?,
        ideTypeId: String?, batchInfo: BatchInfo?, ownerFilter: RdWorkspaceOwnerFilter?
    ): Batch<Ref<Rd_Workspace>>
    suspend fun getWorkspacesInProject(
        projectIdentifier: ProjectIdentifier, stateFilter: RdWorkspaceStateFilter?, ideTypeId: String?,
        batchInfo: BatchInfo?, ownerFilter: RdWorkspaceOwnerFilter?
    ): Batch<Ref<Rd_Workspace>>
    suspend fun getWorkspacesInProjectChannel(
        lifetime: LifetimeSource, projectKey: ProjectKey, stateFilter: RdWorkspaceStateFilter?, ideTypeId: String?,
        initialBatchSize: Int?, ownerFilter: RdWorkspaceOwnerFilter?
    ): InitializedChannel<WorkspaceInProjectUpdate, WorkspacesInProjectInitialRecord>
    suspend fun hibernateWorkspace(workspaceId: String)
    suspend fun openInIdeLinks(workspaceId: String): OpenInIDELinks
    suspend fun postponeDeletion(workspaceId: String)
    /**
     * Unlike the other commands, which take a plain workspaceId string, this one takes a
     * WorkspaceIdentifier, so the workspace can be named by its id or by its external id.
     */
    suspend fun reloadWorkspaceConfig(workspace: WorkspaceIdentifier)
    suspend fun restartWorkspace(workspaceId: String)
    suspend fun share(workspaceId: String, shared: Boolean)
    /**
     * PreferredIdeVersion pairs an IDE type id with a version string, and both are written as
     * required fields.
     */
    suspend fun updateIdeVersion(workspaceId: String, ideVersion: PreferredIdeVersion)
}
