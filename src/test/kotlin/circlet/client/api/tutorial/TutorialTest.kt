/*
 * Checks the tutorial catalogue. Tutorial entries must mirror TutorialId in name and order. The
 * SETUP_ORG entry's image, colours, mobile flag, priority and resources are fixed to set values. A
 * few defaults must hold across every entry, such as black text and the shape of the CUSTOM-action
 * entries.
 */
package circlet.client.api.tutorial

import kotlin.test.Test
import kotlin.test.assertEquals
import runtime.ui.ImageWithDimensions

class TutorialTest {
    @Test
    fun catalogue() {
        // Mapping both enums to names and comparing the lists means they must declare the same ids
        // in the same sequence, not just the same set.
        assertEquals(TutorialId.entries.map { it.name }, Tutorial.entries.map { it.id.name })

        val setup = Tutorial.SETUP_ORG
        assertEquals(ImageWithDimensions("tutorial-setup-small.svg", width = 227, height = 229), setup.imageSmall)
        assertEquals(listOf("#efc1ff", "black"), listOf(setup.backgroundColor.value, setup.foregroundColor.value))
        assertEquals(false, setup.showOnMobile)
        // Priorities are fixed per entry: PERSONALIZE_YOUR_SPACE 20, NAVIGATION_FOR_NEW_USERS 10,
        // SETUP_ORG 0.
        assertEquals(listOf(20, 10, 0), listOf(Tutorial.PERSONALIZE_YOUR_SPACE, Tutorial.NAVIGATION_FOR_NEW_USERS, setup).map { it.priority })

        val video = setup.resources.filterIsInstance<RelatedResource.Video>().single()
        assertEquals(setup.video, video.url)
        val link = setup.resources.first() as RelatedResource.Tutorial
        // single throws unless exactly one entry carries the linked id, so this also fails if two
        // tutorials shared an id.
        assertEquals(Tutorial.NAVIGATION_FOR_NEW_USERS, Tutorial.entries.single { it.id == link.id })

        // Defaults: black text everywhere but MOBILE_APPS; CUSTOM actions only where given, with no video.
        assertEquals(listOf(Tutorial.MOBILE_APPS), Tutorial.entries.filter { it.foregroundColor.value != "black" })
        val custom = Tutorial.entries.filter { it.actions == TutorialActions.CUSTOM }
        assertEquals(6, custom.size)
        // distinct() collapsing to a one-element list proves every CUSTOM entry has the same
        // value, here null.
        assertEquals(listOf(null), custom.map { it.video }.distinct())
        assertEquals(listOf(true), custom.map { it.showOnMobile }.distinct())
        assertEquals(listOf(emptyList()), custom.map { it.resources }.distinct())
        assertEquals(listOf(null, "white"), listOf(Tutorial.MOBILE_APPS.subheader, Tutorial.MOBILE_APPS.foregroundColor.value))
    }
}
