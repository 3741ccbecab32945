package app.attrs;

import com.telraren.centuryplay.R;

/**
 * Atributos XML dos componentes do app (res/values/attrs.xml)
 */
public class StyleableAttrIds {

    public static final int[] CUSTOM_INPUT_FIELD = R.styleable.CustomInputField;
}
