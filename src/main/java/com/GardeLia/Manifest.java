/*
 * Holds the app's custom permission name as a string constant, for code that declares or checks
 * it.
 */
package com.GardeLia;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.GardeLia.permission.JPUSH_MESSAGE";
	}
}
