/*
 * Rewrites the field after every edit by dropping spaces and regrouping the rest into blocks of
 * four, then reports the resulting length, spaces included. It detaches itself while replacing the
 * text so its own edit does not call it again.
 */
package pay.winner.cn.payaslibrary.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Description: 银行卡号输入格式化,每4位数字后加一个空格,并回传输入长度
 */
public class CardNumberFormatWatcher implements TextWatcher {
    private final EditText editText;
    private final LengthListener listener;

    public CardNumberFormatWatcher(EditText editText, LengthListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only spaces are removed; any other character is kept and grouped like a digit.
        String digits = s.toString().replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before indices 4, 8, 12 and so on: "12345678" becomes "1234 5678", and
            // 9 is reported.
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // Replacing only when the text differs leaves an already grouped entry and its cursor
        // untouched.
        if (!formatted.toString().equals(s.toString())) {
            editText.removeTextChangedListener(this);
            s.replace(0, s.length(), formatted);
            editText.addTextChangedListener(this);
        }
        listener.onLengthChanged(s.length());
    }

    public interface LengthListener {
        void onLengthChanged(int count);
    }
}
