/*
 * Describes a color as cyan, magenta, yellow and black channels, each from 0 to 255. The cyan,
 * magenta and yellow extractors give 255 minus the red, green and blue of the packed color.
 * toColor reverses this by combining each of those channels with black and packing the result with
 * Color.rgb. The list must keep the order of getChannels, with black last.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Cmyk255Model implements ColorModel {

    @Override
    public List<ColorChannel> getChannels() {
        List<ColorChannel> channels = new ArrayList<>();
        channels.add(new ColorChannel(R.string.pcp_cyan, 0, 255, new CyanExtractor()));
        channels.add(new ColorChannel(R.string.pcp_magenta, 0, 255, new MagentaExtractor()));
        channels.add(new ColorChannel(R.string.pcp_yellow, 0, 255, new YellowExtractor()));
        channels.add(new ColorChannel(R.string.pcp_black, 0, 255, new BlackExtractor()));
        return channels;
    }

    @Override
    public int toColor(List<ColorChannel> channels) {
        return Color.rgb(combineChannel(channels.get(0), channels.get(3)),
                combineChannel(channels.get(1), channels.get(3)), combineChannel(channels.get(2),
                        channels.get(3)));
    }

    /**
     * Multiplies the inverted channel by the inverted black and rescales by 255. Cyan 55 with
     * black 51 gives (200 * 204) / 255 = 160 red. Integer division rounds down, and black at 255
     * makes every component 0.
     */
    private int combineChannel(ColorChannel channel, ColorChannel black) {
        return ((255 - channel.getValue()) * (255 - black.getValue())) / 255;
    }

    class CyanExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return 255 - Color.red(color);
        }
    }

    class MagentaExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return 255 - Color.green(color);
        }
    }

    class YellowExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return 255 - Color.blue(color);
        }
    }

    class BlackExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return 255 - Color.alpha(color);
        }
    }
}
