// Stand-in for the payment framework's input statistician: told of each character typed on the security keyboard.
package com.lanvelix.cbframework.securitykeyboard;

public interface CBInputStatistician {

	void input(char c);

	void delete();

	void reset();

	int getStrength();
}
