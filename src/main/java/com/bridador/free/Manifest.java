/*
 * Declares the custom permission string used for cloud-to-device messages.
 */
package com.bridador.free;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.player.youtv.permission.C2D_MESSAGE";
	}
}
