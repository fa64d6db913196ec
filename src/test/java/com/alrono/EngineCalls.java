package com.alrono;

/**
 * What reached the engine stand-in, read from libbedrock, which the activity's class loads.
 */
public class EngineCalls {

	static {
		try {
			Class.forName("com.alrono.Ignition.IgnitionNativeActivity");
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The lines kept since the last take, one per call, each ending in a newline. */
	public static native String take();
}
