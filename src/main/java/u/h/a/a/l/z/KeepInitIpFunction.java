/*
 * Passes each host to ApiIpConfig.keepInitIp and returns it unchanged; the private constructor
 * leaves INSTANCE as the only instance.
 */
package u.h.a.a.l.z;

import app.config.remote.ApiIpConfig;

import java.util.function.Function;

public final class KeepInitIpFunction implements Function<String, String>
{
	public static final KeepInitIpFunction INSTANCE = new KeepInitIpFunction();

	private KeepInitIpFunction()
	{
	}

	@Override
	public String apply(final String host)
	{
		ApiIpConfig.keepInitIp(host);
		return host;
	}
}
