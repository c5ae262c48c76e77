/*
 * Lists integer identifiers by name as static finals, with no other state.
 */
package app.resources;

public final class XmlResourceIds
{
	public static final int appsflyer_backup_rules = 2131951617;
	/**
	 * A blank final set in the static block, so unlike its neighbours it is not a compile-time
	 * constant.
	 */
	public static final int firebase_remote_config;
	public static final int intercom_view_help_center_reaction_scene = 2131951620;
	public static final int standalone_badge = 2131951622;
	public static final int standalone_badge_gravity_bottom_end = 2131951623;
	public static final int standalone_badge_gravity_bottom_start = 2131951624;
	public static final int standalone_badge_gravity_top_start = 2131951625;
	public static final int standalone_badge_offset = 2131951626;

	static
	{
		firebase_remote_config = 2131951619;
	}

}
