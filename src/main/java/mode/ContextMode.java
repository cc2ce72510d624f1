/*
 * Lets its holder end a mode by calling finish.
 */
package mode;

public interface ContextMode {

    void finish();
}
