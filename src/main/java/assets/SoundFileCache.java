package assets;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the app's bundled assets: copies a sound to a file, so it can be handed to the media
 * player through the FileProvider, and reads small text assets.
 */
public class SoundFileCache {
	final Context context;
	/** The buffer the copies share, until finish. */
	byte[] buffer;

	public SoundFileCache(Context context) {
		this.context = context;
	}

	/**
	 * Copies the asset to the file unless a copy is already there. Errors are logged; the player
	 * then reports that it cannot play the file.
	 */
	public synchronized void ensureCached(File file, String assetPath) {
		// Only a non-empty file counts as cached, so an empty one is copied again.
		if (file.exists() && file.length() > 0) {
			return;
		}
		// The parent directories must exist before FileOutputStream creates the file.
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(file)) {
			// Allocated on first use and kept across calls until finish(). Both methods that touch
			// it are synchronized, so two copies never share it at once.
			if (buffer == null) buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Log.v("SoundFileCache", assetPath + ": " + e);
			// The streams are already closed here. Deleting the partial copy makes the next call
			// retry instead of keeping a truncated file.
			file.delete();
		}
	}

	/** Ends a run of copies: the buffer they share is let go. */
	public synchronized void finish() {
		buffer = null;
	}

	/** The text of an asset without surrounding white space, or "" if it can't be read. */
	public String readAsset(String name) {
		try (InputStream in = context.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A local buffer, because this method is not synchronized and must not use the shared
			// one.
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8").trim();
		} catch (IOException e) {
			Log.v("SoundFileCache", name + ": " + e);
			return "";
		}
	}
}
