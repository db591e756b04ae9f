package circlet.client.api

import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

/** Text matching [pattern] is turned into a link built from [linkReplacement]. */
data class ExternalLinkPattern(val pattern: String, val linkReplacement: String)

/** A pattern that names entities of an external system, with the link they lead to. */
data class ExternalEntityPattern(val pattern: String, val linkReplacement: String)

interface ExternalLinkPatternsService {
    suspend fun addPattern(pattern: String, linkReplacement: String)
    suspend fun deletePattern(pattern: String)
    suspend fun getAllPatterns(lifetime: LifetimeSource): InitializedChannel<List<ExternalEntityPattern>?, List<ExternalEntityPattern>?>
    suspend fun getPatterns(): List<ExternalLinkPattern>
}
