/*
 * Fetches a log text once the page renders and shows it in the binding's showLog text view. A
 * loading dialog covers the request, and a failure goes to onError with a callback that starts
 * loadLogs again. binding is filled in onCreateView, and both getRootView and showLogMsg read it,
 * so neither may run before onCreateView.
 */
package app.ui.log

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.account.usecase.ReadLogUseCase.ReadLogRequest
import app.account.usecase.ReadLogUseCase.ReadLogResult
import app.core.LoadingDialogs
import app.core.ServiceLocator
import app.pages.dialog.BasePageFragment
import app.pages.dialog.RetryCallback
import app.pages.dialog.addTo
import app.ui.binding.ShowLogMsgCoinBinding

class ShowLogFragment : BasePageFragment() {
    /**
     * Being lateinit, any read before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ShowLogMsgCoinBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ShowLogMsgCoinBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun renderView(view: View, savedInstanceState: Bundle?) {
        loadLogs()
    }

    override fun getRootView(): View = binding.container

    private fun loadLogs() {
        // The loading dialog wraps the whole request; on failure the retry callback calls this
        // method again, so each retry adds one more subscription bound to autoDisposable.
        val d = ServiceLocator.getInstance().readLogUseCase.execute(ReadLogRequest())
            .compose(LoadingDialogs.dialogTransformer())
            .subscribe(
                { res -> showLogMsg(res) },
                { err ->
                    onError(err, true, null, object : RetryCallback {
                        override fun onRetry() {
                            loadLogs()
                        }
                    })
                }
            )
        d.addTo(autoDisposable)
    }

    private fun showLogMsg(result: ReadLogResult) {
        // Each result replaces the whole text rather than appending to it.
        binding.showLog.text = result.log
    }

}
