package circlet.client.api.tutorial

/** The actions a tutorial card offers: the standard ones or ones of its own. */
enum class TutorialActions {
    DEFAULT,
    CUSTOM
}
