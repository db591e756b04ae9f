package circlet.code.api

import circlet.client.api.PR_Project
import circlet.client.api.ProfileIdentifier
import circlet.client.api.ProjectKey
import circlet.platform.api.InitializedChannel
import circlet.platform.api.KotlinXDate
import circlet.platform.api.Ref
import libraries.coroutines.extra.LifetimeSource
import runtime.batch.Batch
import runtime.batch.BatchInfo

/** Commits of a project's repositories as the code views show them. */
interface CodeViewInternalService {
    suspend fun commitActivityProjects(member: ProfileIdentifier, from: KotlinXDate, to: KotlinXDate): List<Ref<PR_Project>>
    suspend fun findRebasedCommits(project: ProjectKey, repository: String, commits: List<String>): List<Pair<String, GitCommitWithMessageUnfurls?>>
    suspend fun getCommitWithReviewId(project: ProjectKey, repository: String, commit: String): GitCommitWithReviewNumber?
    suspend fun getCommits(project: ProjectKey, repository: String, commits: List<String>): List<GitCommitWithMessageUnfurls?>
    suspend fun listCommitActivity(batchInfo: BatchInfo, member: ProfileIdentifier, from: KotlinXDate, to: KotlinXDate): Batch<GitCommitWithProject>
    suspend fun listCommits(batchInfo: BatchInfo, project: ProjectKey, repository: String, query: String?): Batch<GitCommitWithGraph>
    suspend fun listCommitsBetweenBranches(batchInfo: BatchInfo, project: ProjectKey, repository: String, sourceBranch: String, targetBranch: String): Batch<GitCommitWithGraph>
    suspend fun subscribeBranchHeadsChanged(lifetime: LifetimeSource, project: ProjectKey, repository: String, commitIds: List<String>): InitializedChannel<GitCommitBranchHeads, List<GitCommitBranchHeads>>
    suspend fun supportedEncodings(): List<EncodingDefinition>
}

/** A text encoding a file can be shown in. */
data class EncodingDefinition(val name: String, val displayName: String)

/** The branches whose head is the commit [commitId]. */
data class GitCommitBranchHeads(val commitId: String, val heads: List<String>)

/** A commit with its parents, from which the history graph is drawn. */
data class GitCommitWithGraph(val id: String, val message: String, val parents: List<String>)

/** A commit with the links in its message that were unfurled. */
data class GitCommitWithMessageUnfurls(val id: String, val message: String, val unfurls: List<String>)

/** A commit with the project it was made in. */
data class GitCommitWithProject(val id: String, val message: String, val project: Ref<PR_Project>)

/** A commit with the number of the review it belongs to. */
data class GitCommitWithReviewNumber(val id: String, val message: String, val reviewNumber: Int)
