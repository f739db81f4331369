/*
 * Single-method callback that receives an int value.
 */
package unnamed;

public interface IntValueListener {
    void onValueChanged(int value);
}
