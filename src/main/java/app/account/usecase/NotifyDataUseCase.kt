package app.account.usecase

import app.account.domain.NotifyDataRepository

/**
 * 用例: 公告数据管理
 */
class NotifyDataUseCase(notifyDataRepository: NotifyDataRepository)
