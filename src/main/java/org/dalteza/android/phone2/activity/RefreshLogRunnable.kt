/*
 * Refreshes the log list fragment held by PhoneScreen, skipping it when null.
 */
package org.dalteza.android.phone2.activity

object RefreshLogRunnable : Runnable {
    override fun run() {
        val fragment = PhoneScreen._logFragment
        if (fragment != null) {
            (fragment as CurrentLogListFragment).refreshList()
        }
    }
}
