/*
 * Empty result type emitted when an auto log upload succeeds.
 */
package app.account.domain

class SettingResponse
