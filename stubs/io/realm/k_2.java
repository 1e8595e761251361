// Stand-in for the accessor interface Realm generates for the model TalkMessage
// (org.dalteza.android.phone2.logic), under the name the model implements.
package io.realm;

public interface k_2 {
    void a(String value);
    String b();
    void c(String value);
    String d();
    String e();
    void f(String value);
    String g();
    void h(String value);
    void i(String value);
    String j();
    String k();
    void l(String value);
    void m(String value);
    String n();
}
