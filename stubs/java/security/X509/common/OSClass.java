/*
 * Stand-in for the security library's OSClass, which is not available here: it tells only the
 * type of the operating system this runs on.
 */
package security.X509.common;

public class OSClass {

	/** @return 4 on Linux, 1 on Windows, 0 on anything else */
	public int getSystemType() {
		String os = System.getProperty("os.name");
		if (os.startsWith("Linux")) {
			return 4;
		}
		return os.startsWith("Windows") ? 1 : 0;
	}
}
