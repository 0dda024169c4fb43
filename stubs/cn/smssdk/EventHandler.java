/*
 * Stand-in for SMSSDK's cn.smssdk.EventHandler: the app's callback for SMSSDK events.
 */
package cn.smssdk;

public class EventHandler {

	public void onRegister() {
	}

	public void beforeEvent(int event, Object data) {
	}

	public void afterEvent(int event, int result, Object data) {
	}

	public void onUnregister() {
	}
}
