/*
 * Immutable record of a one-character kind and two floats, fixed by the constructor.
 */
package unnamed;

/**
 * One recorded drawing command: its kind and two values.
 */
public class DrawCommand {
    public final char kind;
    public final float x;
    public final float y;

    public DrawCommand(char kind, float x, float y) {
        this.kind = kind;
        this.x = x;
        this.y = y;
    }
}
