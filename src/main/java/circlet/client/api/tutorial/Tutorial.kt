/*
 * Defines a fixed catalogue of onboarding cards as enum entries. Each entry bundles an id, an
 * integer priority, four image sizes, an optional video, two colours, header text, related
 * resources and an action style. Nothing here computes or changes state, so every value is fixed
 * when the enum class is initialised. Related resources can refer back into the catalogue through
 * TutorialId, as SETUP_ORG and PERSONALIZE_YOUR_SPACE do with NAVIGATION_FOR_NEW_USERS, so
 * renaming or removing an id can affect more than one entry.
 */
package circlet.client.api.tutorial

import kotlin.time.DurationUnit
import kotlinx.css.Color
import runtime.ui.ImageWithDimensions

/**
 * The image parameters default in a chain: imageLarge falls back to image, imageMedium to
 * imageLarge, and imageSmall to imageMedium. Giving only image therefore yields the same picture
 * at all four sizes, and giving image plus imageMedium makes imageLarge copy image and imageSmall
 * copy imageMedium. Every entry below sets all four, with widths shrinking at each step (763, 650,
 * 390, 227 for SETUP_ORG) while heights stay between 205 and 281. Other defaults are priority 0,
 * black foreground, null subheader and video, no resources and DEFAULT actions. The suppression
 * silences unused-declaration warnings.
 */
