// Stand-in for the payment framework's constants: the base address of the payment server's pages.
package com.lanvelix.cbframework;

public class CBConstant {

	public static final String URL_BASE = "http://cyberpay.bank.example/cyberpay";
}
