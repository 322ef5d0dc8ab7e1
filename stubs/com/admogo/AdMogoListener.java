/*
 * Stand-in for the AdMogo ad SDK's listener (the ad service can't be had here): the seven
 * callbacks that GameActivity implements. The stand-in banner calls onClickAd when clicked.
 */
package com.admogo;

public interface AdMogoListener {
	void onClickAd();

	void onCloseMogoDialog();

	void onFailedReceiveAd();

	void onRealClickAd();

	void onReceiveAd();

	void onRequestAd();

	void onCloseAd();
}
