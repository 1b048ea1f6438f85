// Stand-in for the payment framework's security edit text: on each change it tells the statistician what was typed, keeps the encrypted value as its tag and tells its screen.
package com.lanvelix.cbframework.securitykeyboard.impl;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.securitykeyboard.CBInputEncryptorManager;
import com.lanvelix.cbframework.securitykeyboard.CBInputStatistician;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardInputChangeListener;

public class CBDefaultSecurityEditText extends EditText {

	public CBDefaultSecurityEditText(Context context) {
		this(context, null);
	}

	public CBDefaultSecurityEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTag("");
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				CBInputStatistician statistician = CBFramework.getSecurityKeyboard().getInputStatistician();
				if (statistician != null) {
					statistician.reset();
					for (char c : text.toCharArray()) {
						statistician.input(c);
					}
				}
				setTag(text.length() == 0 ? "" : CBInputEncryptorManager.getEncryptor("default").encrypt(text));
				if (getContext() instanceof CBSecurityKeyboardInputChangeListener) {
					((CBSecurityKeyboardInputChangeListener) getContext()).onInputChange(CBDefaultSecurityEditText.this);
				}
			}
		});
	}
}
