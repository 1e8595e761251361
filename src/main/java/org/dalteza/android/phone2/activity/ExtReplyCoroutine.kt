/*
 * Passes a finished translation, with the original text from parent, to the fragment's
 * onMessageReceived.
 */
package org.dalteza.android.phone2.activity

class ExtReplyCoroutine(
    private val parent: ExtRequestCoroutine,
    private val translation: String
) {
    public fun run() {
        parent.fragment.onMessageReceived("none",  parent.text,translation)
    }
}
