/*
 * Watches the registration phone field and, on each change, reads the trimmed tag and text of both
 * password fields when both tags are set.
 */
package com.lanvelix.cyberpay.assist.ui;

import com.lanvelix.cyberpay.assist.common.util.MyTextWatcher;

class RegisterTWatcher extends MyTextWatcher  {
	final RegisterActivity activity;
	RegisterTWatcher(RegisterActivity activity) {
		super();
		this.activity=activity;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the activity's fields through its package-private references.
		String phoneNumberString = activity.phoneNumberInput.getText().toString().trim();
		if(null!=activity.passwordInput.getTag()&&null!=activity.confirmPasswordInput.getTag()){
			String pwd = activity.passwordInput.getTag().toString().trim();
			String pwd2 = activity.confirmPasswordInput.getTag().toString().trim();
			String pwdText = activity.passwordInput.getText().toString().trim();
			String pwdText2 = activity.confirmPasswordInput.getText().toString().trim();
		}
	}

}
