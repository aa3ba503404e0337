/*
 * Builds a numeric keypad of four rows of three buttons from a character string and forwards each
 * tap to a `KeyboardListener`. The constructor only sets vertical layout, so nothing appears until
 * `initKeys` runs. The listener can be set before or after `initKeys`, because each button looks
 * it up at tap time.
 */
package pay.winner.cn.payaslibrary.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Description: 支付密码数字键盘,1-9、0 和删除键
 */
public class PawKeyboardView extends LinearLayout {
    /**
     * Read three characters per row, giving four rows: 1-3, 4-6, 7-9, and then a blank, 0 and
     * delete. The space is a blank slot and '<' is the delete key.
     */
    private static final String KEYS = "123456789 0<";
    private KeyboardListener listener;

    public PawKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setIOnKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /** This keyboard shows no key preview, so there is nothing to turn on or off. */
    public void setPreviewEnabled(boolean previewEnabled) {
    }

    public void initKeys() {
        // Clears earlier rows so that calling `initKeys` again does not add a second set of keys.
        removeAllViews();
        // Twelve characters divided by 3 gives 4 rows; a string length that is not a multiple of 3
        // would drop the leftover characters.
        for (int row = 0; row < KEYS.length() / 3; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int i = 0; i < 3; i++) {
                // The key char is copied into a final local so that each button's click listener
                // keeps its own key.
                final char key = KEYS.charAt(row * 3 + i);
                Button button = new Button(getContext());
                button.setText(key == '<' ? "删除" : String.valueOf(key));
                // The blank key stays in the layout as INVISIBLE, not GONE, so it keeps its
                // weighted slot and 0 stays in the middle column.
                button.setVisibility(key == ' ' ? INVISIBLE : VISIBLE);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap with no listener set is ignored.
                        if (listener == null) {
                            return;
                        }
                        if (key == '<') {
                            listener.onDelete();
                        } else {
                            // Digits reach the listener as one-character strings, such as "7".
                            listener.onInput(String.valueOf(key));
                        }
                    }
                });
                // A width of 0 with weight 1 splits each row into three equal columns.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Gets digit taps through `onInput` and taps on the delete key through `onDelete`.
     */
    public interface KeyboardListener {
        void onInput(String key);

        void onDelete();
    }
}
