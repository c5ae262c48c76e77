/*
 * Checks that the account answer alone decides whether the shell log upload starts. The first
 * login's answer names only "other_log", and the log file then lacks the start line. A later
 * account info call whose answer names "shell_log" must write that start line with the auto_log
 * list it was given. The log file is the only evidence read, so each check waits on a marker
 * before reading it.
 */
package app.account.usecase

import app.ApiServerRule
import app.ApiServerRule.Companion.await
import app.core.ServiceLocator
import app.support.LogFileWriter
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellLogUploadUseCaseTest {
    @get:Rule
    val api = ApiServerRule()

    /** The app starts the shell log upload by itself only when the account answer asks for "shell_log". */
    @Test
    fun accountAnswerNamingShellLogStartsTheUpload() {
        val start = "ShellLogUpload start"
        // Set before login, so the account answer that login receives already carries this list.
        api.server.setAutoLog("other_log")
        api.login()
        // The file is read only after this marker wait returns, so the missing start line is not
        // just a write that has not landed yet.
        ApiServerRule.awaitLog("login without shell_log")
        assertFalse(LogFileWriter.logFile.readText().contains(start))
        // Changed only after the first check, so just the account info call below gets the
        // shell_log answer.
        api.server.setAutoLog("shell_log")
        await(ServiceLocator.getInstance().accountInfoUseCase.execute(AccountInfoUseCase.AccountInfoRequest(true))).assertNoErrors()
        ApiServerRule.awaitLog("account with shell_log")
        // The start line echoes the list from the answer in brackets, so "[shell_log]" ties the
        // upload to this second answer.
        assertTrue(LogFileWriter.logFile.readText().contains("$start: auto_log=[shell_log]"))
    }
}
