// Stand-in for the accessor interface Realm generates for the model HistoryRecord
// (org.dalteza.android.phone2.logic), under the name the model implements.
package io.realm;

public interface org_dalteza_android_phone2_logic_HistoryRecordRealmProxyInterface {
    String realmGet$status();
    void realmSet$status(String value);
    String realmGet$person();
    void realmSet$person(String value);
    String realmGet$srcContent();
    void realmSet$srcContent(String value);
    String realmGet$dstContent();
    void realmSet$dstContent(String value);
    String realmGet$srcLang();
    void realmSet$srcLang(String value);
    String realmGet$dstLang();
    void realmSet$dstLang(String value);
    String realmGet$time();
    void realmSet$time(String value);
}
