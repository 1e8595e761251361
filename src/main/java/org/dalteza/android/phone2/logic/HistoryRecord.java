package org.dalteza.android.phone2.logic;

import io.realm.RealmObject;

/**
 * The field names must match the strings used in the migration and in HistoryManager queries
 * ("time", "srcContent", "dstContent"). Renaming a field breaks those string lookups.
 */
public class HistoryRecord extends RealmObject implements io.realm.i_2 {

    private String status;
    private String person;
    private String srcContent;
    private String dstContent;
    private String srcLang;
    private String dstLang;
    private String time;

    public HistoryRecord() {
    }

    public HistoryRecord(String status, String person, String srcText, String dstText, String srcLang, String dstLang, String time) {

        // Each setter stores one field. dstText goes to dstContent and srcText goes to srcContent.
        h(status);
        c(person);
        m(srcText);
        i(dstText);
        l(srcLang);
        f(dstLang);
        a(time);
    }

    // フィールドのアクセサ

    @Override
    public void a(String time) {
        this.time = time;
    }

    @Override
    public String b() {
        return status;
    }

    @Override
    public void c(String person) {
        this.person = person;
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
    public void h(String status) {
        this.status = status;
    }

    @Override
    public void i(String dstContent) {
        this.dstContent = dstContent;
    }

    @Override
    public String j() {
        return time;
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
        return person;
    }


    //----------------------------------------------
    // (拡張)

    public String dstText() {
        return g();
    }
    public String dstLanguage() {
        return e();
    }
    public String personName() {
        return n();
    }
    public String srcText() {
        return d();
    }
    public String srcLanguage() {
        return k();
    }

    //----------------------------------------------

}
