/*
 * Checks the colour picker's models against known colours: the channels and ranges each ColorMode
 * gives, the colour a set of channel values builds, and the values each channel's converter
 * extracts. A mode creates a new ColorModel, the model lists its ColorChannels, and toColor builds
 * a colour from the channels handed back to it. The helpers make a fresh model on every call, so
 * nothing carries over between assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorModelTest {

    /** The channels of a model, each set to the given value, as the picker sets them. */
    private static int toColor(ColorMode mode, int... values) {
        ColorModel model = mode.createModel();
        List<ColorChannel> channels = model.getChannels();
        // Stops at once if the number of values given doesn't match the mode's channel count.
        assertEquals(values.length, channels.size());
        for (int i = 0; i < values.length; i++) {
            channels.get(i).setValue(values[i]);
        }
        return model.toColor(channels);
    }

    private static List<Integer> extract(ColorMode mode, int color) {
        List<Integer> values = new ArrayList<>();
        for (ColorChannel channel : mode.createModel().getChannels()) {
            // Only the converter is used, and no channel value is set.
            values.add(channel.getConverter().extract(color));
        }
        return values;
    }

    private static List<Integer> labels(ColorMode mode) {
        List<Integer> labels = new ArrayList<>();
        for (ColorChannel channel : mode.createModel().getChannels()) {
            labels.add(channel.getLabelResId());
        }
        return labels;
    }

    @Test
    public void eachModeHasItsChannels() {
        assertEquals(List.of(R.string.pcp_red, R.string.pcp_green, R.string.pcp_blue), labels(ColorMode.RGB));
        assertEquals(List.of(R.string.pcp_alpha, R.string.pcp_red, R.string.pcp_green, R.string.pcp_blue), labels(ColorMode.ARGB));
        assertEquals(List.of(R.string.pcp_hue, R.string.pcp_saturation, R.string.pcp_value), labels(ColorMode.HSV));
        assertEquals(List.of(R.string.pcp_hue, R.string.pcp_saturation, R.string.pcp_lightness), labels(ColorMode.HSL));
        assertEquals(List.of(R.string.pcp_cyan, R.string.pcp_magenta, R.string.pcp_yellow, R.string.pcp_black), labels(ColorMode.CMYK));
        assertEquals(List.of(R.string.pcp_cyan, R.string.pcp_magenta, R.string.pcp_yellow, R.string.pcp_black), labels(ColorMode.CMYK255));
        ColorChannel hue = ColorMode.HSL.createModel().getChannels().get(0);
        assertEquals(0, hue.getMin());
        assertEquals(360, hue.getMax());
        // Index 3 is black: CMYK counts it in percent, CMYK255 from 0 to 255.
        assertEquals(100, ColorMode.CMYK.createModel().getChannels().get(3).getMax());
        assertEquals(255, ColorMode.CMYK255.createModel().getChannels().get(3).getMax());
    }

    @Test
    public void channelValuesNameTheirColour() {
        int orange = Color.rgb(255, 128, 0);
        assertEquals(orange, toColor(ColorMode.RGB, 255, 128, 0));
        assertEquals(Color.argb(128, 255, 128, 0), toColor(ColorMode.ARGB, 128, 255, 128, 0));
        assertEquals(Color.GREEN, toColor(ColorMode.HSV, 120, 100, 100));
        assertEquals(Color.BLUE, toColor(ColorMode.HSL, 240, 100, 50));
        assertEquals(Color.RED, toColor(ColorMode.CMYK, 0, 100, 100, 0));
        // With 20% cyan and 10% black, red is 255 x 0.8 x 0.9 = 183.6, and green and blue are 255
        // x 0.9 = 229.5; these come out as 183 and 229.
        assertEquals(Color.rgb(183, 229, 229), toColor(ColorMode.CMYK, 20, 0, 0, 10));
        // With 55 and 51 out of 255, red is 255 x 200/255 x 204/255 = 160, and green and blue are
        // 204.
        assertEquals(Color.rgb(160, 204, 204), toColor(ColorMode.CMYK255, 55, 0, 0, 51));
        assertEquals(Color.BLACK, toColor(ColorMode.CMYK255, 0, 0, 0, 255));
    }

    @Test
    public void plainChannelsExtractFromAColour() {
        int color = Color.argb(128, 255, 128, 0);
        assertEquals(List.of(255, 128, 0), extract(ColorMode.RGB, color));
        assertEquals(List.of(128, 255, 128, 0), extract(ColorMode.ARGB, color));
        // For orange, black is 0 because the top channel is 255, magenta is 255 - 128 = 127, and
        // yellow is 255.
        assertEquals(List.of(0, 127, 255, 0), extract(ColorMode.CMYK255, Color.rgb(255, 128, 0)));
        // The hue 60 x 128/255 = 30.1 is given as 30.
        assertEquals(List.of(30, 100, 100), extract(ColorMode.HSV, Color.rgb(255, 128, 0)));
        // Magenta 127/255 = 49.8% is given as 50.
        assertEquals(List.of(0, 50, 100, 0), extract(ColorMode.CMYK, Color.rgb(255, 128, 0)));
        // For (255, 153, 153), the top 1 and bottom 0.6 give L = 0.8; above one half, S = 0.4 / (2
        // - 1.6) = 1, hence 100 and 80.
        assertEquals(List.of(0, 100, 50), extract(ColorMode.HSL, Color.RED));
        // a light colour: lightness above one half
        assertEquals(List.of(0, 100, 80), extract(ColorMode.HSL, Color.rgb(255, 153, 153)));
        // RGB rebuilds what it extracted
        ColorModel rgb = ColorMode.RGB.createModel();
        // The same list is filled from extract and passed back, so RGB must round-trip exactly.
        List<ColorChannel> channels = rgb.getChannels();
        for (ColorChannel channel : channels) {
            channel.setValue(channel.getConverter().extract(Color.rgb(12, 34, 56)));
        }
        assertEquals(Color.rgb(12, 34, 56), rgb.toColor(channels));
    }
}
