/*
 * Interface with one method, onBackPressed, which implementers answer with a boolean.
 */
package mellavan;

public interface IOnBackPressed {
    boolean onBackPressed();
}
