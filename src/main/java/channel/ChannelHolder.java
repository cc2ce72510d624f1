/*
 * Pairs a SinkOwner, which holds some sink object, with integer event ids.
 */
package channel;

import java.util.Collection;

public abstract class ChannelHolder {

    public SinkOwner sinkOwner;
    public Collection<Integer> events;

    public abstract static class SinkOwner {

        public Object sink;
    }
}
