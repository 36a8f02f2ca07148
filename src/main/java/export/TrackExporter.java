package export;

/**
 * The type of sTracksRoot's trackExporter field. No code in the tree calls a member of it, so it
 * has none.
 */
public class TrackExporter
{
}
