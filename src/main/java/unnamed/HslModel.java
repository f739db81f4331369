/*
 * Describes a color by hue, saturation and lightness, built on Android's HSV support. The
 * extractors convert the packed color to HSV with Color.colorToHSV, convert that to HSL, and scale
 * saturation and lightness to 0 to 100. toColor divides those two values by 100, converts HSL to
 * HSV and packs the result with Color.HSVToColor, so channels must stay in getChannels order.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class HslModel implements ColorModel {

    private float[] colorToHsl(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsvToHsl(hsv);
    }

    private float[] hsvToHsl(float[] hsv) {
        float h = hsv[0];
        float s = hsv[1];
        float v = hsv[2];
        float[] hsl = new float[3];
        hsl[0] = h;
        // Here l is twice the lightness, and the saturation divisor depends on which half l falls
        // in. For example, s 0.5 and v 0.8 give l 1.2, saturation 0.4 / 0.8 = 0.5 and lightness
        // 0.6.
        float l = (2f - s) * v;
        hsl[1] = s * v / (l < 1f ? l : 2f - l);
        hsl[2] = l / 2f;
        return hsl;
    }

    private float[] hslToHsv(float[] hsl) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];
        // Going back, s 0.5 and l 0.6 give c 0.2, so HSV saturation is 0.4 / 0.8 = 0.5 and value
        // is 0.8, reversing the example above.
        float c = s * (l < .5 ? l : 1 - l);
        // Keeps l + c above zero so that lightness 0 does not divide zero by zero; a gray then
        // gets a tiny HSV saturation instead of 0.
        if (c == 0) c = 0.001f;
        float[] hsv = new float[3];
        hsv[0] = h;
        hsv[1] = 2f * c / (l + c);
        hsv[2] = l + c;
        return hsv;
    }

    @Override
    public List<ColorChannel> getChannels() {
        List<ColorChannel> channels = new ArrayList<>();
        channels.add(new ColorChannel(R.string.pcp_hue, 0, 360, new HueExtractor()));
        channels.add(new ColorChannel(R.string.pcp_saturation, 0, 100, new SaturationExtractor()));
        channels.add(new ColorChannel(R.string.pcp_lightness, 0, 100, new LightnessExtractor()));
        return channels;
    }

    @Override
    public int toColor(List<ColorChannel> channels) {
        float h = channels.get(0).getValue();
        float s = channels.get(1).getValue() / 100f;
        float l = channels.get(2).getValue() / 100f;
        return Color.HSVToColor(hslToHsv(new float[]{h, s, l}));
    }

    class HueExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return (int) colorToHsl(color)[0];
        }
    }

    class SaturationExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return (int) (colorToHsl(color)[1] * 100);
        }
    }

    class LightnessExtractor implements ColorChannel.ChannelConverter {
        @Override
        public int extract(int color) {
            return (int) (colorToHsl(color)[2] * 100);
        }
    }
}
