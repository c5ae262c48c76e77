/*
 * Holds typed references to the views that the fragment_ad_test layout must contain, found once so
 * callers skip repeated lookups. inflate builds the view tree from that layout and hands its root
 * to bind, and bind can also be called alone on an existing tree. bind looks up each required
 * child by identifier in a fixed order and stops at the first one that is missing, throwing an
 * exception that names it. Otherwise all references go into a new instance through the
 * constructor, and the fields never change afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixrenix.fast.vpn.tool.R;

/**
 * Each public final field is fixed at construction and the class has no setters, so a different
 * set of views needs a fresh instance from bind, inflate or the constructor.
 */
public final class AdTestBinding
{
	/**
	 * The root of the bound tree. bind passes the same object here and as layout, so through bind
	 * the two fields always refer to one view.
	 */
	public final LinearLayout rootView;

	/**
	 * Buttons in this run come in sets of three, one each for the first, second and third level,
	 * for each action named in the field.
	 */
	public final Button btnAdCacheCreateForLevelFirst;

	public final Button btnAdCacheCreateForLevelSecond;

	public final Button btnAdCacheCreateForLevelThird;

	public final Button btnAdClearCache;

	public final Button btnAdClearForLevelFirst;

	public final Button btnAdClearForLevelSecond;

	public final Button btnAdClearForLevelThird;

	public final Button btnAdConsumeForLevelFirst;

	public final Button btnAdConsumeForLevelSecond;

	public final Button btnAdConsumeForLevelThird;

	/**
	 * Delay buttons come in add and sub pairs, one pair per level, six in all.
	 */
	public final Button btnAdDelayForLevelFirstAdd;

	public final Button btnAdDelayForLevelFirstSub;

	public final Button btnAdDelayForLevelSecondAdd;

	public final Button btnAdDelayForLevelSecondSub;

	public final Button btnAdDelayForLevelThirdAdd;

	public final Button btnAdDelayForLevelThirdSub;

	public final Button btnAdFetch;

	public final Button btnAdFetchInterruptByVpnConnect;

	public final Button btnAdFetchInterruptByVpnDisconnect;

	public final Button btnAdShow;

	public final Button btnAdShowNoBind;

	public final Button btnClearAllAdCache;

	public final Button btnFetchAllAd;

	public final Button btnFunctionTest;

	public final Button btnTerminalAllAdFetching;

	/**
	 * The root cast to LinearLayout rather than a separate child lookup, so it never triggers the
	 * missing-view path.
	 */
	public final LinearLayout layout;

	/**
	 * Looked up by select_line_toolbar, an identifier that FunTestBinding also uses for its own
	 * toolbar.
	 */
	public final Toolbar toolbar;

	public final Spinner spinner;

	/**
	 * Per-level cache count text views, followed by a total count view; bind requires all four.
	 */
	public final TextView tvAdCacheCountForLevelFirst;

	public final TextView tvAdCacheCountForLevelSecond;

	public final TextView tvAdCacheCountForLevelThird;

	public final TextView tvAdCacheCountTotal;

	public final TextView tvAdConfig;

	public final TextView tvAdFetchEngineWatching;

	public final TextView tvFetchAllStatus;

