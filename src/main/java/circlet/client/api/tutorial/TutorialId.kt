package circlet.client.api.tutorial

/** Identifies a [Tutorial] entry; each constant has the name of its entry. */
enum class TutorialId {
    SETUP_ORG,
    TELL_ABOUT_YOURSELF,
    NAVIGATION_FOR_EXISTING_USERS,
    NAVIGATION_FOR_NEW_USERS,
    PERSONALIZE_YOUR_SPACE,
    ASSEMBLE_YOUR_TEAM,
    MARKETPLACE_CONTEST,
    MOBILE_APPS,
    CSAT_WIDGET,
    NPS_WIDGET,
    PROJECT_FOR_ADMINS,
    PROJECT_FOR_USERS,
    TEAMS
}
