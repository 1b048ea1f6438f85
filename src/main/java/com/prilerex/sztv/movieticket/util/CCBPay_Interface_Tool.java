package com.prilerex.sztv.movieticket.util;

/**
 * 建行支付接口工具（MyApplication 保存的支付对象）
 */
public class CCBPay_Interface_Tool {
}
