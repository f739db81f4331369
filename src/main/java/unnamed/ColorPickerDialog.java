/*
 * Builds a colour picker from a ColorModel that the colour mode creates. Each channel is seeded
 * from the initial colour and gets a label, a SeekBar and a value text. Moving any bar writes the
 * channel, reformats its text and repaints the preview from all channels, and OK passes the
 * model's colour to the listener. All four fields are set only by Builder before the fragment is
 * shown, and onCreateDialog reads every one of them.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * Colour picker: a slider for each channel of the colour mode's model, each value shown in the
 * value format, a preview of the colour, and OK handing the colour to the listener.
 */
public class ColorPickerDialog extends DialogFragment {

    private int initialColor;
    private ColorMode colorMode;
    private ValueFormat valueFormat;
    private IntValueListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new model and channel list is made each time the dialog is built. The bar callbacks
        // and the OK handler all read this same list, so it holds the current choice.
        final ColorModel model = colorMode.createModel();
        final List<ColorChannel> channels = model.getChannels();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(getActivity());
        root.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density));
        for (final ColorChannel channel : channels) {
            // Each channel starts from its own component as its converter extracts it from the
            // initial colour.
            channel.setValue(channel.getConverter().extract(initialColor));
            LinearLayout row = new LinearLayout(getActivity());
            TextView label = new TextView(getActivity());
            label.setText(channel.getLabelResId());
            final TextView value = new TextView(getActivity());
            value.setText(format(channel.getValue()));
            SeekBar seekBar = new SeekBar(getActivity());
            // The bar always runs from 0, so the channel's range is shifted by its minimum. For
            // example, a channel from 10 to 50 gets a bar max of 40, and a value of 30 sits at
            // progress 20.
            seekBar.setMax(channel.getMax() - channel.getMin());
            seekBar.setProgress(channel.getValue() - channel.getMin());
            // The listener is attached only after the starting progress is set, so placing the
            // thumb does not run it.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    channel.setValue(progress + channel.getMin());
                    value.setText(format(channel.getValue()));
                    // The whole colour is recomputed from every channel on each move, not just
                    // from the one that changed.
                    preview.setBackgroundColor(model.toColor(channels));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(label);
            row.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value);
            root.addView(row);
        }
        // Paints the preview once for the starting values, because the bar callbacks only repaint
        // after a move.
        preview.setBackgroundColor(model.toColor(channels));
        return new AlertDialog.Builder(getActivity()).setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener gets the channels' values as they are when OK is pressed.
                        // Cancel has no listener and just closes the dialog.
                        listener.onValueChanged(model.toColor(channels));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * HEX gives at least two uppercase digits, so 7 becomes "07" and 255 becomes "FF". Any other
     * format gives plain decimal.
     */
    private String format(int value) {
        return valueFormat == ValueFormat.HEX ? String.format("%02X", value) : String.valueOf(value);
    }

    /**
     * Holds one dialog from the start, and every setter writes straight into its fields. create
     * returns that same instance each time, so a Builder yields a single fragment.
     */
    public static class Builder {
        private final ColorPickerDialog dialog = new ColorPickerDialog();

        public Builder initialColor(int color) {
            dialog.initialColor = color;
            return this;
        }

        public Builder colorMode(ColorMode colorMode) {
            dialog.colorMode = colorMode;
            return this;
        }

        public Builder valueFormat(ValueFormat valueFormat) {
            dialog.valueFormat = valueFormat;
            return this;
        }

        public Builder onColorSelected(IntValueListener listener) {
            dialog.listener = listener;
            return this;
        }

        public ColorPickerDialog create() {
            return dialog;
        }
    }
}
