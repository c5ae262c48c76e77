/*
 * Holds one resource identifier, assigned once by the static initializer below.
 */
package app.resources;

public final class LauncherIconRes
{
	public static final int ic_launcher;

	static
	{
		ic_launcher = 2131558402;
	}
}
