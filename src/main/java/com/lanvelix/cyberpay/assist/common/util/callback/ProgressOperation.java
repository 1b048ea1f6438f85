package com.lanvelix.cyberpay.assist.common.util.callback;

/**
 * 根据重要流程，判断用户取消操作
 * 
 *
 */
public interface ProgressOperation {
	/**
	 * 取消操作
	 */
	void cancel();
}
