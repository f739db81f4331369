/*
 * Wraps a Dialog built from one layout. The setters fill its heading, message and icon views, and
 * addButton appends styled buttons to its button row. Nothing here dismisses the dialog on a
 * click: the listeners decide, and they must call dismiss themselves.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotia.neoneffect.R;

/**
 * The app's confirm dialog: an icon, a heading, a message, a row of coloured buttons and a close icon.
 */
public class PopupDialog {
    private final Dialog dialog;

    public PopupDialog(Context context) {
        dialog = new Dialog(context);
        // The title feature must be requested before setContentView, because Android throws if it
        // is requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup);
        // Runs after the content is set so the window spans the full width and is only as tall as
        // its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setHeading(String heading) {
        ((TextView) dialog.findViewById(R.id.pdlg_heading)).setText(heading);
    }

    public void setMessage(String message) {
        ((TextView) dialog.findViewById(R.id.pdlg_message)).setText(message);
    }

    public void setIcon(int drawableRes) {
        ((ImageView) dialog.findViewById(R.id.pdlg_icon)).setImageResource(drawableRes);
    }

    /**
     * The close icon only runs the listener, so the dialog stays open unless the listener
     * dismisses it.
     */
    public void setCloseListener(final DialogButtonListener listener) {
        dialog.findViewById(R.id.pdlg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    /**
     * Buttons are appended in call order. Each one has width 0 and weight 1, so all buttons share
     * the row equally. The colour arguments are resource ids resolved through the dialog's
     * context.
     */
    public void addButton(String text, int textColorRes, int backgroundColorRes, final DialogButtonListener listener) {
        Context context = dialog.getContext();
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(context, textColorRes));
        button.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // The margins are raw pixels, not density-scaled units.
        params.setMargins(8, 8, 8, 8);
        ((LinearLayout) dialog.findViewById(R.id.pdlg_buttons)).addView(button, params);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
