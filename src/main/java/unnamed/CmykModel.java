/*
 * Describes a color as cyan, magenta, yellow and black percentages from 0 to 100. The extractors
 * map the red, green and blue of the packed color to 100 minus the component divided by 2.55.
 * toColor turns each percentage back into the 0 to 255 scale by multiplying by 2.55, combines it
 * with black and packs the result with Color.rgb. Channels are read in getChannels order.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class CmykModel implements ColorModel {

    @Override
    public List<ColorChannel> getChannels() {
        List<ColorChannel> channels = new ArrayList<>();
        channels.add(new ColorChannel(R.string.pcp_cyan, 0, 100, new CyanExtractor()));
        channels.add(new ColorChannel(R.string.pcp_magenta, 0, 100, new MagentaExtractor()));
        channels.add(new ColorChannel(R.string.pcp_yellow, 0, 100, new YellowExtractor()));
        channels.add(new ColorChannel(R.string.pcp_black, 0, 100, new BlackExtractor()));
        return channels;
    }

    @Override
    public int toColor(List<ColorChannel> channels) {
        return Color.rgb(combineChannel(channels.get(0), channels.get(3)),
                combineChannel(channels.get(1), channels.get(3)), combineChannel(channels.get(2),
                        channels.get(3)));
    }

    private int combineChannel(ColorChannel channel, ColorChannel black) {
        // The int cast covers only the product, so the product is truncated before the integer
        // division. Cyan 20 with black 10 gives 204 * 229.5 = 46818, and 46818 / 255 = 183 red.
        return (int) ((255 - (channel.getValue() * 2.55)) * (255 - (black.getValue() * 2.55))) / 255;
    }

    class CyanExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            // Dividing by 2.55 and then truncating loses precision. Red 200 gives 78.43, cut to
            // 78, so cyan is 22; converting back gives 255 - 56.1 = 198.9 before black is applied.
            return 100 - (int) (Color.red(color) / 2.55);
        }
    }

    class MagentaExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return 100 - (int) (Color.green(color) / 2.55);
        }
    }

    class YellowExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return 100 - (int) (Color.blue(color) / 2.55);
        }
    }

    class BlackExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return 100 - (int) (Color.alpha(color) / 2.55);
        }
    }
}
