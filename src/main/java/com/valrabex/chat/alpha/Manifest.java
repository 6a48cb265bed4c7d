/*
 * Permission name constants, grouped under a nested permission class, for the cloud-to-device
 * message permission and the app's receiver permission.
 */
package com.valrabex.chat.alpha;

public final class Manifest{
	public static final class permission{
		public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
		public static final String permission = "com.valrabex.chat.alpha.receiver.permission";
	}
	
}
