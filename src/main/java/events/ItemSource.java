/*
 * A marker interface with no methods, used as a posted item's type.
 */
package events;

public interface ItemSource {
}
