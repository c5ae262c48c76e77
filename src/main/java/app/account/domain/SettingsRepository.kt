/*
 * Relays settings-related remote calls, log upload and update info, through fresh Observables
 * subscribed on the io scheduler. Each method subscribes to the remote call inside
 * Observable.create and forwards its first item or its error. One instance is shared once created.
 */
package app.account.domain

import app.account.api.ApiRequests
import u.h.a.a.p.y.cache.ManagerHolder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class SettingsRepository private constructor(
    settingsDataLocalSource: ManagerHolder,
    private val remoteDataSource: ApiRequests
) {

    companion object {
        var instance: SettingsRepository? = null

        /**
         * Double-checked lock: arguments on later calls are ignored in favour of the first
         * instance.
         */
        fun create(
            settingsDataLocalSource: ManagerHolder,
            settingsDataRemoteSource: ApiRequests
        ): SettingsRepository {
            if (instance == null) {
                synchronized(SettingsRepository::class.java) {
                    if (instance == null) {
                        instance = SettingsRepository(
                            settingsDataLocalSource,
                            settingsDataRemoteSource
                        )
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Each subscription triggers a new upload of the given path and name. Completing after the
     * first item means at most one response reaches the subscriber.
     */
    fun uploadAutoLog(path:String, name:String): Observable<SettingResponse> {
        return Observable.create<SettingResponse> { emitter ->
            remoteDataSource.uploadAutoLog(path, name)
                .subscribe(
                    { data ->
                        emitter.onNext(data)
                        emitter.onComplete()
                    },
                    { error ->
                        emitter.onError(error)
                        emitter.onComplete()
                    }
                )
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Same relay as uploadAutoLog: every subscription issues its own remote request.
     */
    fun loadUpdateInfo():Observable<UpdateInfoData> {
        return Observable.create<UpdateInfoData> { emitter ->
          remoteDataSource.loadUpdateInfo()
              .subscribe(
                  {data ->
                      emitter.onNext(data)
                      emitter.onComplete()
                  },
                  {error ->
                      emitter.onError(error)
                      emitter.onComplete()
                  }
              )
        }.subscribeOn(Schedulers.io())
    }
}
