/*
 * Wraps a label and an autocomplete text input in one view, set up from custom XML attributes:
 * colors default to black when absent, the label is hidden unless label text is given, and android
 * inputType, maxLength and imeOptions are passed on to the input. The other methods delegate to
 * the inner input or label, so callers set text, errors, filters and watchers without reaching
 * into the layout.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;

public class CustomInputField extends LinearLayout {
	private AppCompatTextView labelView;
	private AppCompatAutoCompleteTextView inputField;

	public CustomInputField(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_text_input, this);

		// The TypedArray is recycled in the finally block, so it is released even if a lookup
		// throws.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomInputField, 0, 0);
		try {
			labelView = this.findViewById(R.id.text_input_label);
			labelView.setTextColor(typedArray.getColor(R.styleable.CustomInputField_fieldLabelTextColor, Color.BLACK));
			labelView.setBackgroundColor(typedArray.getColor(R.styleable.CustomInputField_fieldLabelBackground, Color.BLACK));
			String text = typedArray.getString(R.styleable.CustomInputField_fieldLabelText);
			if (text != null && !text.isEmpty()) {
				labelView.setText(text);
				labelView.setVisibility(VISIBLE);
			} else {
				labelView.setVisibility(GONE);
			}

			inputField = this.findViewById(R.id.text_input_field);
			inputField.setTextColor(typedArray.getColor(R.styleable.CustomInputField_fieldTextColor, Color.BLACK));
			inputField.setHintTextColor(typedArray.getColor(R.styleable.CustomInputField_fieldHintColor, Color.BLACK));
			inputField.setHint(typedArray.getString(R.styleable.CustomInputField_fieldHint));
			inputField.setBackground(typedArray.getDrawable(R.styleable.CustomInputField_fieldInputBackground));

			// Only attributes actually set in XML are visited, so the input keeps its own
			// inputType, length limit and imeOptions when these are omitted.
			int count = typedArray.getIndexCount();
			for (int i = 0; i < count; i++) {
				int attr = typedArray.getIndex(i);

				switch (attr) {
					case R.styleable.CustomInputField_android_inputType:
						inputField.setInputType(typedArray.getInt(attr, 0));
						break;
					case R.styleable.CustomInputField_android_maxLength:
						int maxLength = typedArray.getInt(attr, 0);
						inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
						break;
					case R.styleable.CustomInputField_android_imeOptions:
						inputField.setImeOptions(typedArray.getInt(attr, 0));
						break;
					default:
						break;
				}
			}
		} finally {
			typedArray.recycle();
		}
	}

	public void addTextWatcher(TextWatcher textWatcher) {
		inputField.addTextChangedListener(textWatcher);
	}

	public void showAsPassword() {
		inputField.setTransformationMethod(new PasswordTransformationMethod());
	}

	/**
	 * Places the cursor after the last character.
	 */
	public void moveCursorToEnd() {
		inputField.setSelection(inputField.length());
	}

	public void showAsPlainText() {
		inputField.setTransformationMethod(null);
	}

	/**
	 * Returns a String copy of the current text rather than the live Editable.
	 */
	public String getText() {
		return inputField.getText().toString();
	}

	public AppCompatAutoCompleteTextView getTextInputField() {
		return inputField;
	}

	public AppCompatTextView getTextInputLabel() {
		return labelView;
	}

	/**
	 * Enables or disables only the inner input; the LinearLayout's own enabled state is unchanged
	 * because super is not called.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		inputField.setEnabled(enabled);
	}

	public void setError(CharSequence text) {
		inputField.setError(text);
	}

	/**
	 * Replaces all existing filters, including the one built from android:maxLength.
	 */
	public void setFilters(InputFilter[] filters) {
		inputField.setFilters(filters);
	}

	public void setHint(String text) {
		inputField.setHint(text);
	}

	public void setLabelText(String text) {
		labelView.setText(text);
	}

	public void setLabelTextColor(int color) {
		labelView.setTextColor(color);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		inputField.setOnEditorActionListener(listener);
	}

	public void setSelection(int start) {
		inputField.setSelection(start);
	}

	public void setText(String text) {
		inputField.setText(text);
	}

	public void setTextColor(int color) {
		inputField.setTextColor(color);
	}
}
