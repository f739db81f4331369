/*
 * Narrows its parent model to three channels by dropping the first one, and builds an opaque
 * colour from the remaining three by position.
 */
package unnamed;

import android.graphics.Color;

import java.util.List;

/**
 * ARGB without its alpha channel: red, green, blue, each 0..255.
 */
public class RgbModel extends ArgbModel {

    @Override
    public List<ColorChannel> getChannels() {
        // The list the parent returns must be modifiable, because remove is called on it.
        List<ColorChannel> channels = super.getChannels();
        // toColor reads by index, so red, green and blue move up to 0..2.
        channels.remove(0);
        return channels;
    }

    @Override
    public int toColor(List<ColorChannel> channels) {
        // Color.rgb always sets alpha to 255, so the result is fully opaque whatever the parent's
        // first channel held.
        return Color.rgb(channels.get(0).getValue(), channels.get(1).getValue(), channels.get(2).getValue());
    }
}
