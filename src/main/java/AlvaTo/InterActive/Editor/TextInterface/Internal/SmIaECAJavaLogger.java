/*
 * Shared log4j Logger, created once when the class loads, for trace and error output.
 */
package AlvaTo.InterActive.Editor.TextInterface.Internal;

import org.apache.log4j.Logger;

public class SmIaECAJavaLogger {
	public static Logger instance = Logger.getLogger(SmIaECAJavaLogger.class);
}
