package com.lanvelix.cyberpay.assist.common.util;

import com.lanvelix.cbframework.securitykeyboard.CBInputStatistician;

import java.util.Stack;

/**
 * 用于输入统计，判断密码强度使用。
 */
public class CyberpayInputStatistician implements CBInputStatistician {
	/**
	 * Tracks the class of each typed character so that delete can undo the latest one and the
	 * password rules can be checked without the text itself. Each stack entry is 0 for a digit, 1
	 * for a letter or 2 for anything else; only digits and letters have their own counters.
	 */
	Stack<Integer>	inputHistory	= new Stack<Integer>();

	int				numberLength, charLength;

	@Override
	public void delete() {
		if (!inputHistory.empty()) {
			// Type 2 entries have no counter, so popping one only shortens the history.
			int inputType = inputHistory.pop();
			if (inputType == 0) {
				numberLength--;
			} else if (inputType == 1) {
				charLength--;
			}
		}
	}

	public int getCharLength() {
		return charLength;
	}

	public int getNumberLength() {
		return numberLength;
	}

	/**
	 * *<pre> 按字符集大小与输入长度估算强度 log10(字符集^长度)：
	 *         1.小于6为0（弱）；
	 *         2.6与8之间为1；
	 *         3.8与12之间为2；
	 *         4.大于等于12为3（安全）。
	 * </pre>
	 * 
	 * @return int
	 */
	@Override
	public int getStrength() {
		int level = 0;
		double strength = 0;

		int density = 0;
		int sum = 0;
		if (numberLength > 0)
			density += 10;
		if (charLength > 0)
			density += 26;
		sum = numberLength + charLength;
		// Counts lower than the history size mean at least one symbol was typed, which adds 37 to
		// the character set.
		if (sum < inputHistory.size())
			density += 37;
		// log10(density^n) equals n·log10(density). For example, 8 mixed letters and digits give
		// 8×1.556≈12.4, which is level 3; 6 digits give 6, which is level 1. Empty input gives
		// pow(0,0)=1, so 0. An overflow to Infinity still maps to 3.
		strength = Math.log10(Math.pow(density, inputHistory.size()));

		if (strength < 6) {
			level = 0;
		} else if (strength < 8) {
			level = 1;
		} else if (strength < 12) {
			level = 2;
		} else {
			level = 3;
		}
		return level;
	}

	public String getStrengthString() {
		String result = "W";
		switch (getStrength()) {
		case 0:
			result = "W";
			break;
		case 1:
			result = "M";
			break;
		case 2:
			result = "H";
			break;
		case 3:
			result = "S";
			break;
		}
		return result;
	}

	@Override
	public void input(char c) {
		if (Character.isDigit(c)) {
			numberLength++;
			inputHistory.push(0);
		} else if (Character.isLetter(c)) {
			charLength++;
			inputHistory.push(1);
		} else {
			inputHistory.push(2);
		}
	}

	/**
	 * 长度不得低于6位,不得超过20位即可
	 * 
	 * @return boolean
	 */
	public boolean isOtherPwd() {
		boolean result = false;
		int sum = 0;
		sum = inputHistory.size();
		if (sum >= 6 && sum <= 20) {
			result = true;
		}
		return result;
	}

	public boolean isPwd() {
		boolean result = false;
		int sum = 0;
		sum = inputHistory.size();
		LoggerUtil.warn("isPwd", "sum====>" + sum);
		// A valid password needs 8 to 20 characters with at least one digit and one letter;
		// isOtherPwd checks only the 6–20 length.
		if (sum >= 8 && sum <= 20 && numberLength != 0 && charLength != 0) {
			result = true;
		}
		return result;
	}

	@Override
	public void reset() {
		numberLength = 0;
		charLength = 0;
		inputHistory.clear();
	}
}
