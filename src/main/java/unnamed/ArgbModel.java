/*
 * Describes an alpha-red-green-blue color as four channels, each ranging 0 to 255. Each channel
 * reads its value from a packed color int through an extractor that calls the matching Color
 * getter. toColor reads the channels back in the same order, alpha first, and packs them with
 * Color.argb. The list passed to toColor must therefore keep the order and length that getChannels
 * builds.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ArgbModel implements ColorModel {

    @Override
    public List<ColorChannel> getChannels() {
        // Each call builds a new list of new channel objects, so each caller holds its own values,
        // and every value starts at 0.
        List<ColorChannel> channels = new ArrayList<>();
        channels.add(new ColorChannel(R.string.pcp_alpha, 0, 255, new AlphaExtractor()));
        channels.add(new ColorChannel(R.string.pcp_red, 0, 255, new RedExtractor()));
        channels.add(new ColorChannel(R.string.pcp_green, 0, 255, new GreenExtractor()));
        channels.add(new ColorChannel(R.string.pcp_blue, 0, 255, new BlueExtractor()));
        return channels;
    }

    @Override
    public int toColor(List<ColorChannel> channels) {
        return Color.argb(channels.get(0).getValue(),
                channels.get(1).getValue(), channels.get(2)
                        .getValue(), channels.get(3).getValue()
        );
    }

    class AlphaExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return Color.alpha(color);
        }
    }

    class RedExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return Color.red(color);
        }
    }

    class GreenExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return Color.green(color);
        }
    }

    class BlueExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return Color.blue(color);
        }
    }
}
