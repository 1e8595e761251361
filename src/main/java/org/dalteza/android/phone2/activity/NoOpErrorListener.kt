/*
 * Japanese speech engine error listener that ignores every reported error.
 */
package org.dalteza.android.phone2.activity

internal object NoOpErrorListener : speech.japanese.engine.JapaneseTts.ErrorListener {
    override fun onError(e: Exception?, what: String?) {}
}
