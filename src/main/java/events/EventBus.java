/*
 * Takes an ItemSource posted to it by whoever holds the bus.
 */
package events;

public interface EventBus {

    void post(ItemSource source);
}
