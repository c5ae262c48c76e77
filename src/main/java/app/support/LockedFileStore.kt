/*
 * Reads and writes whole files in the app's files directory while holding an exclusive lock on a
 * RandomAccessFile channel. When an attempt throws, it waits 50 ms and retries, up to ten
 * attempts. writeFile and readFile share this retry pattern; writeFile returns a success flag and
 * readFile returns the bytes. The remaining methods form a stress harness: runStressTest starts
 * ten writer threads and ten reader threads that all use the same file named test, so lock
 * contention between threads of this process drives the retry path. The completion and error
 * callbacks do nothing.
 */
package app.support

import android.content.Context
import android.os.Build
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileLock

 object LockedFileStore {

     fun writeIndexedRecords(emitter: ObservableEmitter<Boolean>) {
         val context = ADFreeBaseApplication.INSTANCE
         // Each call replaces the whole file, so the file only ever holds the latest single
         // record. The result of writeFile is not checked.
         for (i in 0 until 10_000) {
             writeFile(context, "test", "index=$i".toByteArray())
         }
         emitter.onNext(true)
         emitter.onComplete()
     }

     fun readRecordsRepeatedly(emitter: ObservableEmitter<Boolean>) {
         val context = ADFreeBaseApplication.INSTANCE
         // Each pass reads the shared file while writer threads may be replacing it.
         for (i in 0 until 10_000) {
             val content = readFile(context, "test")
             AppLog.logInfo("FileOperationUtils", "22222222222 content = $content")
         }
         emitter.onNext(true)
         emitter.onComplete()
     }

     /**
      * Returns null when the file does not exist or when all ten attempts fail. An exception
      * outside the retry loop is logged and also yields null.
      */
     fun readFile(context: Context, fileName: String): ByteArray? {
         var content: ByteArray? = null
         var readSuccess = false
         var tryTimes = 0
         val maxTryTimes = 10
         try {
             val file = File(context.filesDir.toString() + "/" + fileName)
             if (!file.exists()) {
                 return null
             }
             // The file is opened in rw mode because the exclusive tryLock() throws
             // NonWritableChannelException on a channel that cannot write. The use blocks close
             // the channel and the file in every case.
             RandomAccessFile(file, "rw").use { randomAccessFile ->
                 randomAccessFile.channel.use { channel ->
                     // Try to take the lock up to maxTryTimes, waiting 50 ms between attempts
                     while (tryTimes < maxTryTimes) {
                         var lock: FileLock? = null
                         try {
                             // tryLock throws OverlappingFileLockException while another thread of
                             // this process holds the lock on this file. That exception lands in
                             // the catch and counts as a failed attempt.
                             lock = channel.tryLock()
                             content = file.readBytes()
                             readSuccess = true
                             break
                         } catch (e: Exception) {
                             readSuccess = false
                         } finally {
                             if (lock != null) {
                                 // FileLock.close() is only available from API 19
                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                     lock.close()
                                 } else {
                                     lock.release()
                                 }
                             }
                         }
                         // Example: ten failed attempts raise tryTimes to 10 after about 500 ms of
                         // sleeping, which ends the loop with readSuccess false and content null.
                         if (!readSuccess) {
                             tryTimes++
                             Thread.sleep(50)
                         }
                     }
                 }
             }
         } catch (e: Exception) {
             AppLog.logError("FileOperationUtils", "22222222222 readFile Error", e)
         }
         AppLog.logInfo(
             "FileOperationUtils",
             "22222222222 readFile readSuccess=$readSuccess Process.myPid()=${android.os.Process.myPid()}"
         )
         return content
     }

     fun runStressTest() {
         // Each of the ten writer and ten reader subscriptions gets its own thread from newThread,
         // so all twenty run at once. The returned Disposables are not kept, so the runs cannot be
         // cancelled.
         repeat(10) {
             Observable.create(LockedFileStore::writeIndexedRecords)
                 .subscribeOn(Schedulers.newThread())
                 .subscribe(LockedFileStore::onWriteDone, LockedFileStore::onWriteError)
         }

         repeat(10) {
             Observable.create(LockedFileStore::readRecordsRepeatedly)
                 .subscribeOn(Schedulers.newThread())
                 .subscribe(LockedFileStore::onReadDone, LockedFileStore::onReadError)
         }
     }

     fun onWriteDone(success: Boolean) = Unit

     fun onWriteError(throwable: Throwable) = Unit

     fun onReadDone(success: Boolean) = Unit

     fun onReadError(throwable: Throwable) = Unit

     /**
      * A missing file is created first. A null byteArray takes the lock and reports success
      * without writing anything. Returns false after ten failed attempts or on any exception
      * outside the loop, such as a failure in createNewFile.
      */
     fun writeFile(context: Context, fileName: String, byteArray: ByteArray?): Boolean {
         var writeSuccess = false
         var tryTimes = 0
         val maxTryTimes = 10
         try {
             val file = File(context.filesDir.toString() + "/" + fileName)
             if (!file.exists()) {
                 file.createNewFile()
             }
             RandomAccessFile(file, "rw").use { randomAccessFile ->
                 randomAccessFile.channel.use { channel ->
                     // Try to take the lock up to maxTryTimes, waiting 50 ms between attempts
                     while (tryTimes < maxTryTimes) {
                         // The try block itself does not break, so a successful attempt leaves the
                         // loop here at the top of the next pass.
                         if (writeSuccess) {
                             break
                         }
                         var lock: FileLock? = null
                         try {
                             lock = channel.tryLock()
                             if (byteArray == null) {
                                 writeSuccess = true
                             } else {
                                 // writeBytes opens its own stream on the path and truncates and
                                 // rewrites the whole file while the channel lock is held.
                                 file.writeBytes(byteArray)
                                 writeSuccess = true
                             }
                         } catch (e: Exception) {
                             writeSuccess = false
                         } finally {
                             if (lock != null) {
                                 // FileLock.close() is only available from API 19
                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                     lock.close()
                                 } else {
                                     lock.release()
                                 }
                             }
                         }
                         if (!writeSuccess) {
                             tryTimes++
                             Thread.sleep(50)
                         }
                     }
                 }
             }
         } catch (e: Exception) {
             AppLog.logError("FileOperationUtils", "22222222222 writeFile Error", e)
         }
         AppLog.logInfo(
             "FileOperationUtils",
             "22222222222 writeFile writeSuccess=$writeSuccess Process.myPid()=${android.os.Process.myPid()}"
         )
         return writeSuccess
     }
}
