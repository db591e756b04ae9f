package circlet.client.api.tutorial

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Something a tutorial points to for further reading or watching. */
sealed interface RelatedResource {
    /** A link to another tutorial entry, by its id. */
    data class Tutorial(val id: TutorialId) : RelatedResource

    /** A page or clip at [url] that takes [count] [unit]s to read or watch. */
    sealed interface Timed : RelatedResource {
        val title: String
        val url: String
        val count: Int
        val unit: DurationUnit
        val duration: Duration get() = count.toDuration(unit)
    }

    data class Video(
        override val title: String,
        override val url: String,
        override val count: Int,
        override val unit: DurationUnit
    ) : Timed

    data class Documentation(
        override val title: String,
        override val url: String,
        override val count: Int,
        override val unit: DurationUnit
    ) : Timed

    data class Blog(
        override val title: String,
        override val url: String,
        override val count: Int,
        override val unit: DurationUnit
    ) : Timed
}
