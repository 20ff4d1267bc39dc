/*
 * Adds nothing to the OverScroller delegate; ScrollerCompat selects it from SDK 14 up.
 */
package app.scroll;

final class ScrollerDelegateHoneycomb extends ScrollerDelegateOver {
}
