// Stand-in for the publisher's SGAgent SDK: the push registration listener.
package com.calvotor.sdk.agent.listener;

import android.os.Bundle;

public interface SGPushListener {
	void onRegistered();

	void onRegistrationError(String error);

	void onPushMessageReceived(Bundle pushValues);
}
