/*
 * Plain holder that pairs an int icon, 0 by default, with a title string.
 */
package com.tv.free.canales.model;

public class ProfileMenuItem {

	public int icon = 0;

	public String title = "";
}
