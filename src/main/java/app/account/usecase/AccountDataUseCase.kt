/*
 * Declares an empty use case whose repository argument is not stored.
 */
package app.account.usecase

import app.account.domain.AccountRepository

class AccountDataUseCase(accountRepository: AccountRepository)
