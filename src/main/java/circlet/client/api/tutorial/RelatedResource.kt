package circlet.client.api.tutorial

import kotlin.time.DurationUnit

/** Something a tutorial points to for further reading or watching. */
sealed interface RelatedResource {
    /** A link to another tutorial entry, by its id. */
    data class Tutorial(val id: TutorialId) : RelatedResource

    /** A clip at [url] that takes [count] [unit]s to watch. */
    data class Video(val title: String, val url: String, val count: Int, val unit: DurationUnit) : RelatedResource

    /** A page at [url] that takes [count] [unit]s to read. */
    data class Documentation(val title: String, val url: String, val count: Int, val unit: DurationUnit) : RelatedResource

    /** A post at [url] that takes [count] [unit]s to read. */
    data class Blog(val title: String, val url: String, val count: Int, val unit: DurationUnit) : RelatedResource
}
