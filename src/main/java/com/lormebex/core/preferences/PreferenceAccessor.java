package com.lormebex.core.preferences;

import java.util.prefs.Preferences;

/**
 * Singleton access to the user's preferences (java.util.prefs, node of this package).
 */
public final class PreferenceAccessor {

	/**
	 * Key of the id of the collection the user works in.
	 */
	public static final String ACTIVE_COLLECTION_ID = "activeCollectionId";

	private static final PreferenceAccessor INSTANCE = new PreferenceAccessor();

	private final Preferences preferences = Preferences.userNodeForPackage(PreferenceAccessor.class);

	private PreferenceAccessor() {}

	public static PreferenceAccessor getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns -1 while no collection was made active.
	 */
	public long getActiveCollectionId() {
		return preferences.getLong(ACTIVE_COLLECTION_ID, -1);
	}
}
