/*
 * Contract pairing a list of channels with the conversion of their values back into a packed
 * color.
 */
package unnamed;

import java.util.List;

public interface ColorModel {

    List<ColorChannel> getChannels();

    int toColor(List<ColorChannel> channels);
}
