// Stand-in for Retrofit's call (retrofit2.Call), the answer type of RequestService.requestParam.
// Nothing makes or runs a call, so it has no members.
package retrofit2;

public interface Call<T> extends Cloneable {
}
