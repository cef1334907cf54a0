/*
 * Names the four app markets the certification library distinguishes.
 */
package com.zalbetro.jmcertlib.market;

public enum JMAppMarket {
	GOOGLE,
	TSTORE,
	NAVER,
	SAMSUNG
}
