package app.chat.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alladex.app.cyrinex.R;

/**
 * A chip for one chosen contact: the name and a cancel button after it. The screens that pick
 * recipients or chat members add one per choice and hang their own removal on the cancel button.
 */
public class ContactChipView extends LinearLayout {
    private final TextView nameView;
    private final ImageView cancelButton;

    public ContactChipView(Context context, String name) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        nameView.setText(name);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cancelButton = new ImageView(context);
        cancelButton.setImageResource(R.drawable.round_cancel);
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Pads the chip by the same amount on every side. */
    public void setButtonPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public String getName() {
        return nameView.getText().toString();
    }
}
