/*
 * Maps names to fixed integer resource identifiers. All of them are static finals that other code
 * reads directly, and the class holds no other state.
 */
package app.resources;

public final class ResourceIds
{

	/**
	 * These identifiers run consecutively from 2131296259 up to 2131296297, one per field in
	 * declaration order. They are compile-time constants, so the compiler may copy their values
	 * into any class that reads them.
	 */
	public static final int abc_config_activityDefaultDur = 2131296259;
	public static final int abc_config_activityShortDur = 2131296260;
	public static final int app_bar_elevation_anim_duration = 2131296261;
	public static final int bottom_sheet_slide_duration = 2131296262;
	public static final int cancel_button_image_alpha = 2131296263;
	public static final int config_tooltipAnimTime = 2131296264;
	public static final int design_snackbar_text_max_lines = 2131296265;
	public static final int design_tab_indicator_anim_duration_ms = 2131296266;
	public static final int google_play_services_version = 2131296267;
	public static final int hide_password_duration = 2131296268;
	public static final int intercom_card_slide_in_time = 2131296269;
	public static final int intercom_composer_expanded_column_count = 2131296270;
	public static final int intercom_composer_slide_up_time = 2131296271;
	public static final int intercom_conversation_slide_in_delay = 2131296272;
	public static final int intercom_conversation_slide_in_time = 2131296273;
	public static final int intercom_header_slide_in_time = 2131296274;
	public static final int intercom_max_composer_lines = 2131296275;
	public static final int intercom_profile_offset_px = 2131296276;
	public static final int intercom_profile_slide_in_time = 2131296277;
	public static final int intercom_reaction_grow_time = 2131296278;
	public static final int material_motion_duration_long_1 = 2131296279;
	public static final int material_motion_duration_long_2 = 2131296280;
	public static final int material_motion_duration_medium_1 = 2131296281;
	public static final int material_motion_duration_medium_2 = 2131296282;
	public static final int material_motion_duration_short_1 = 2131296283;
	public static final int material_motion_duration_short_2 = 2131296284;
	public static final int material_motion_path = 2131296285;
	public static final int mtrl_badge_max_character_count = 2131296286;
	public static final int mtrl_btn_anim_delay_ms = 2131296287;
	public static final int mtrl_btn_anim_duration_ms = 2131296288;
	public static final int mtrl_calendar_header_orientation = 2131296289;
	public static final int mtrl_calendar_selection_text_lines = 2131296290;
	public static final int mtrl_calendar_year_selector_span = 2131296291;
	public static final int mtrl_card_anim_delay_ms = 2131296292;
	public static final int mtrl_card_anim_duration_ms = 2131296293;
	public static final int mtrl_chip_anim_duration = 2131296294;
	public static final int mtrl_tab_indicator_anim_duration_ms = 2131296295;
	public static final int show_password_duration = 2131296296;
	public static final int status_bar_notification_info_maxnum = 2131296297;
	/**
	 * Unlike the fields above, these three are blank finals set in the static block, so they are
	 * not compile-time constants. They cannot serve as switch case labels, and readers get their
	 * values at run time, after class initialization.
	 */
	public static final int NOTIFICATION_VPN_SERVICE_NOTIFICATION_ID;
	public static final int NOTIFICATION_VPN_SERVICE_EXTEND_NOTIFICATION_ID;
	public static final int NOTIFICATION_VPN_SERVICE_STATUS_NOTIFICATION_ID;

	/**
	 * Each blank final must be assigned exactly once here or compilation fails. The values
	 * 2131296256 to 2131296258 sit just below the first identifier above. Assignment order differs
	 * from declaration order, and the EXTEND field takes the lowest value.
	 */
	static
	{
		NOTIFICATION_VPN_SERVICE_EXTEND_NOTIFICATION_ID = 2131296256;
		NOTIFICATION_VPN_SERVICE_NOTIFICATION_ID = 2131296257;
		NOTIFICATION_VPN_SERVICE_STATUS_NOTIFICATION_ID = 2131296258;
	}

}
