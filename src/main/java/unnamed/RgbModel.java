package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class RgbModel implements ColorModel {

    @Override
    public List<ColorChannel> getChannels() {
        List<ColorChannel> channels = new ArrayList<>();
        // Order is red, green, blue; toColor reads by index.
        channels.add(new ColorChannel(R.string.pcp_red, 0, 255, new RedExtractor()));
        channels.add(new ColorChannel(R.string.pcp_green, 0, 255, new GreenExtractor()));
        channels.add(new ColorChannel(R.string.pcp_blue, 0, 255, new BlueExtractor()));
        return channels;
    }

    @Override
    public int toColor(List<ColorChannel> channels) {
        return Color.rgb(channels.get(0).getValue(), channels.get(1).getValue(), channels.get(2).getValue());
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
