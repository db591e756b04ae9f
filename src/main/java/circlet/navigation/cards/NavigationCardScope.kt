package circlet.navigation.cards

/** Where a navigation card is shown. */
interface NavigationCardScope
