/*
 * Lets a screen send all of its bottom menu buttons to one handler, which tells the buttons apart
 * by their resource id.
 */
package com.fennoto.common.common.component;

/**
 * Told of a tap on a bottom menu button; id is the id of the button's string resource.
 */
public interface BottomMenuListener {

	public void onMenuItemClick(int id);
}
