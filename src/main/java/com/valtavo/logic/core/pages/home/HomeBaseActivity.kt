package com.valtavo.logic.core.pages.home

import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

/**
 * Declares no members, so subclasses get only the swipe-back behaviour of BaseSwipeBackActivity.
 */
abstract class HomeBaseActivity : BaseSwipeBackActivity() {

}
