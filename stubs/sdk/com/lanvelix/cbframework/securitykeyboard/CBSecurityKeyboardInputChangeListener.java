// Stand-in for the payment framework's security-input listener: told when a security field's content changes.
package com.lanvelix.cbframework.securitykeyboard;

import android.view.View;

public interface CBSecurityKeyboardInputChangeListener {

	void onInputChange(View requester);
}
