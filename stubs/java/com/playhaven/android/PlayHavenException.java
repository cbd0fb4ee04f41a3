// Stand-in for the PlayHaven SDK: why a placement could not be loaded.
package com.playhaven.android;

public class PlayHavenException extends Exception {
	public PlayHavenException(String message) {
		super(message);
	}
}
