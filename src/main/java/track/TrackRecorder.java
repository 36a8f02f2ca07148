package track;

/**
 * The type of sTracksRoot's trackRecorder field. No code in the tree calls a member of it, so it
 * has none.
 */
public class TrackRecorder
{
}
