package app.account.usecase

import app.account.domain.LineDataRepository

/**
 * 用例: 线路数据管理
 */
class LineSyncUseCase(lineDataRepository: LineDataRepository)
