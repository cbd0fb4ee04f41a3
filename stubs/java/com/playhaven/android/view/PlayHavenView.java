// Stand-in for the PlayHaven SDK: how a full-screen placement was closed.
package com.playhaven.android.view;

public class PlayHavenView {
	public enum DismissType {
		Purchase, SelfClose
	}
}
