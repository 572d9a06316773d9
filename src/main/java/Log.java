/**
 * Prints strings and booleans to standard output for tracing.
 */
final public class Log
{
	public static void log(String s)
	{
		System.out.println(s);
	}

	public static void logBoolean(boolean b)
	{
		System.out.println(b);
	}
}
