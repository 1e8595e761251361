/*
 * When posted to a handler, shows a floating action menu's button with animation.
 */
package org.dalteza.android.phone2.activity

import com.github.clans.fab.FloatingActionMenu

class MenuOpenRunnable(
	private val menu: FloatingActionMenu
) : Runnable {
	override fun run() {
		menu.showMenuButton(true)
	}
}
