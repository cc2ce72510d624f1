/*
 * An abstract event whose only state is a public int id.
 */
package channel;

public abstract class ChannelEvent {

    public int id;
}
