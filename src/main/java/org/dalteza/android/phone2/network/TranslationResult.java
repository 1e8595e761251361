package org.dalteza.android.phone2.network;

/**
 * The answer type of RequestService.requestParam. Nothing reads a member of it.
 */
public class TranslationResult {
}
