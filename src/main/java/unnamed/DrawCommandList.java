/*
 * Records drawing actions as an ordered list of DrawCommand entries, each holding a char kind code
 * and two numeric values. Point commands pass the caller's coordinates through unchanged. Color
 * commands pack the green-blue half into the first value and red into the second. Shape commands
 * carry the shape in the first value, and the brush-size, mode and color-source commands carry
 * zeros. The kind codes written here are 3 stroke color, 4 shape, 5 random color, 6 cycling color,
 * 7 draw mode, 8 offset mode, 9 fill color and 11 to 14 brush sizes. clear empties only the list;
 * cursor and savedCount keep their values.
 */
package unnamed;

import android.content.Context;

import com.belvotia.neoneffect.R;

import java.util.ArrayList;
import java.util.List;

public class DrawCommandList {
    Context context;
    String folderName;
    List<DrawCommand> commands;
    int cursor;
    int savedCount;

    public DrawCommandList(Context context) {
        cursor = 0;
        savedCount = 0;
        this.context = context;
        folderName = this.context.getResources().getString(R.string.myFolder);
        commands = new ArrayList<>();
    }

    public void clear() {
        commands.clear();
    }

    /**
     * kind is narrowed to char, so values below 0 or above 65535 wrap instead of failing.
     */
    public void addCommand(int kind, float x, float y) {
        commands.add(new DrawCommand((char) kind, x, y));
    }

    public void addStrokeColor(int color) {
        // Bits 16 to 23 go to red and the low 16 bits to greenBlue, and the alpha byte is dropped.
        // After the short cast, low halves above 0x7fff turn negative; e.g. 0xff00ffff stores -1.
        int red = (0xff0000 & color) >> 16;
        int greenBlue = (0x00ffff & color);
        commands.add(new DrawCommand((char) 3, (short) greenBlue, (short) red));
    }


    public void addRandomColor() {
        commands.add(new DrawCommand((char) 5, 0, 0));
    }

    public void addCyclingColor() {
        commands.add(new DrawCommand((char) 6, 0, 0));
    }

    public void addDrawMode() {
        commands.add(new DrawCommand((char) 7, 0, 0));
    }

    public void addOffsetMode() {
        commands.add(new DrawCommand((char) 8, 0, 0));
    }

    /**
     * Uses the same packing as addStrokeColor under kind 9. For example, 0xff123456 stores
     * greenBlue 0x3456 and red 0x12.
     */
    public void addFillColor(int color) {
        int red = (0xff0000 & color) >> 16;
        int greenBlue = (0x00ffff & color);
        commands.add(new DrawCommand((char) 9, (short) greenBlue, (short) red));
    }

    public void addBrushSmall() {
        commands.add(new DrawCommand((char) 11, 0, 0));
    }

    public void addBrushNormal() {
        commands.add(new DrawCommand((char) 12, 0, 0));
    }

    public void addBrushLarge() {
        commands.add(new DrawCommand((char) 13, 0, 0));
    }

    public void addBrushXLarge() {
        commands.add(new DrawCommand((char) 14, 0, 0));
    }

    public void addShape(int shape) {
        // shape is cast to short, so shapes above 32767 wrap.
        commands.add(new DrawCommand((char) 4, (short) shape, 0));
    }
}
