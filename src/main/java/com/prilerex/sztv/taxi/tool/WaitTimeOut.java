package com.prilerex.sztv.taxi.tool;

/**
 * 超时 接口
 *
 */
public interface WaitTimeOut {
	// 定时发送查询请求
	void setEachConnect();

	// 超时后取消对话框
	void setCancelDialog();
}
