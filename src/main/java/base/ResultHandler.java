package base;

/**
 * The type of TrackListActivity's scanContext; the activity calls nothing on it.
 */
public interface ResultHandler {
}
