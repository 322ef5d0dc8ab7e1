/*
 * Stand-in for the AdMogo ad SDK's manager (the ad service can't be had here). The stand-in
 * keeps no ads, so clear() has nothing to free.
 */
package com.admogo;

public class AdMogoManager {
	public static void clear() {
	}
}
