/*
 * Supplies stroke colors, either a fixed color or picks from a 25-entry palette. Mode 0 returns
 * fixedColor, while modes 1 and 2 both draw a random index in 0 to 23 that differs from the
 * previous one when possible. DrawingBoard asks for one color per stroke in mode 1 and one per
 * point in mode 2. The seed is fixed at 1, so the color sequence repeats after every resetSeed.
 */
package unnamed;

import java.util.Random;

public class RandomColorSource {
    Random random;
    int lastIndex;
    int fixedColor = 0;
    int mode = 1;
    static int[] PALETTE = {
            0xffffffff, 0xff000000, 0xffffff00, 0xffcccc33,
            0xffffcc00, 0xffcc9900, 0xffff6600, 0xffff3300,
            0xffff0033, 0xffff0066, 0xffff00ff, 0xff9900cc,
            0xff6600ff, 0xff330099, 0xff333399, 0xff3365ff,
            0xff0033ff, 0xff00ffff, 0xff33ffcc, 0xff00cc99,
            0xff33cc66, 0xff00ff66, 0xff00ff00, 0xff33cc00,
            0xff00cc33
    };

    public RandomColorSource() {
        random = new Random(1);
        resetSeed();
    }

    void resetSeed() {
        random.setSeed(1L);
        // This first draw only primes lastIndex, so the first color returned after a reset differs
        // from it.
        lastIndex = random.nextInt(24);
        fixedColor = 0;
        mode = 1;
    }

    public void setFixedColor(int color) {
        mode = 0;
        fixedColor = color;
    }

    public void useRandomColor() {
        mode = 1;
    }

    public void useCyclingColor() {
        mode = 2;
    }

    int nextColor() {
        if (mode == 0)
            return fixedColor;
        int pick = 0;
        // try to avoid repeating the previous color
        for (int tries = 0; tries < 100; ++tries) {
            pick = random.nextInt(24);
            if (pick != lastIndex)
                break;
        }
        lastIndex = pick;
        return PALETTE[lastIndex];
    }

}
