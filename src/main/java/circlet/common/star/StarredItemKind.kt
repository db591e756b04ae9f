package circlet.common.star

/** What a starred item is: one kind for each list of starred items. */
enum class StarredItemKind {
    PROJECT,
    TEAM,
    MEMBER,
    LOCATION,
    DOCUMENT,
    REPOSITORY,
    TOPIC,
    JOB,
    DEPLOY_TARGET,
    HOSTING_SITE
}
