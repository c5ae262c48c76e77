/*
 * Passes each host to ApiIpConfig.keepGeneralIp and returns it unchanged; the private constructor
 * leaves INSTANCE as the only instance.
 */
package u.h.a.a.l.z;

import app.config.remote.ApiIpConfig;

import java.util.function.Function;

public final class KeepGeneralIpFunction implements Function<String, String>
{
	public static final KeepGeneralIpFunction INSTANCE = new KeepGeneralIpFunction();

	private KeepGeneralIpFunction()
	{
	}

	@Override
	public String apply(final String host)
	{
		ApiIpConfig.keepGeneralIp(host);
		return host;
	}
}