	/**
	 * Stores each argument as given without checking it. The NonNull annotations only guide tools,
	 * so a direct caller passing null gets a null field.
	 */
	public AdTestBinding(
		@NonNull LinearLayout rootView,
		@NonNull Button btnAdCacheCreateForLevelFirst,
		@NonNull Button btnAdCacheCreateForLevelSecond,
		@NonNull Button btnAdCacheCreateForLevelThird,
		@NonNull Button btnAdClearCache,
		@NonNull Button btnAdClearForLevelFirst,
		@NonNull Button btnAdClearForLevelSecond,
		@NonNull Button btnAdClearForLevelThird,
		@NonNull Button btnAdConsumeForLevelFirst,
		@NonNull Button btnAdConsumeForLevelSecond,
		@NonNull Button btnAdConsumeForLevelThird,
		@NonNull Button btnAdDelayForLevelFirstAdd,
		@NonNull Button btnAdDelayForLevelFirstSub,
		@NonNull Button btnAdDelayForLevelSecondAdd,
		@NonNull Button btnAdDelayForLevelSecondSub,
		@NonNull Button btnAdDelayForLevelThirdAdd,
		@NonNull Button btnAdDelayForLevelThirdSub,
		@NonNull Button btnAdFetch,
		@NonNull Button btnAdFetchInterruptByVpnConnect,
		@NonNull Button btnAdFetchInterruptByVpnDisconnect,
		@NonNull Button btnAdShow,
		@NonNull Button btnAdShowNoBind,
		@NonNull Button btnClearAllAdCache,
		@NonNull Button btnFetchAllAd,
		@NonNull Button btnFunctionTest,
		@NonNull Button btnTerminalAllAdFetching,
		@NonNull LinearLayout layout,
		@NonNull Toolbar toolbar,
		@NonNull Spinner spinner,
		@NonNull TextView tvAdCacheCountForLevelFirst,
		@NonNull TextView tvAdCacheCountForLevelSecond,
		@NonNull TextView tvAdCacheCountForLevelThird,
		@NonNull TextView tvAdCacheCountTotal,
		@NonNull TextView tvAdConfig,
		@NonNull TextView tvAdFetchEngineWatching,
		@NonNull TextView tvFetchAllStatus
	)
	{
		this.rootView = rootView;
		this.btnAdCacheCreateForLevelFirst = btnAdCacheCreateForLevelFirst;
		this.btnAdCacheCreateForLevelSecond = btnAdCacheCreateForLevelSecond;
		this.btnAdCacheCreateForLevelThird = btnAdCacheCreateForLevelThird;
		this.btnAdClearCache = btnAdClearCache;
		this.btnAdClearForLevelFirst = btnAdClearForLevelFirst;
		this.btnAdClearForLevelSecond = btnAdClearForLevelSecond;
		this.btnAdClearForLevelThird = btnAdClearForLevelThird;
		this.btnAdConsumeForLevelFirst = btnAdConsumeForLevelFirst;
		this.btnAdConsumeForLevelSecond = btnAdConsumeForLevelSecond;
		this.btnAdConsumeForLevelThird = btnAdConsumeForLevelThird;
		this.btnAdDelayForLevelFirstAdd = btnAdDelayForLevelFirstAdd;
		this.btnAdDelayForLevelFirstSub = btnAdDelayForLevelFirstSub;
		this.btnAdDelayForLevelSecondAdd = btnAdDelayForLevelSecondAdd;
		this.btnAdDelayForLevelSecondSub = btnAdDelayForLevelSecondSub;
		this.btnAdDelayForLevelThirdAdd = btnAdDelayForLevelThirdAdd;
		this.btnAdDelayForLevelThirdSub = btnAdDelayForLevelThirdSub;
		this.btnAdFetch = btnAdFetch;
		this.btnAdFetchInterruptByVpnConnect = btnAdFetchInterruptByVpnConnect;
		this.btnAdFetchInterruptByVpnDisconnect = btnAdFetchInterruptByVpnDisconnect;
		this.btnAdShow = btnAdShow;
		this.btnAdShowNoBind = btnAdShowNoBind;
		this.btnClearAllAdCache = btnClearAllAdCache;
		this.btnFetchAllAd = btnFetchAllAd;
		this.btnFunctionTest = btnFunctionTest;
		this.btnTerminalAllAdFetching = btnTerminalAllAdFetching;
		this.layout = layout;
		this.toolbar = toolbar;
		this.spinner = spinner;
		this.tvAdCacheCountForLevelFirst = tvAdCacheCountForLevelFirst;
		this.tvAdCacheCountForLevelSecond = tvAdCacheCountForLevelSecond;
		this.tvAdCacheCountForLevelThird = tvAdCacheCountForLevelThird;
		this.tvAdCacheCountTotal = tvAdCacheCountTotal;
		this.tvAdConfig = tvAdConfig;
		this.tvAdFetchEngineWatching = tvAdFetchEngineWatching;
		this.tvFetchAllStatus = tvFetchAllStatus;
	}

	/**
	 * Returns the LinearLayout stored at construction, the same object each time, so callers can
	 * add it to a hierarchy or set it as content.
	 */
	@NonNull
	public LinearLayout getRoot()
	{
		return rootView;
	}

	/**
	 * When attachToParent is true, parent must not be null, because the root is added to it
	 * through addView; when it is false, parent may be null.
	 */
	@NonNull
	public static AdTestBinding inflate(
		@NonNull LayoutInflater inflater,
		@Nullable ViewGroup parent,
		boolean attachToParent
	)
	{
		// Inflates with attach set to false even when attaching, so the call returns the root view
		// itself rather than parent, while parent still lets the inflater build layout params.
		View root = inflater.inflate(R.layout.fragment_ad_test, parent, false);
		if (attachToParent) {
			// Attaches the root after inflation. bind then runs on the root either way, so a
			// missing view throws after the root is already inside parent.
			parent.addView(root);
		}
		return bind(root);
	}

