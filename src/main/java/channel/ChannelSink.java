/*
 * Takes each ChannelEvent passed to dispatch; implementations decide its handling.
 */
package channel;

public interface ChannelSink {

    void dispatch(ChannelEvent event);
}
