/*
 * Localized labels for project categories, estimation types, priorities and states. NLS gives each
 * public static String field the bundle value whose key equals the field's name.
 */
package com.lormebex.data.model;

import org.eclipse.osgi.util.NLS;

/**
 * Labels of the project constants, loaded from messages.properties beside this class.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.lormebex.data.model.messages"; //$NON-NLS-1$
	public static String ProjectCategory_0;
	public static String ProjectCategory_1;
	public static String ProjectCategory_2;
	public static String ProjectEstimationType_0;
	public static String ProjectEstimationType_1;
	public static String ProjectEstimationType_2;
	public static String ProjectPriority_0;
	public static String ProjectPriority_1;
	public static String ProjectPriority_2;
	public static String ProjectState_0;
	public static String ProjectState_1;
	public static String ProjectState_2;
	static {
		// Runs once when the class loads, so the fields are filled before any caller reads them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