	/**
	 * Requires rootView to be a LinearLayout holding every identifier looked up below;
	 * findViewById searches rootView and its descendants.
	 */
	@NonNull
	public static AdTestBinding bind(@NonNull View rootView)
	{
		// Left unassigned at declaration. Every path to a break writes it first, so after a break
		// it holds the identifier of the view that was not found.
		int id;
		// The labeled block lets each null check jump straight to the error code below; the return
		// inside it is the only normal exit.
		missingId:
		{
			// Lookups run in this order and stop at the first null. For example, if both this view
			// and the last text view were missing, only bt_ad_cache_create_for_level_first is
			// reported.
			id = R.id.bt_ad_cache_create_for_level_first;
			Button btnAdCacheCreateForLevelFirst = rootView.findViewById(id);
			if (btnAdCacheCreateForLevelFirst == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_cache_create_for_level_second;
			Button btnAdCacheCreateForLevelSecond = rootView.findViewById(id);
			if (btnAdCacheCreateForLevelSecond == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_cache_create_for_level_third;
			Button btnAdCacheCreateForLevelThird = rootView.findViewById(id);
			if (btnAdCacheCreateForLevelThird == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_clear_cache;
			Button btnAdClearCache = rootView.findViewById(id);
			if (btnAdClearCache == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_clear_for_level_first;
			Button btnAdClearForLevelFirst = rootView.findViewById(id);
			if (btnAdClearForLevelFirst == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_clear_for_level_second;
			Button btnAdClearForLevelSecond = rootView.findViewById(id);
			if (btnAdClearForLevelSecond == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_clear_for_level_third;
			Button btnAdClearForLevelThird = rootView.findViewById(id);
			if (btnAdClearForLevelThird == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_consume_for_level_first;
			Button btnAdConsumeForLevelFirst = rootView.findViewById(id);
			if (btnAdConsumeForLevelFirst == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_consume_for_level_second;
			Button btnAdConsumeForLevelSecond = rootView.findViewById(id);
			if (btnAdConsumeForLevelSecond == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_consume_for_level_third;
			Button btnAdConsumeForLevelThird = rootView.findViewById(id);
			if (btnAdConsumeForLevelThird == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_delay_for_level_first_add;
			Button btnAdDelayForLevelFirstAdd = rootView.findViewById(id);
			if (btnAdDelayForLevelFirstAdd == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_delay_for_level_first_sub;
			Button btnAdDelayForLevelFirstSub = rootView.findViewById(id);
			if (btnAdDelayForLevelFirstSub == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_delay_for_level_second_add;
			Button btnAdDelayForLevelSecondAdd = rootView.findViewById(id);
			if (btnAdDelayForLevelSecondAdd == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_delay_for_level_second_sub;
			Button btnAdDelayForLevelSecondSub = rootView.findViewById(id);
			if (btnAdDelayForLevelSecondSub == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_delay_for_level_third_add;
			Button btnAdDelayForLevelThirdAdd = rootView.findViewById(id);
			if (btnAdDelayForLevelThirdAdd == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_delay_for_level_third_sub;
			Button btnAdDelayForLevelThirdSub = rootView.findViewById(id);
			if (btnAdDelayForLevelThirdSub == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_fetch;
			Button btnAdFetch = rootView.findViewById(id);
			if (btnAdFetch == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_fetch_interrupt_by_vpn_connect;
			Button btnAdFetchInterruptByVpnConnect = rootView.findViewById(id);
			if (btnAdFetchInterruptByVpnConnect == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_fetch_interrupt_by_vpn_disconnect;
			Button btnAdFetchInterruptByVpnDisconnect = rootView.findViewById(id);
			if (btnAdFetchInterruptByVpnDisconnect == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_show;
			Button btnAdShow = rootView.findViewById(id);
			if (btnAdShow == null)
			{
				break missingId;
			}

			id = R.id.bt_ad_show_no_bind;
			Button btnAdShowNoBind = rootView.findViewById(id);
			if (btnAdShowNoBind == null)
			{
				break missingId;
			}

			id = R.id.bt_clear_all_ad_cache;
			Button btnClearAllAdCache = rootView.findViewById(id);
			if (btnClearAllAdCache == null)
			{
				break missingId;
			}

			id = R.id.bt_fetch_all_ad;
			Button btnFetchAllAd = rootView.findViewById(id);
			if (btnFetchAllAd == null)
			{
				break missingId;
			}

			id = R.id.bt_function_test;
			Button btnFunctionTest = rootView.findViewById(id);
			if (btnFunctionTest == null)
			{
				break missingId;
			}

			id = R.id.bt_terminal_all_ad_fetching;
			Button btnTerminalAllAdFetching = rootView.findViewById(id);
			if (btnTerminalAllAdFetching == null)
			{
				break missingId;
			}

			// Casts without a check, so a root of any other type throws ClassCastException here
			// instead of the missing-view error.
			LinearLayout layout = (LinearLayout) rootView;

			id = R.id.select_line_toolbar;
			Toolbar toolbar = rootView.findViewById(id);
			if (toolbar == null)
			{
				break missingId;
			}

			id = R.id.spinner_ad_type;
			Spinner spinner = rootView.findViewById(id);
			if (spinner == null)
			{
				break missingId;
			}

			id = R.id.tv_ad_cache_count_for_level_first;
			TextView tvAdCacheCountForLevelFirst = rootView.findViewById(id);
			if (tvAdCacheCountForLevelFirst == null)
			{
				break missingId;
			}

			id = R.id.tv_ad_cache_count_for_level_second;
			TextView tvAdCacheCountForLevelSecond = rootView.findViewById(id);
			if (tvAdCacheCountForLevelSecond == null)
			{
				break missingId;
			}

			id = R.id.tv_ad_cache_count_for_level_third;
			TextView tvAdCacheCountForLevelThird = rootView.findViewById(id);
			if (tvAdCacheCountForLevelThird == null)
			{
				break missingId;
			}

			id = R.id.tv_ad_cache_count_total;
			TextView tvAdCacheCountTotal = rootView.findViewById(id);
			if (tvAdCacheCountTotal == null)
			{
				break missingId;
			}

			id = R.id.tv_ad_config;
			TextView tvAdConfig = rootView.findViewById(id);
			if (tvAdConfig == null)
			{
				break missingId;
			}

			id = R.id.tv_ad_fetch_engine_watching;
			TextView tvAdFetchEngineWatching = rootView.findViewById(id);
			if (tvAdFetchEngineWatching == null)
			{
				break missingId;
			}

			// This is the last required lookup; reaching the return below means all 34 looked-up
			// views were found.
			id = R.id.tv_fetch_all_status;
			TextView tvFetchAllStatus = rootView.findViewById(id);
			if (tvFetchAllStatus == null)
			{
				break missingId;
			}

			// layout fills both the rootView and layout parameters. Arguments follow the
			// constructor's parameter order, so reordering them would silently swap views of the
			// same type.
			return new AdTestBinding(
				layout, btnAdCacheCreateForLevelFirst,
				btnAdCacheCreateForLevelSecond,
				btnAdCacheCreateForLevelThird,
				btnAdClearCache,
				btnAdClearForLevelFirst,
				btnAdClearForLevelSecond,
				btnAdClearForLevelThird,
				btnAdConsumeForLevelFirst,
				btnAdConsumeForLevelSecond,
				btnAdConsumeForLevelThird,
				btnAdDelayForLevelFirstAdd,
				btnAdDelayForLevelFirstSub,
				btnAdDelayForLevelSecondAdd,
				btnAdDelayForLevelSecondSub,
				btnAdDelayForLevelThirdAdd,
				btnAdDelayForLevelThirdSub,
				btnAdFetch,
				btnAdFetchInterruptByVpnConnect,
				btnAdFetchInterruptByVpnDisconnect,
				btnAdShow,
				btnAdShowNoBind,
				btnClearAllAdCache,
				btnFetchAllAd,
				btnFunctionTest,
				btnTerminalAllAdFetching, layout,
				toolbar,
				spinner,
				tvAdCacheCountForLevelFirst,
				tvAdCacheCountForLevelSecond,
				tvAdCacheCountForLevelThird,
				tvAdCacheCountTotal, tvAdConfig,
				tvAdFetchEngineWatching,
				tvFetchAllStatus
			);
		}
		// id still holds the identifier of the failed lookup. getResourceName turns it into a
		// readable name, and throws Resources.NotFoundException instead if these resources do not
		// know the identifier.
		String missingId = rootView.getResources().getResourceName(id);
		// For a missing spinner, the message would end with the resource name for spinner_ad_type,
		// in the form package:id/spinner_ad_type.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
