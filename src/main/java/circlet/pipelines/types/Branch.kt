package circlet.pipelines.types

/** A branch of a repository, by its name. */
data class Branch(val name: String)
