/*
 * An empty abstract class that holds no state and no behaviour.
 */
package androidx.fragment.app;

public abstract class u_2 {
}
