/*
 * Declares an empty generic class with one type parameter and no members.
 */
package n;

public class Holder<T> {
}
