package circlet.rd.api.ide.versions

/** The IDE build a workspace should run. */
data class PreferredIdeVersion(val ideTypeId: String, val version: String)
