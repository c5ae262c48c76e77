/*
 * Holds direct references to the drawer panel's root FrameLayout and 23 of its descendant views,
 * so callers can use them without repeated lookups. bind builds the object by walking a fixed list
 * of ids under an already inflated view; it stops at the first id that finds nothing and reports
 * that id by resource name. There is no inflate method here. HomeCoinBinding finds the included
 * drawer view in its own tree and passes it to bind, so the home screen cannot bind unless the
 * drawer layout keeps every id listed below.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrenix.fast.vpn.tool.R;

/**
 * 首页的抽屉内容布局
 */
public final class DrawerContentBinding {
  /**
   * The view that was passed to bind, held as a FrameLayout. This class has no getRoot accessor,
   * so callers read this field directly.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout adTest;

  @NonNull
  public final ImageView autoRenewIcon;

  @NonNull
  public final LinearLayout checkUpdate;

  @NonNull
  public final LinearLayout clickCopyGid;

  @NonNull
  public final LinearLayout customerOnline;

  @NonNull
  public final LinearLayout funTest;

  @NonNull
  public final ImageView imgLogIcon;

  @NonNull
  public final ImageView imgRateApp;

  @NonNull
  public final LinearLayout linearNotification;

  @NonNull
  public final ImageView menuCsIcon;

  @NonNull
  public final TextView menuCsStyle;

  @NonNull
  public final TextView menuVersion;

  @NonNull
  public final TextView menuVersionUpgrade;

  @NonNull
  public final LinearLayout rateApp;

  @NonNull
  public final LinearLayout selectLine;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvCopyOk;

  @NonNull
  public final TextView tvNotifySize;

  @NonNull
  public final TextView tvRateApp;

  @NonNull
  public final TextView tvUpLog;

  @NonNull
  public final LinearLayout uploadLog;

  @NonNull
  public final LinearLayout userAccountPage;

  @NonNull
  public final TextView userGid;

  public DrawerContentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout adTest,
      @NonNull ImageView autoRenewIcon, @NonNull LinearLayout checkUpdate,
      @NonNull LinearLayout clickCopyGid, @NonNull LinearLayout customerOnline,
      @NonNull LinearLayout funTest, @NonNull ImageView imgLogIcon, @NonNull ImageView imgRateApp,
      @NonNull LinearLayout linearNotification, @NonNull ImageView menuCsIcon,
      @NonNull TextView menuCsStyle, @NonNull TextView menuVersion,
      @NonNull TextView menuVersionUpgrade, @NonNull LinearLayout rateApp,
      @NonNull LinearLayout selectLine, @NonNull TextView tvAppName, @NonNull TextView tvCopyOk,
      @NonNull TextView tvNotifySize, @NonNull TextView tvRateApp, @NonNull TextView tvUpLog,
      @NonNull LinearLayout uploadLog, @NonNull LinearLayout userAccountPage,
      @NonNull TextView userGid) {
    this.root = rootView;
    this.adTest = adTest;
    this.autoRenewIcon = autoRenewIcon;
    this.checkUpdate = checkUpdate;
    this.clickCopyGid = clickCopyGid;
    this.customerOnline = customerOnline;
    this.funTest = funTest;
    this.imgLogIcon = imgLogIcon;
    this.imgRateApp = imgRateApp;
    this.linearNotification = linearNotification;
    this.menuCsIcon = menuCsIcon;
    this.menuCsStyle = menuCsStyle;
    this.menuVersion = menuVersion;
    this.menuVersionUpgrade = menuVersionUpgrade;
    this.rateApp = rateApp;
    this.selectLine = selectLine;
    this.tvAppName = tvAppName;
    this.tvCopyOk = tvCopyOk;
    this.tvNotifySize = tvNotifySize;
    this.tvRateApp = tvRateApp;
    this.tvUpLog = tvUpLog;
    this.uploadLog = uploadLog;
    this.userAccountPage = userAccountPage;
    this.userGid = userGid;
  }

  /**
   * Each lookup calls findViewById on rootView, which searches rootView and all its descendants,
   * so an id may sit at any depth. The lookups run in field order, and if several ids are absent,
   * only the first one in that order is named in the exception.
   */
  public static DrawerContentBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block, which skips the return and falls through
    // to the throw below. At that point id still names the view that was not found.
    missingId: {
      // id is set before each lookup, not after, so that on a break it holds the id that failed.
      // For example, if check_update is missing, id is R.id.check_update when control leaves the
      // block, and the ad_test and autoRenew_icon lookups have already succeeded.
      id = R.id.ad_test;
      LinearLayout adTest = rootView.findViewById(R.id.ad_test);
      // A null here means no view with this id exists under rootView. A view with the right id but
      // a different type fails differently: it throws ClassCastException at the assignment,
      // because the generic findViewById result is cast to the declared type.
      if (adTest == null) {
        break missingId;
      }

      id = R.id.autoRenew_icon;
      ImageView autoRenewIcon = rootView.findViewById(R.id.autoRenew_icon);
      if (autoRenewIcon == null) {
        break missingId;
      }

      id = R.id.check_update;
      LinearLayout checkUpdate = rootView.findViewById(R.id.check_update);
      if (checkUpdate == null) {
        break missingId;
      }

      id = R.id.click_copy_gid;
      LinearLayout clickCopyGid = rootView.findViewById(R.id.click_copy_gid);
      if (clickCopyGid == null) {
        break missingId;
      }

      id = R.id.customer_online;
      LinearLayout customerOnline = rootView.findViewById(R.id.customer_online);
      if (customerOnline == null) {
        break missingId;
      }

      id = R.id.fun_test;
      LinearLayout funTest = rootView.findViewById(R.id.fun_test);
      if (funTest == null) {
        break missingId;
      }

      id = R.id.img_log_icon;
      ImageView imgLogIcon = rootView.findViewById(R.id.img_log_icon);
      if (imgLogIcon == null) {
        break missingId;
      }

      id = R.id.img_rate_app;
      ImageView imgRateApp = rootView.findViewById(R.id.img_rate_app);
      if (imgRateApp == null) {
        break missingId;
      }

      id = R.id.linear_notification;
      LinearLayout linearNotification = rootView.findViewById(R.id.linear_notification);
      if (linearNotification == null) {
        break missingId;
      }

      id = R.id.menu_cs_icon;
      ImageView menuCsIcon = rootView.findViewById(R.id.menu_cs_icon);
      if (menuCsIcon == null) {
        break missingId;
      }

      id = R.id.menu_cs_style;
      TextView menuCsStyle = rootView.findViewById(R.id.menu_cs_style);
      if (menuCsStyle == null) {
        break missingId;
      }

      id = R.id.menu_version;
      TextView menuVersion = rootView.findViewById(R.id.menu_version);
      if (menuVersion == null) {
        break missingId;
      }

      id = R.id.menu_version_upgrade;
      TextView menuVersionUpgrade = rootView.findViewById(R.id.menu_version_upgrade);
      if (menuVersionUpgrade == null) {
        break missingId;
      }

      id = R.id.rate_app;
      LinearLayout rateApp = rootView.findViewById(R.id.rate_app);
      if (rateApp == null) {
        break missingId;
      }

      id = R.id.select_line;
      LinearLayout selectLine = rootView.findViewById(R.id.select_line);
      if (selectLine == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = rootView.findViewById(R.id.tv_app_name);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_copyOk;
      TextView tvCopyOk = rootView.findViewById(R.id.tv_copyOk);
      if (tvCopyOk == null) {
        break missingId;
      }

      id = R.id.tv_notify_size;
      TextView tvNotifySize = rootView.findViewById(R.id.tv_notify_size);
      if (tvNotifySize == null) {
        break missingId;
      }

      id = R.id.tv_rate_app;
      TextView tvRateApp = rootView.findViewById(R.id.tv_rate_app);
      if (tvRateApp == null) {
        break missingId;
      }

      id = R.id.tv_up_log;
      TextView tvUpLog = rootView.findViewById(R.id.tv_up_log);
      if (tvUpLog == null) {
        break missingId;
      }

      id = R.id.upload_log;
      LinearLayout uploadLog = rootView.findViewById(R.id.upload_log);
      if (uploadLog == null) {
        break missingId;
      }

      id = R.id.user_account_page;
      LinearLayout userAccountPage = rootView.findViewById(R.id.user_account_page);
      if (userAccountPage == null) {
        break missingId;
      }

      id = R.id.user_gid;
      TextView userGid = rootView.findViewById(R.id.user_gid);
      if (userGid == null) {
        break missingId;
      }

      // Reached only when all 23 lookups returned non-null. rootView itself must be a FrameLayout;
      // any other root type throws ClassCastException here, after every child has already been
      // found.
      return new DrawerContentBinding((FrameLayout) rootView, adTest, autoRenewIcon, checkUpdate,
          clickCopyGid, customerOnline, funTest, imgLogIcon, imgRateApp, linearNotification,
          menuCsIcon, menuCsStyle, menuVersion, menuVersionUpgrade, rateApp, selectLine,
          tvAppName, tvCopyOk, tvNotifySize, tvRateApp, tvUpLog, uploadLog, userAccountPage,
          userGid);
    }
    // Turns the numeric id into its full resource name so the message says which view is missing.
    // getResourceName throws Resources.NotFoundException if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    // HomeCoinBinding does not catch this, so a missing drawer view also aborts the home binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
