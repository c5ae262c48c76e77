package app

import android.os.Looper
import android.provider.Settings
import apiserver.ApiServer
import app.core.ServiceLocator
import app.account.usecase.LoginUseCase
import app.support.LogFileWriter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.observers.TestObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.HandlerPoster
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/** Starts the API server on a free port, points the API agent at it and inits the app. */
class ApiServerRule : ExternalResource() {
    lateinit var server: ApiServer
    lateinit var uploadDir: File

    /** The pages a test opened, closed after it so none stays registered with the singletons. */
    val pages = mutableListOf<ActivityController<*>>()

    fun closePages() {
        pages.forEach { it.pause().stop().destroy() }
        pages.clear()
    }

    override fun before() {
        // This runs first, so events posted during this test are not held behind a message lost in
        // the previous test.
        resetEventBusMainPoster()
        uploadDir = Files.createTempDirectory("uploads").toFile()
        // Port 0 lets the system choose a free port, and server.port() reads the chosen one.
        server = ApiServer.start(0, uploadDir)
        // This is set after start because the URL needs the real port.
        System.setProperty("falconapi.base", "http://127.0.0.1:${server.port()}")
        val app = ADFreeBaseApplication.INSTANCE
        // Login sends this as the device's client id. When it is empty, login fails with
        // "client_id required".
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "client-1")
        // Init must emit exactly one true. A false or an extra value fails the test before its
        // body runs.
        assertEquals(listOf(true), await(app.createInitObservable()).values())
        // The log writer keeps the file of the first app of the JVM; each test has a new files dir.
        LogFileWriter.logFile = File(app.filesDir, LogFileWriter.logFileName)
    }

    override fun after() {
        closePages()
        server.stop()
        // Cleared so that later code does not reach this stopped server.
        System.clearProperty("falconapi.base")
        uploadDir.deleteRecursively()
    }

    fun login(): LoginUseCase.LoginResponse =
        await(ServiceLocator.getInstance().loginUseCase.execute(LoginUseCase.LoginRequest())).assertNoErrors().values().single()

    /** Uploaded files whose name starts with prefix. */
    fun uploads(prefix: String): List<File> = uploadDir.walk().filter { it.isFile && it.name.startsWith(prefix) }.toList()

    companion object {
        /**
         * Robolectric empties the main looper after each test. A message that EventBus's main-thread
         * poster had sent to it then is lost, and the poster waits for it for good: events posted to
         * the main thread from other threads no longer arrive. Such a poster starts again, empty.
         */
        fun resetEventBusMainPoster() {
            val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault()) as HandlerPoster
            // The poster is locked so that nothing is enqueued between the check and the reset.
            synchronized(poster) {
                val active = HandlerPoster::class.java.getDeclaredField("handlerActive").apply { isAccessible = true }
                // Only a poster marked active with no pending message is stuck. One with a message
                // pending will drain by itself.
                if (active.getBoolean(poster) && !poster.hasMessages(0)) {
                    val queue = HandlerPoster::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(poster)
                    val poll = queue.javaClass.getDeclaredMethod("poll").apply { isAccessible = true }
                    // Events queued behind the lost message are dropped, not delivered.
                    while (poll.invoke(queue) != null) { }
                    active.setBoolean(poster, false)
                }
            }
        }

        /** Subscribes and idles the main looper until the stream ends (at most 10 s). */
        fun <T : Any> await(source: Observable<T>): TestObserver<T> {
            val observer = source.test()
            var rounds = 0
            // The loop runs at most 1000 rounds of a 10 ms wait plus an idle, about 10 s of
            // waiting. After that the unfinished observer is returned and the caller's assertions
            // fail.
            while (!observer.await(10, TimeUnit.MILLISECONDS) && rounds++ < 1000) {
                // Idling runs the work posted to the main looper, which the stream may be waiting
                // on.
                shadowOf(Looper.getMainLooper()).idle()
            }
            return observer
        }

        /** The error the stream ends with. */
        fun <T : Any> awaitError(source: Observable<T>): Throwable =
            await(source.materialize()).values().single { it.isOnError }.error!!

        /** Waits until the app's log file holds text (the writer thread appends it). */
        fun awaitLog(text: String) {
            // The text is appended by this call, so callers pass a marker and wait for their own
            // line to land.
            LogFileWriter.appendLog(text)
            var rounds = 0
            // The wait is at most 500 sleeps of 10 ms, about 5 s. On timeout it returns without
            // failing.
            while (!(LogFileWriter.logFile.exists() && LogFileWriter.logFile.readText().contains(text)) && rounds++ < 500) {
                Thread.sleep(10)
            }
        }
    }
}
