/*
 * Holds the current market name as a static string defaulting to "Google"; setMarketType maps
 * Samsung, Naver and Tstore to their names and any other value, null included, back to "Google".
 */
package com.zalbetro.jminfolib;

public class JMInfoMarket {
	private static String MARKET_NAME = "Google";

	private static String google = "Google";
	private static String samsung = "Samsung";
	private static String naver = "Naver";
	private static String tstore = "Tstore";
	public static void setMarketType(E_Market eMarket) {
		if (eMarket == E_Market.Samsung)
			MARKET_NAME = samsung;
		else if (eMarket == E_Market.Naver)
			MARKET_NAME = naver;
		else if (eMarket == E_Market.Tstore)
			MARKET_NAME = tstore;
		else
			MARKET_NAME = google;

	}

	public static String getMarketType() {return MARKET_NAME;}

	public enum E_Market {
		Google,
		Samsung,
		Naver,
		Tstore
	}
}
