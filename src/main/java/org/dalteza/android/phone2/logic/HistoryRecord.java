/*
 * Realm model for one stored conversation entry, made of seven strings: status, speaker, source
 * and target text, their languages, and a time. Fields are reached through realmGet$ and realmSet$
 * methods from the Realm proxy interface. The constructor and the extra accessors at the end go
 * through these methods rather than the fields. The extras give shorter read-only names for five
 * of the fields.
 */
package org.dalteza.android.phone2.logic;

import io.realm.RealmObject;

public class HistoryRecord extends RealmObject implements io.realm.org_dalteza_android_phone2_logic_HistoryRecordRealmProxyInterface {

    private String status;
    private String person;
    private String srcContent;
    private String dstContent;
    private String srcLang;
    private String dstLang;
    private String time;

    /**
     * Realm needs a public no-argument constructor so it can create instances when reading.
     */
    public HistoryRecord() {
    }

    /**
     * time is stored as text, and HistoryManager sorts records by it as a string.
     */
    public HistoryRecord(String status, String person, String srcText, String dstText, String srcLang, String dstLang, String time) {

        realmSet$status(status);
        realmSet$person(person);
        realmSet$srcContent(srcText);
        realmSet$dstContent(dstText);
        realmSet$srcLang(srcLang);
        realmSet$dstLang(dstLang);
        realmSet$time(time);
    }

    // フィールドのアクセサ

    @Override
    public void realmSet$time(String time) {
        this.time = time;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$person(String person) {
        this.person = person;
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
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$dstContent(String dstContent) {
        this.dstContent = dstContent;
    }

    @Override
    public String realmGet$time() {
        return time;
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
    public String realmGet$person() {
        return person;
    }


    //----------------------------------------------
    // (拡張)

    public String dstText() {
        // Reads through the proxy getter like the others below. status and time have no shortcut
        // here.
        return realmGet$dstContent();
    }
    public String dstLanguage() {
        return realmGet$dstLang();
    }
    public String personName() {
        return realmGet$person();
    }
    public String srcText() {
        return realmGet$srcContent();
    }
    public String srcLanguage() {
        return realmGet$srcLang();
    }

    //----------------------------------------------

}
