/*
 * Obtains the device advertising id as an Observable that emits one string. observeAdId runs
 * emitAdId on the io scheduler. emitAdId first binds to the Play services advertising id service
 * and reads the id through a raw binder transaction, and on any exception it falls back to
 * AdvertisingIdClient. AdServiceConnection passes the binder from the connection callback to the
 * waiting worker thread through a one-slot queue, and AdIdBinder performs the transaction on it.
 * The subscribe, next and error hooks do nothing.
 */
package app.support

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue

 object AdIdFetcher {

     fun observeAdId(): Observable<String> {
         // subscribeOn(io) keeps emitAdId off the main thread, which the service path needs
         // because it blocks while it waits for the binder.
         return Observable.create(AdIdFetcher::emitAdId)
             .subscribeOn(Schedulers.io())
             .doOnSubscribe(AdIdFetcher::onAdIdSubscribe)
             .doOnNext(AdIdFetcher::onAdIdReceived)
             .doOnError(AdIdFetcher::onAdIdError)
     }

     /**
      * Tries the service binding first. Any exception there, including a missing store package or
      * an interrupted wait, switches to the SDK call, and only a failure of both reaches the
      * subscriber as an error.
      */
     fun emitAdId(emitter: ObservableEmitter<String>) {
         try {
             val context: Context = ADFreeBaseApplication.INSTANCE
             val adId = this.fetchAdIdFromService(context)
             emitter.onNext(adId)
             emitter.onComplete()
         } catch (e: Exception) {
             try {
                 val adId = fetchAdIdFromSdk()
                 emitter.onNext(adId)
                 emitter.onComplete()
             } catch (second: Exception) {
                 emitter.onError(second)
                 emitter.onComplete()
             }
         }
     }

     // Reads the id straight from the Play services binder interface
     @Throws(Exception::class)
     fun fetchAdIdFromService(context: Context): String {
         // The binder wait below would block the main thread, so on the main thread this returns a
         // fixed message string instead of an id and never attempts to bind.
         if (Looper.getMainLooper() == Looper.myLooper()) {
             return "Cannot call in the main thread, You must call in the other thread"
         }
         // Throws NameNotFoundException when the store package is absent, which sends emitAdId to
         // the SDK fallback.
         context.packageManager.getPackageInfo("com.android.vending", 0)
         val connection = AdServiceConnection()
         val serviceIntent = Intent("com.google.android.gms.ads.identifier.service.START").apply {
             `package` = "com.google.android.gms"
         }
         // A false result from bindService means nothing will connect, so this returns an empty id
         // rather than waiting in takeBinder for a binder that never arrives.
         if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
             return ""
         }
         try {
             // Blocks until onServiceConnected delivers the binder. The finally unbinds whether
             // the transaction succeeds or throws.
             val binder = AdIdBinder(connection.takeBinder())
             val adId = binder.getId().orEmpty()
             return adId
         } finally {
             context.unbindService(connection)
         }
     }

     @Throws(Exception::class)
     fun fetchAdIdFromSdk(): String {
         val adId = AdvertisingIdClient.getAdvertisingIdInfo(ADFreeBaseApplication.INSTANCE).id
         return adId
     }

     fun onAdIdSubscribe(disposable: Disposable) = Unit

     fun onAdIdReceived(adId: String) = Unit

     fun onAdIdError(throwable: Throwable) = Unit

     class AdServiceConnection : ServiceConnection {
         /**
          * Capacity one: the single binder from onServiceConnected waits here until takeBinder
          * removes it.
          */
         private val binderQueue = LinkedBlockingQueue<IBinder>(1)
         private var taken = false

         @Throws(InterruptedException::class)
         fun takeBinder(): IBinder {
             // Each connection can be taken only once; a second call throws IllegalStateException
             // instead of blocking on an empty queue.
             check(!taken)
             taken = true
             return binderQueue.take()
         }

         override fun onServiceConnected(name: ComponentName, service: IBinder) {
             try {
                 binderQueue.put(service)
             } catch (e: InterruptedException) {
             }
         }

         override fun onServiceDisconnected(name: ComponentName) {
         }
     }

     class AdIdBinder(private val remote: IBinder) : IInterface {
         override fun asBinder(): IBinder = remote

         @Throws(RemoteException::class)
         fun getId(): String? {
             val data = Parcel.obtain()
             val reply = Parcel.obtain()
             try {
                 // The service checks this token before it handles the call. readException then
                 // rethrows any exception the remote side reported, before the id string is read.
                 data.writeInterfaceToken(INTERFACE_DESCRIPTOR)
                 remote.transact(FIRST_TRANSACTION, data, reply, 0)
                 reply.readException()
                 return reply.readString()
             } finally {
                 reply.recycle()
                 data.recycle()
             }
         }

         companion object {
             private const val INTERFACE_DESCRIPTOR =
                 "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
             private const val FIRST_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION
         }
     }
}
