/*
 * Holds one channel of a color model: a label string resource, an integer range, a mutable value
 * and a converter that pulls the channel's value out of a packed color int.
 */
package unnamed;

public final class ColorChannel {

    private final int labelResId;
    private final int min;
    private final int max;
    private final ChannelConverter converter;

    /**
     * Starts at 0; setValue stores whatever int it is given without comparing it to min or max.
     */
    private int value = 0;

    public ColorChannel(int labelResId, int min, int max, ChannelConverter converter) {
        this.labelResId = labelResId;
        this.min = min;
        this.max = max;
        this.converter = converter;
    }

    public int getLabelResId() {
        return this.labelResId;
    }

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

    public ChannelConverter getConverter() {
        return this.converter;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Maps a packed color int to this channel's value, in the channel's own units and range.
     */
    public interface ChannelConverter {
        int extract(int color);
    }
}
