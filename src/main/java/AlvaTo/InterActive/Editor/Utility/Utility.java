package AlvaTo.InterActive.Editor.Utility;

import AlvaTo.InterActive.Editor.TextInterface.Internal.SmIaECAJavaLogger;

public class Utility{
	public static native void coInitializeCOM();

	// Loads the native library that implements the methods above; failures are only logged.
	static {
		try {
			System.loadLibrary("SmIaECADocumentJNI");
		} catch (Throwable e) {
			SmIaECAJavaLogger.instance.error("Cannot load SmIaECADocumentJNI. Error: " + e.getMessage());
		}
	}
}
