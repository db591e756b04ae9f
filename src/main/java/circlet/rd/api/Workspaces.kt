package circlet.rd.api

import circlet.platform.api.ARecord
import circlet.platform.api.Ref

data class Rd_Workspace(
    override val id: String,
    val number: Int,
    val externalId: String?,
    val name: String,
    val state: RdWorkspaceState
) : ARecord

enum class RdWorkspaceState { RUNNING, HIBERNATED, DELETED }

/** The one state group a listing asks for. */
enum class RdWorkspaceStateFilter { ALL, RUNNING, HIBERNATED }

enum class RdWorkspaceOwnerFilter { ALL, MINE, OTHERS }

/** A workspace named by its id or by its external id. */
sealed class WorkspaceIdentifier {
    data class Id(val id: String) : WorkspaceIdentifier()
    data class ExternalId(val externalId: String) : WorkspaceIdentifier()
}

data class RdWorkspacePreview(val workspaceId: String, val name: String, val state: RdWorkspaceState)

data class OpenInIDELinks(val ideLink: String, val browserLink: String?)

data class RdCreateWorkspaceRequest(val repositoryName: String, val branch: String?, val ideTypeId: String)

/** A workspace of the project that changed, or was removed from the listing. */
data class WorkspaceInProjectUpdate(val workspace: Ref<Rd_Workspace>, val removed: Boolean)

/** The first workspaces of a project and how many there are in all. */
data class WorkspacesInProjectInitialRecord(val workspaces: List<Ref<Rd_Workspace>>, val totalCount: Int)

data class RunningWorkspacesInRepositoryUpdate(val workspace: Ref<Rd_Workspace>, val running: Boolean)

data class RunningWorkspacesInRepositoryInitialRecord(val workspace: Ref<Rd_Workspace>, val branch: String?)

data class PersonalWorkspaceUpdate(val workspace: Ref<Rd_Workspace>, val removed: Boolean)

data class PersonalWorkspacesInitialRecord(val workspaces: List<Ref<Rd_Workspace>>, val totalCount: Int)

/** The workspaces a widget shows (at most its limit) and how many there are in all. */
data class PersonalWorkspacesForWidgets(val workspaces: List<Ref<Rd_Workspace>>, val totalCount: Int)
