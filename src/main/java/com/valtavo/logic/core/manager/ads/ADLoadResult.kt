package com.valtavo.logic.core.manager.ads

/**
 * The message is always empty, so only code carries information.
 */
class ADLoadResult(code: String) : ADException(code, "") {

}
