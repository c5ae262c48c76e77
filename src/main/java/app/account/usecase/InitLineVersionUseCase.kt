/*
 * Brings the stored line list up to date with the one bundled in the application config. The
 * current node list version comes from FalconManager, and config.node_list is parsed into a
 * LineResponse. Only when the parsed version is higher is that node list passed to
 * FalconManager.updateNodes and the parsed lines saved through LineDataRepository. Both paths emit
 * InitResult and are logged. The work is subscribed on an IO thread and is never moved to the main
 * thread.
 */
package app.account.usecase

import app.account.domain.LineDataRepository
import app.api.model.LineResponse
import app.ixbevan.FalconManager
import app.support.AppLog
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.google.common.base.Strings
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 用例: 初始化线路列表
 */
class InitLineVersionUseCase(private val lineDataRepository: LineDataRepository) {

    class InitRequest
    class InitResult

    fun execute(requestValue: InitRequest): Observable<InitResult> {
        val initLines = FalconManager.getInstance().fetchNodeListVersion()
            .map { lineVersionCode ->
                if (lineVersionCode.isNotEmpty()) lineVersionCode.toLong() else 0L
            }
            .flatMap { oldLineVersionCode ->
                val localLines = LineResponse.parse(
                    ADFreeBaseApplication.INSTANCE.config.node_list
                )
                // A missing or empty version on either side counts as 0. Stored 12 with config 15
                // triggers an update, while stored 15 with config 12, or both at 0, emit
                // InitResult at once.
                var localLineVersionCode = 0L
                if (localLines?.version != null && !Strings.isNullOrEmpty(localLines.version)) {
                    localLineVersionCode = localLines.version!!.toLong()
                }
                // 本地线路版本较新时，更新并保存本地线路
                if (oldLineVersionCode < localLineVersionCode) {
                    return@flatMap FalconManager.getInstance().updateNodes(
                        ADFreeBaseApplication.INSTANCE.config.node_list,
                        false
                    )
                        .doOnNext {
                            if (localLines != null) {
                                lineDataRepository.saveLineData(localLines)
                            }
                        }
                        .map { InitResult() }
                } else {
                    return@flatMap Observable.just(InitResult())
                }
            }
            .subscribeOn(Schedulers.io())

        return initLines
            .doOnNext { AppLog.logInfo("JobLineLinesInit", "####### updateLocal Nodes") }
            .doOnError { AppLog.logDebug("JobLineLinesInit", "####### " + it.message) }
    }
}
