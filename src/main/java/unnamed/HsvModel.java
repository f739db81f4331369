/*
 * Describes a color by hue from 0 to 360, and by saturation and value from 0 to 100. The
 * extractors run Color.colorToHSV on the packed color and scale the 0 to 1 fractions by 100,
 * truncating. toColor divides them back by 100 and packs the result with Color.HSVToColor, reading
 * channels in getChannels order.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class HsvModel implements ColorModel {

    private float[] colorToHsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    @Override
    public List<ColorChannel> getChannels() {
        List<ColorChannel> channels = new ArrayList<>();
        channels.add(new ColorChannel(R.string.pcp_hue, 0, 360, new HueExtractor()));
        channels.add(new ColorChannel(R.string.pcp_saturation, 0, 100, new SaturationExtractor()));
        channels.add(new ColorChannel(R.string.pcp_value, 0, 100, new ValueExtractor()));
        return channels;
    }

    @Override
    public int toColor(List<ColorChannel> channels) {
        float h = channels.get(0).getValue();
        float s = channels.get(1).getValue() / 100f;
        float v = channels.get(2).getValue() / 100f;
        // The packed result is fully opaque, so any alpha of the extracted color is not carried
        // back.
        return Color.HSVToColor(new float[]{h, s, v});
    }

    class HueExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return (int) colorToHsv(color)[0];
        }
    }

    class SaturationExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            // Truncates rather than rounds: saturation 0.999 becomes 99, so a round trip can drop
            // one step.
            return (int) (colorToHsv(color)[1] * 100);
        }
    }

    class ValueExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return (int) (colorToHsv(color)[2] * 100);
        }
    }
}
