/*
 * Gives typed access to the views of the fragment_fun_test layout, through the same
 * inflate-then-bind path as the other binding. inflate builds the tree, and bind collects eight
 * buttons, a toolbar and a text view by identifier. bind fails on the first absent view with an
 * exception that names it. The root, cast to LinearLayout, is stored both as rootView and as
 * layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixrenix.fast.vpn.tool.R;

public final class FunTestBinding
{
	public final LinearLayout rootView;

	public final Button btnAutoUploadLogByPath;

	public final Button btnCatchError;

	public final Button btnClearLog;

	public final Button btnControlRemoteConfig;

	public final Button btnUploadLogByPath;

	public final Button btnWriteLog;

	public final Button btnWriteLogOneLine;

	public final Button btnWriteLogSync;

	public final LinearLayout layout;

	public final Toolbar toolbar;

	public final TextView tvSoftInfo;

	/**
	 * Stores each reference as passed, without null checks.
	 */
	public FunTestBinding(
		@NonNull LinearLayout rootView,
		@NonNull Button btnAutoUploadLogByPath,
		@NonNull Button btnCatchError,
		@NonNull Button btnClearLog,
		@NonNull Button btnControlRemoteConfig,
		@NonNull Button btnUploadLogByPath,
		@NonNull Button btnWriteLog,
		@NonNull Button btnWriteLogOneLine,
		@NonNull Button btnWriteLogSync,
		@NonNull LinearLayout layout,
		@NonNull Toolbar toolbar,
		@NonNull TextView tvSoftInfo
	)
	{
		this.rootView = rootView;
		this.btnAutoUploadLogByPath = btnAutoUploadLogByPath;
		this.btnCatchError = btnCatchError;
		this.btnClearLog = btnClearLog;
		this.btnControlRemoteConfig = btnControlRemoteConfig;
		this.btnUploadLogByPath = btnUploadLogByPath;
		this.btnWriteLog = btnWriteLog;
		this.btnWriteLogOneLine = btnWriteLogOneLine;
		this.btnWriteLogSync = btnWriteLogSync;
		this.layout = layout;
		this.toolbar = toolbar;
		this.tvSoftInfo = tvSoftInfo;
	}

	@NonNull
	public LinearLayout getRoot()
	{
		return rootView;
	}

	@NonNull
	public static FunTestBinding inflate(
		@NonNull LayoutInflater inflater,
		@Nullable ViewGroup parent,
		boolean attachToParent
	)
	{
		// Attach is false here whether or not attachToParent is set, so parent only supplies
		// layout params. A null parent with attachToParent true fails at addView.
		View root = inflater.inflate(R.layout.fragment_fun_test, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FunTestBinding bind(@NonNull View rootView)
	{
		int id;
		// Each step sets id before its lookup, so breaking out leaves id naming the absent view;
		// lookups stop at the first null.
		missingId:
		{
			id = R.id.btn_auto_upload_log_by_path;
			Button btnAutoUploadLogByPath = rootView.findViewById(id);
			if (btnAutoUploadLogByPath == null)
			{
				break missingId;
			}

			id = R.id.btn_catch_error;
			Button btnCatchError = rootView.findViewById(id);
			if (btnCatchError == null)
			{
				break missingId;
			}

			id = R.id.btn_clear_log;
			Button btnClearLog = rootView.findViewById(id);
			if (btnClearLog == null)
			{
				break missingId;
			}

			id = R.id.btn_control_remote_config;
			Button btnControlRemoteConfig = rootView.findViewById(id);
			if (btnControlRemoteConfig == null)
			{
				break missingId;
			}

			id = R.id.btn_upload_log_by_path;
			Button btnUploadLogByPath = rootView.findViewById(id);
			if (btnUploadLogByPath == null)
			{
				break missingId;
			}

			id = R.id.btn_write_log;
			Button btnWriteLog = rootView.findViewById(id);
			if (btnWriteLog == null)
			{
				break missingId;
			}

			id = R.id.btn_write_log_one_line;
			Button btnWriteLogOneLine = rootView.findViewById(id);
			if (btnWriteLogOneLine == null)
			{
				break missingId;
			}

			id = R.id.btn_write_log_sync;
			Button btnWriteLogSync = rootView.findViewById(id);
			if (btnWriteLogSync == null)
			{
				break missingId;
			}

			// Cast without a type check: a root that is not a LinearLayout throws
			// ClassCastException before toolbar or tvSoftInfo are looked up.
			LinearLayout layout = (LinearLayout) rootView;

			// select_line_toolbar is the same identifier that AdTestBinding binds for its toolbar.
			id = R.id.select_line_toolbar;
			Toolbar toolbar = rootView.findViewById(id);
			if (toolbar == null)
			{
				break missingId;
			}

			id = R.id.tv_soft_info;
			TextView tvSoftInfo = rootView.findViewById(id);
			if (tvSoftInfo == null)
			{
				break missingId;
			}

			// Argument order must match the constructor, whose first and tenth parameters both
			// receive layout.
			return new FunTestBinding(
				layout, btnAutoUploadLogByPath,
				btnCatchError, btnClearLog,
				btnControlRemoteConfig, btnUploadLogByPath,
				btnWriteLog,
				btnWriteLogOneLine,
				btnWriteLogSync, layout,
				toolbar, tvSoftInfo
			);
		}
		// Only reached through a break. getResourceName throws Resources.NotFoundException instead
		// if id is unknown, and that exception would then replace the one below.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
