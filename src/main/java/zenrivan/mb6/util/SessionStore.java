package zenrivan.mb6.util;

/** Holds the state of one watch-face page's session; the page keeps one and reads nothing from it yet. */
public class SessionStore {
}
