/*
 * Entry points into the native Bedrock library that take an instance.
 */
package com.alrono.bedrock;

public class BedrockWrapper {
	
	/**
	 * Hands a URL that opened or reached the activity to the engine.
	 */
	public native void HandleUrl(String url);
}
