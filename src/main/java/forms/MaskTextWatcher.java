package forms;

import android.text.Editable;
import android.text.TextWatcher;

import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

/**
 * Formats a field's digits with a mask ("###.###.###-##", '#' = a digit) as they are typed. With an other mask, the
 * field switches to it once it holds more than switchLength digits (CPF to CNPJ, 8 to 9 digit phones).
 */
public class MaskTextWatcher implements TextWatcher {

    private final String mask;
    private final int switchLength;
    private final String otherMask;
    private final CustomInputField field;
    private boolean formatting;

    public MaskTextWatcher(String mask, int switchLength, String otherMask, CustomInputField field) {
        this.mask = mask;
        this.switchLength = switchLength;
        this.otherMask = otherMask;
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String digits = s.toString().replaceAll("\\D", "");
        String current = otherMask != null && switchLength > 0 && digits.length() > switchLength ? otherMask : mask;
        StringBuilder masked = new StringBuilder();
        int next = 0;
        for (int i = 0; i < current.length() && next < digits.length(); i++) {
            masked.append(current.charAt(i) == '#' ? digits.charAt(next++) : current.charAt(i));
        }
        if (masked.toString().equals(s.toString())) return;
        formatting = true;
        field.setText(masked.toString());
        field.moveCursorToEnd();
        formatting = false;
    }
}
