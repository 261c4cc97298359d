package channel;

/** Stand-in for the channel library's result: the channel that the packaging step wrote. */
public class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
