package base;

/**
 * The base of sTracksInit's intentHelper; the app calls nothing on it.
 */
public class IntentHandlerBase {
}
