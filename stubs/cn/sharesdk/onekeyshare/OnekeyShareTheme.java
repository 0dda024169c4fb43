/*
 * Stand-in for ShareSDK's onekeyshare cn.sharesdk.onekeyshare.OnekeyShareTheme (look of the share page).
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
