package circlet.client.api

import circlet.platform.api.ARecord

data class ProjectKey(val key: String)

/** A project named by its id or by its key. */
sealed class ProjectIdentifier {
    data class Id(val id: String) : ProjectIdentifier()
    data class Key(val key: String) : ProjectIdentifier()
}

/** A member named by their id or by their username. */
sealed class ProfileIdentifier {
    data class Id(val id: String) : ProfileIdentifier()
    data class Username(val username: String) : ProfileIdentifier()
}

data class PR_Project(override val id: String, val key: ProjectKey, val name: String) : ARecord

data class TD_MemberProfile(override val id: String, val username: String) : ARecord

data class TD_Team(override val id: String, val name: String) : ARecord

data class TD_Location(override val id: String, val name: String) : ARecord
