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

import app.attrs.StyleableAttrIds;

public class CustomInputField extends LinearLayout {
	private AppCompatTextView labelView;
	private AppCompatAutoCompleteTextView inputField;

	public CustomInputField(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_text_input, this);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrIds.CUSTOM_INPUT_FIELD, 0, 0);
		try {
			labelView = this.findViewById(R.id.text_input_label);
			labelView.setTextColor(typedArray.getColor(9, Color.BLACK));
			labelView.setBackgroundColor(typedArray.getColor(8, Color.BLACK));
			String text = typedArray.getString(7);
			if (text != null && !text.isEmpty()) {
				labelView.setText(text);
				labelView.setVisibility(VISIBLE);
			} else {
				labelView.setVisibility(GONE);
			}

			inputField = this.findViewById(R.id.text_input_field);
			inputField.setTextColor(typedArray.getColor(6, Color.BLACK));
			inputField.setHintTextColor(typedArray.getColor(4, Color.BLACK));
			inputField.setHint(typedArray.getString(3));
			inputField.setBackground(typedArray.getDrawable(5));

			int count = typedArray.getIndexCount();
			for (int i = 0; i < count; i++) {
				int attr = typedArray.getIndex(i);

				switch (attr) {
					case 1:
						inputField.setInputType(typedArray.getInt(attr, 0));
						break;
					case 0:
						int maxLength = typedArray.getInt(attr, 0);
						inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
						break;
					case 2:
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

	public void moveCursorToEnd() {
		inputField.setSelection(inputField.length());
	}

	public void showAsPlainText() {
		inputField.setTransformationMethod(null);
	}

	public String getText() {
		return inputField.getText().toString();
	}

	public AppCompatAutoCompleteTextView getTextInputField() {
		return inputField;
	}

	public AppCompatTextView getTextInputLabel() {
		return labelView;
	}

	@Override
	public void setEnabled(boolean enabled) {
		inputField.setEnabled(enabled);
	}

	public void setError(CharSequence text) {
		inputField.setError(text);
	}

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
