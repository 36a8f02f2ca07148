package com.cyratia;

/** FileProvider keeps the roots of the first test's data folder in a static cache; a test that shares files forgets them first. */
public final class FileProviderRoots {
	private FileProviderRoots() {
	}

	public static void forget() throws Exception {
		// Reads a private static field by name; a rename in FileProvider makes this throw
		// NoSuchFieldException.
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}
}
