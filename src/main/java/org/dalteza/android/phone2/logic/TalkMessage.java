package org.dalteza.android.phone2.logic;

import io.realm.RealmObject;
import io.realm.k_2;

/**
 * 会話履歴を格納する為の class
 */
public class TalkMessage extends RealmObject implements k_2 {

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
     * A free-form note stored with each message. It is set only through the constructor or a().
     */
    private String note;

    /**
     * メッセージの表示に利用
     */
    public String getDstText() { return this.g();}
    /**
     * Getters read through the accessor methods, not the fields. A Realm-managed object may hold
     * its data outside these fields.
     */
    public String getDstLangText() { return this.e();}

    /**
     * メッセージの表示に利用
     */
    public String getSenderText() {
        return this.n();
    }
    public String getSrcText() {
        return this.d();
    }
    public String getSrcLangText() {
        return this.k();
    }
    public String getNoteText() {
        return this.j();
    }

    /**
     * Realmデータ保存・復旧処理に利用
     * realmが保存復旧する時に空のconstructureが必要なので空を定義
     */
    public TalkMessage() {}

    /**
     * Argument order is time, sender, source text, translated text, source language, target
     * language, note.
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
        // The constructor fills the fields through the setters, the same path Realm uses.
        this.h(time);
        this.c(sender);
        this.m(srcContent);
        this.i(dstContent);
        this.l(srcLang);
        this.f(dstLang);
        this.a(note);
    }

    /**
     * Accessor pairs (setter/getter): a/j note, h/b time, c/n sender, m/d source text, i/g
     * translated text, l/k source language, f/e target language.
     */
    @Override
    public void a(String note) {
        this.note = note;
    }
    @Override
    public String b() {
        return time;
    }

    @Override
    public void c(String sender) {
        this.sender = sender;
    }

    @Override
    public String d() {
        return srcContent;
    }

    @Override
    public String e() {
        return dstLang;
    }

    @Override
    public void f(String dstLang) {
        this.dstLang = dstLang;
    }

    @Override
    public String g() {
        return dstContent;
    }

    @Override
    public void h(String time) {
        this.time = time;
    }

    @Override
    public void i(String dstContent) {
        this.dstContent = dstContent;
    }

    @Override
    public String j() {
        return note;
    }

    @Override
    public String k() {
        return srcLang;
    }

    @Override
    public void l(String srcLang) {
        this.srcLang = srcLang;
    }
    @Override
    public void m(String srcContent) {
        this.srcContent = srcContent;
    }

    @Override
    public String n() {
        return sender;
    }

}