@Suppress("unused")
enum class Tutorial(
    val id: TutorialId,
    val priority: Int = 0,
    val image: ImageWithDimensions,
    val imageLarge: ImageWithDimensions = image,
    val imageMedium: ImageWithDimensions = imageLarge,
    val imageSmall: ImageWithDimensions = imageMedium,
    val video: String? = null,
    val backgroundColor: Color,
    val foregroundColor: Color = Color.black,
    val header: String,
    val subheader: String? = null,
    val showOnMobile: Boolean = false,
    val resources: List<RelatedResource> = emptyList(),
    val actions: TutorialActions = TutorialActions.DEFAULT
) {
    /**
     * The video property and the Video resource hold the same address, so changing one without the
     * other makes the card and its resource list point at different clips. Each resource's length
     * follows its named title and url as an amount and a DurationUnit, for example 136 SECONDS for
     * the video and 3 MINUTES for the guide.
     */
    SETUP_ORG(
        id = TutorialId.SETUP_ORG,
        image = ImageWithDimensions("tutorial-setup.svg", width = 763, height = 271),
        imageLarge = ImageWithDimensions("tutorial-setup-large.svg", width = 650, height = 270),
        imageMedium = ImageWithDimensions("tutorial-setup-medium.svg", width = 390, height = 236),
        imageSmall = ImageWithDimensions("tutorial-setup-small.svg", width = 227, height = 229),
        video = "https://www.youtube.com/watch?v=zwV-LyxkFqM&list=PLQ176FUIyIUaUAuW_OnM1CrZoz2srn4KW&index=2&ab_channel=JetBrainsTV",
        backgroundColor = Color("#efc1ff"),
        header = "Set up your organization in Space",
        subheader = "Customize Space to reflect your corporate identity and mirror your organizational structure.",
        showOnMobile = false,
        resources = listOf(
            RelatedResource.Tutorial(TutorialId.NAVIGATION_FOR_NEW_USERS),
            RelatedResource.Video(
                title = "Set up your organization in Space",
                url = "https://www.youtube.com/watch?v=zwV-LyxkFqM&list=PLQ176FUIyIUaUAuW_OnM1CrZoz2srn4KW&index=2&ab_channel=JetBrainsTV",
                136, DurationUnit.SECONDS
            ),
            RelatedResource.Documentation(
                title = "Organization Creator Quick Start Guide",
                url = "https://www.jetbrains.com/help/space/organization-creator-quick-start-guide.html",
                3, DurationUnit.MINUTES
            ),
            RelatedResource.Blog(
                title = "Introducing Custom Issue Fields in Space",
                url = "https://blog.jetbrains.com/space/2021/06/01/custom-issue-fields/",
                4, DurationUnit.MINUTES
            ),
            RelatedResource.Blog(
                title = "Introduction to Space Applications",
                url = "https://blog.jetbrains.com/space/2020/11/20/introduction-to-space-applications/",
                7, DurationUnit.MINUTES
            )
        )
    ),

    /**
     * Six entries set showOnMobile to true and actions to CUSTOM: this one plus
     * ASSEMBLE_YOUR_TEAM, MARKETPLACE_CONTEST, MOBILE_APPS, CSAT_WIDGET and NPS_WIDGET. Every
     * other entry keeps showOnMobile false and the DEFAULT actions. The three-digit colour is CSS
     * shorthand, so "#faa" means "#ffaaaa".
     */
    TELL_ABOUT_YOURSELF(
        id = TutorialId.TELL_ABOUT_YOURSELF,
        image = ImageWithDimensions("tutorial-tell-about-yourself.svg", width = 546, height = 241),
        imageLarge = ImageWithDimensions("tutorial-tell-about-yourself-large.svg", width = 456, height = 240),
        imageMedium = ImageWithDimensions("tutorial-tell-about-yourself-medium.svg", width = 301, height = 240),
        imageSmall = ImageWithDimensions("tutorial-tell-about-yourself-small.svg", width = 226, height = 240),
        backgroundColor = Color("#faa"),
        header = "Tell us about yourself",
        subheader = "Let us know a little bit more so we can create the best experience for you.",
        showOnMobile = true,
        actions = TutorialActions.CUSTOM
    ),

    /**
     * This entry and NAVIGATION_FOR_NEW_USERS share all four images, the background colour and
     * priority 10. They differ only in id and text, so any change to the shared artwork must be
     * made in both places. Only three entries set a priority: these two at 10 and
     * PERSONALIZE_YOUR_SPACE at 20, while all the rest keep the default 0.
     */
    NAVIGATION_FOR_EXISTING_USERS(
        id = TutorialId.NAVIGATION_FOR_EXISTING_USERS,
        priority = 10,
        image = ImageWithDimensions("tutorial-new-navigation.svg", width = 800, height = 261),
        imageLarge = ImageWithDimensions("tutorial-new-navigation-large.svg", width = 630, height = 241),
        imageMedium = ImageWithDimensions("tutorial-new-navigation-medium.svg", width = 350, height = 230),
        imageSmall = ImageWithDimensions("tutorial-new-navigation-small.svg", width = 240, height = 240),
        backgroundColor = Color("#b5ffc1"),
        header = "Find your way through Space with the new navigation",
        subheader = "The new navigation menu helps you easily find resources and information that are relevant to you. To see what's changed, take a quick tour.",
        showOnMobile = false
    ),

    /**
     * This is the tutorial named by the Tutorial resources in SETUP_ORG and
     * PERSONALIZE_YOUR_SPACE. They refer to it through TutorialId.NAVIGATION_FOR_NEW_USERS, which
     * is the id set below, rather than through this enum constant.
     */
    NAVIGATION_FOR_NEW_USERS(
        id = TutorialId.NAVIGATION_FOR_NEW_USERS,
        priority = 10,
        image = ImageWithDimensions("tutorial-new-navigation.svg", width = 800, height = 261),
        imageLarge = ImageWithDimensions("tutorial-new-navigation-large.svg", width = 630, height = 241),
        imageMedium = ImageWithDimensions("tutorial-new-navigation-medium.svg", width = 350, height = 230),
        imageSmall = ImageWithDimensions("tutorial-new-navigation-small.svg", width = 240, height = 240),
        backgroundColor = Color("#b5ffc1"),
        header = "Take a tour of Space",
        subheader = "Learn how to quickly find all you need and never get lost in Space.",
        showOnMobile = false
    ),

    /**
     * At 20, this is the highest priority in the catalogue. Its five resources cover four kinds: a
     * link to another tutorial, a 112-second video that repeats the video property's address, two
     * documentation pages and one blog post. The last three kinds are timed in minutes.
     */
    PERSONALIZE_YOUR_SPACE(
        id = TutorialId.PERSONALIZE_YOUR_SPACE,
        priority = 20,
        image = ImageWithDimensions("tutorial-personalize.svg", width = 700, height = 251),
        imageLarge = ImageWithDimensions("tutorial-personalize-large.svg", width = 600, height = 242),
        imageMedium = ImageWithDimensions("tutorial-personalize-medium.svg", width = 387, height = 231),
        imageSmall = ImageWithDimensions("tutorial-personalize-small.svg", width = 226, height = 233),
        video = "https://www.youtube.com/watch?v=UOBjGq75GIE&list=PLQ176FUIyIUaUAuW_OnM1CrZoz2srn4KW&index=3&ab_channel=JetBrainsTV",
        backgroundColor = Color("#00f0ff"),
        header = "Personalize your Space",
        subheader = "Customize Space to suit your needs so you can work more efficiently with others in your team.",
        showOnMobile = false,
        resources = listOf(
            RelatedResource.Tutorial(TutorialId.NAVIGATION_FOR_NEW_USERS),
            RelatedResource.Video(
                title = "Set up your personal environment in Space",
                url = "https://www.youtube.com/watch?v=UOBjGq75GIE&list=PLQ176FUIyIUaUAuW_OnM1CrZoz2srn4KW&index=3&ab_channel=JetBrainsTV",
                112, DurationUnit.SECONDS
            ),
            RelatedResource.Documentation(
                title = "New User Quick Start Guide",
                url = "https://www.jetbrains.com/help/space/new-user-quick-start-guide.html",
                3, DurationUnit.MINUTES
            ),
            RelatedResource.Blog(
                title = "Introducing Subscriptions: a Universal Way to Manage Notifications in Space",
                url = "https://blog.jetbrains.com/space/2021/08/05/introducing-subscriptions/",
                7, DurationUnit.MINUTES
            ),
            RelatedResource.Documentation(
                title = "Personal Productivity Tips",
                url = "https://www.jetbrains.com/help/space/tips-personal.html",
                3, DurationUnit.MINUTES
            )
        )
    ),

    /**
     * Like every other CUSTOM entry, this one sets no video and no resources, so video stays null
     * and resources stays empty.
     */
    ASSEMBLE_YOUR_TEAM(
        id = TutorialId.ASSEMBLE_YOUR_TEAM,
        image = ImageWithDimensions("tutorial-assemble-your-team.svg", width = 591, height = 253),
        imageLarge = ImageWithDimensions("tutorial-assemble-your-team-large.svg", width = 545, height = 243),
        imageMedium = ImageWithDimensions("tutorial-assemble-your-team-medium.svg", width = 339, height = 240),
        imageSmall = ImageWithDimensions("tutorial-assemble-your-team-small.svg", width = 231, height = 230),
        backgroundColor = Color("#ffb9ce"),
        header = "Assemble your team",
        subheader = "Get your crew on board to collaborate in Space.",
        showOnMobile = true,
        actions = TutorialActions.CUSTOM
    ),

    /**
     * This entry holds both height extremes in the catalogue. Its small image is the shortest at
     * 205 high, and its full image is the tallest at 281.
     */
    MARKETPLACE_CONTEST(
        id = TutorialId.MARKETPLACE_CONTEST,
        image = ImageWithDimensions("tutorial-marketplace-contest.svg", width = 645, height = 281),
        imageLarge = ImageWithDimensions("tutorial-marketplace-contest-large.svg", width = 566, height = 260),
        imageMedium = ImageWithDimensions("tutorial-marketplace-contest-medium.svg", width = 311, height = 260),
        imageSmall = ImageWithDimensions("tutorial-marketplace-contest-small.svg", width = 236, height = 205),
        backgroundColor = Color("#9281ff"),
        header = "Space Apps Contest",
        subheader = "Create applications and win prizes.",
        showOnMobile = true,
        actions = TutorialActions.CUSTOM
    ),

    /**
     * This is the only entry that overrides foregroundColor, switching to white against its blue
     * background. It is also the only one without a subheader, so subheader is null here and
     * readers of that nullable property must handle it.
     */
    MOBILE_APPS(
        id = TutorialId.MOBILE_APPS,
        image = ImageWithDimensions("tutorial-mobile-apps.svg", width = 960, height = 240),
        imageLarge = ImageWithDimensions("tutorial-mobile-apps-large.svg", width = 715, height = 228),
        imageMedium = ImageWithDimensions("tutorial-mobile-apps-medium.svg", width = 469, height = 228),
        imageSmall = ImageWithDimensions("tutorial-mobile-apps-small.svg", width = 222, height = 227),
        backgroundColor = Color("#167dff"),
        foregroundColor = Color.white,
        header = "Collaborate on the go with the Space app for iOS and Android",
        showOnMobile = true,
        actions = TutorialActions.CUSTOM
    ),

    /**
     * Unlike every other entry, the image files here and in NPS_WIDGET lack the tutorial- prefix.
     */
    CSAT_WIDGET(
        id = TutorialId.CSAT_WIDGET,
        image = ImageWithDimensions("csat-widget.svg", width = 551, height = 247),
        imageLarge = ImageWithDimensions("csat-widget-large.svg", width = 494, height = 233),
        imageMedium = ImageWithDimensions("csat-widget-medium.svg", width = 373, height = 232),
        imageSmall = ImageWithDimensions("csat-widget-small.svg", width = 225, height = 231),
        backgroundColor = Color("#a67dff"),
        header = "Rate your Space experience",
        subheader = "Please answer a simple question to help us improve.",
        showOnMobile = true,
        actions = TutorialActions.CUSTOM
    ),

    /**
     * This entry reuses the SETUP_ORG background "#efc1ff". Colours repeat across entries, as
     * "#00f0ff" does three times, so they cannot tell entries apart.
     */
    NPS_WIDGET(
        id = TutorialId.NPS_WIDGET,
        image = ImageWithDimensions("nps-widget.svg", width = 529, height = 261),
        imageLarge = ImageWithDimensions("nps-widget-large.svg", width = 471, height = 233),
        imageMedium = ImageWithDimensions("nps-widget-medium.svg", width = 301, height = 231),
        imageSmall = ImageWithDimensions("nps-widget-small.svg", width = 236, height = 231),
        backgroundColor = Color("#efc1ff"),
        header = "Share your Space experience with us",
        subheader = "Help us making Space better by taking a short survey.",
        showOnMobile = true,
        actions = TutorialActions.CUSTOM
    ),

    /**
     * Every property here matches PROJECT_FOR_USERS except id, including images, colour and text.
     * The subheader is joined from three literals with +, and the first two end with a space so
     * the words do not run together.
     */
    PROJECT_FOR_ADMINS(
        id = TutorialId.PROJECT_FOR_ADMINS,
        image = ImageWithDimensions("tutorial-software-development.svg", width = 800, height = 243),
        imageLarge = ImageWithDimensions("tutorial-software-development-large.svg", width = 653, height = 240),
        imageMedium = ImageWithDimensions("tutorial-software-development-medium.svg", width = 390, height = 251),
        imageSmall = ImageWithDimensions("tutorial-software-development-small.svg", width = 229, height = 231),
        backgroundColor = Color("#00f0ff"),
        header = "Your headquarters for collaboration",
        subheader = "Each project in Space provides access to a collection of tools that help you " +
            "plan, build, and deliver your vision of a product or service. Store and " +
            "manage work-related resources including repositories, checklists, issues, and more.",
        showOnMobile = false
    ),

    /**
     * This entry copies PROJECT_FOR_ADMINS, so edits to the shared text or artwork must be
     * repeated there.
     */
    PROJECT_FOR_USERS(
        id = TutorialId.PROJECT_FOR_USERS,
        image = ImageWithDimensions("tutorial-software-development.svg", width = 800, height = 243),
        imageLarge = ImageWithDimensions("tutorial-software-development-large.svg", width = 653, height = 240),
        imageMedium = ImageWithDimensions("tutorial-software-development-medium.svg", width = 390, height = 251),
        imageSmall = ImageWithDimensions("tutorial-software-development-small.svg", width = 229, height = 231),
        backgroundColor = Color("#00f0ff"),
        header = "Your headquarters for collaboration",
        subheader = "Each project in Space provides access to a collection of tools that help you " +
            "plan, build, and deliver your vision of a product or service. Store and " +
            "manage work-related resources including repositories, checklists, issues, and more.",
        showOnMobile = false
    ),

    /**
     * The semicolon after this last entry ends the constant list before the empty class body. Its
     * resources contain no Tutorial link: there is one 86-second video, plus a blog post and two
     * documentation pages of 4, 1 and 2 minutes.
     */
    TEAMS(
        id = TutorialId.TEAMS,
        image = ImageWithDimensions("tutorial-team-management.svg", width = 800, height = 260),
        imageLarge = ImageWithDimensions("tutorial-team-management-large.svg", width = 632, height = 241),
        imageMedium = ImageWithDimensions("tutorial-team-management-medium.svg", width = 347, height = 240),
        imageSmall = ImageWithDimensions("tutorial-team-management-small.svg", width = 228, height = 234),
        video = "https://www.youtube.com/watch?v=lkflqEgTZe0&list=PLQ176FUIyIUaUAuW_OnM1CrZoz2srn4KW&index=4&t=7s&ab_channel=JetBrainsTV",
        backgroundColor = Color("#d3e645"),
        header = "Introduction to Space Teams",
        subheader = "Efficiently organize your staff and their working schedules using Teams.",
        showOnMobile = false,
        resources = listOf(
            RelatedResource.Video(
                title = "Create and manage teams and members",
                url = "https://www.youtube.com/watch?v=lkflqEgTZe0&list=PLQ176FUIyIUaUAuW_OnM1CrZoz2srn4KW&index=3&t=7s&ab_channel=JetBrainsTV",
                86, DurationUnit.SECONDS
            ),
            RelatedResource.Blog(
                title = "Teams — a Core Concept to Working and Communicating in Space",
                url = "https://blog.jetbrains.com/space/2019/12/17/teams-a-core-concept-to-working-and-communicating-in-space/",
                4, DurationUnit.MINUTES
            ),
            RelatedResource.Documentation(
                title = "Teams and Members",
                url = "https://www.jetbrains.com/help/space/teams-and-members.html",
                1, DurationUnit.MINUTES
            ),
            RelatedResource.Documentation(
                title = "Team Productivity Tips",
                url = "https://www.jetbrains.com/help/space/tips-teams.html",
                2, DurationUnit.MINUTES
            )
        )
    );
}
