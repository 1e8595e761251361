// Stand-in for the accessor interface Realm generates for the model TalkMessage
// (org.dalteza.android.phone2.logic), under the name the model implements.
package io.realm;

public interface org_dalteza_android_phone2_logic_TalkMessageRealmProxyInterface {
    String realmGet$time();
    void realmSet$time(String value);
    String realmGet$sender();
    void realmSet$sender(String value);
    String realmGet$srcContent();
    void realmSet$srcContent(String value);
    String realmGet$dstContent();
    void realmSet$dstContent(String value);
    String realmGet$srcLang();
    void realmSet$srcLang(String value);
    String realmGet$dstLang();
    void realmSet$dstLang(String value);
    String realmGet$note();
    void realmSet$note(String value);
}
