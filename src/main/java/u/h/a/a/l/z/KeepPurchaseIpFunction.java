/*
 * Passes each host to ApiIpConfig.keepPurchaseIp and returns it unchanged; the private constructor
 * leaves INSTANCE as the only instance.
 */
package u.h.a.a.l.z;

import app.config.remote.ApiIpConfig;

import java.util.function.Function;

public final class KeepPurchaseIpFunction implements Function<String, String>
{
	public static final KeepPurchaseIpFunction INSTANCE = new KeepPurchaseIpFunction();

	private KeepPurchaseIpFunction()
	{
	}

	@Override
	public String apply(final String host)
	{
		ApiIpConfig.keepPurchaseIp(host);
		return host;
	}
}
