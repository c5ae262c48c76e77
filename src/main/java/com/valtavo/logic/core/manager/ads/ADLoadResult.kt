package com.valtavo.logic.core.manager.ads

/**
 * The message is always empty, so only diConstant carries information.
 */
class ADLoadResult(diConstant: String) : ADException(diConstant, "") {

}
