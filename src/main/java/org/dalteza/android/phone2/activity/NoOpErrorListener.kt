package org.dalteza.android.phone2.activity

/**
 * Ignores every error reported through this callback.
 */
internal object NoOpErrorListener : k.a.a.a.d {
    override fun a(x: Exception?, y: String?) {}
}
