/*
 * Holds one conversation entry stored by Realm: a time string, the sender label, the source and
 * translated text with their language codes, and a note. The public get...Text methods read
 * through the realmGet$ accessors rather than the fields, and the full constructor writes through
 * realmSet$, so the same access path serves a plain instance and a Realm-managed one.
 * TalkRepository sorts, deletes and searches entries by the time, srcContent and dstContent field
 * names, so renaming these fields changes those queries.
 */
package org.dalteza.android.phone2.logic;

import io.realm.RealmObject;
import io.realm.org_dalteza_android_phone2_logic_TalkMessageRealmProxyInterface;

/**
 * 会話履歴を格納する為の class
 */
public class TalkMessage extends RealmObject implements org_dalteza_android_phone2_logic_TalkMessageRealmProxyInterface {

    /**
     * 時刻
     */
    private String time;

    /**
     * 発声者を格納する
     * 発声者と比較するテキストは、 自分と、ME となり、そのどちらかを選択する
     */
    private String sender;

    /**
     * 翻訳元の文を格納する
     */
    private String srcContent;

    /**
     * 翻訳後の文を格納する
     * 翻訳済みなテキスト内容を dstLang のものを格納する
     */
    private String dstContent;

    /**
     * 翻訳元の言語
     */
    private String srcLang;

    /**
     * 翻訳後の言語
     */
    private String dstLang;

    /**
     * A free-form note stored with each message. It is set only through the constructor or
     * realmSet$note().
     */
    private String note;

    /**
     * メッセージの表示に利用
     */
    public String getDstText() { return this.realmGet$dstContent();}
    /**
     * Returns the stored language code of the translated text unchanged.
     */
    public String getDstLangText() { return this.realmGet$dstLang();}

    /**
     * メッセージの表示に利用
     */
    public String getSenderText() {
        // The list adapter compares this value against its two self labels to choose a row's
        // colour and icon.
        return this.realmGet$sender();
    }
    public String getSrcText() {
        return this.realmGet$srcContent();
    }
    public String getSrcLangText() {
        return this.realmGet$srcLang();
    }
    public String getNoteText() {
        return this.realmGet$note();
    }

    /**
     * Realmデータ保存・復旧処理に利用
     * realmが保存復旧する時に空のconstructureが必要なので空を定義
     */
    public TalkMessage() {}

    /**
     * The arguments come in this order: time, sender, source text, translated text, source
     * language, translated language, note. All are Strings, so swapped arguments still compile.
     * Values are stored as given, nulls included.
     */
    public TalkMessage(
            String time,
            String sender,
            String srcContent,
            String dstContent,
            String srcLang,
            String dstLang,
            String note
    ) {
        // Each value is written through its realmSet$ accessor, not by a direct field write.
        this.realmSet$time(time);
        this.realmSet$sender(sender);
        this.realmSet$srcContent(srcContent);
        this.realmSet$dstContent(dstContent);
        this.realmSet$srcLang(srcLang);
        this.realmSet$dstLang(dstLang);
        this.realmSet$note(note);
    }

    /**
     * The accessors Realm generates for each field: realmSet$ stores, realmGet$ reads.
     */
    @Override
    public void realmSet$note(String note) {
        this.note = note;
    }
    @Override
    public String realmGet$time() {
        // No get...Text wrapper exists for the time, so Java callers read it through this
        // accessor.
        return time;
    }

    @Override
    public void realmSet$sender(String sender) {
        this.sender = sender;
    }

    @Override
    public String realmGet$srcContent() {
        return srcContent;
    }

    @Override
    public String realmGet$dstLang() {
        return dstLang;
    }

    @Override
    public void realmSet$dstLang(String dstLang) {
        this.dstLang = dstLang;
    }

    @Override
    public String realmGet$dstContent() {
        return dstContent;
    }

    @Override
    public void realmSet$time(String time) {
        this.time = time;
    }

    @Override
    public void realmSet$dstContent(String dstContent) {
        this.dstContent = dstContent;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public String realmGet$srcLang() {
        return srcLang;
    }

    @Override
    public void realmSet$srcLang(String srcLang) {
        this.srcLang = srcLang;
    }
    @Override
    public void realmSet$srcContent(String srcContent) {
        this.srcContent = srcContent;
    }

    @Override
    public String realmGet$sender() {
        return sender;
    }

}
