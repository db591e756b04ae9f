package circlet.navigation.cards

/** View model of a navigation card shown in a TScope. */
interface NavigationCardVM<TScope : NavigationCardScope>
