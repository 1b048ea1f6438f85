package com.prilerex.sztv.violation.util;

/**
 * 后台任务用到的类型
 */
public class Constants {

	// 任务参数（打车任务不带参数）
	public static class Params {
	}
}
