package app.ixbevan

import app.api.model.LineResponse
import app.support.LogFileWriter
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

/**
 * The app's side of the Falcon proxy library: it keeps the node list the proxy connects with (its
 * JSON and version, saved in the files dir), the account ids the proxy identifies with, and feeds
 * log records to the log file.
 */
class FalconManager private constructor() {

    @Volatile
    private var initialized = false

    /**
     * True when initialized by the proxy service process.
     */
    @Volatile
    private var isProxyProcess = false

    @Volatile
    var gid = ""
        private set

    @Volatile
    var rid = ""
        private set

    /**
     * The node list JSON last pushed, null until one is pushed.
     */
    @Volatile
    var nodeListJson: String? = null
        private set

    /**
     * Version of the node list; "0" until one is pushed.
     */
    @Volatile
    var nodeListVersion = NO_VERSION
        private set

    /**
     * Loads the saved node list once; emits true.
     */
    fun init(isProxyProcess: Boolean): Observable<Boolean> {
        // Only the first call loads the file and fixes isProxyProcess. Later calls, whatever flag
        // they pass, change nothing and still emit true.
        return Observable.fromCallable {
            synchronized(this) {
                if (!initialized) {
                    this.isProxyProcess = isProxyProcess
                    loadNodes()
                    initialized = true
                }
            }
            // Also true when there is no saved file or it is not a node list.
            true
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Main-process start: init, then the stored account ids.
     */
    fun performFullFlow(): Observable<Boolean> {
        return init(false)
            .doOnNext {
                val app = ADFreeBaseApplication.INSTANCE
                updateAccount(app.gid.toString(), app.rid.toString())
            }
    }

    fun updateAccount(gid: String, rid: String) {
        this.gid = gid
        this.rid = rid
    }

    /**
     * Version of the node list in use, sent to the server so it can answer "not modified".
     */
    fun fetchNodeListVersion(): Observable<String> {
        // Passes on the flag already held, so this call never changes it. When this is the first
        // call, init runs as the main process.
        return init(isProxyProcess).map { nodeListVersion }
    }

    /**
     * Keeps json as the node list with its version and saves it; fails when json is not a node
     * list. fromRemote tells whether it came from the server (false: the bundled list).
     */
    fun updateNodes(json: String, fromRemote: Boolean): Observable<Boolean> {
        return Observable.fromCallable {
            // Parsed outside the lock. A bad json throws before anything is changed, and the error
            // goes to the subscriber.
            val lines = LineResponse.parse(json)
                ?: throw IllegalArgumentException("not a node list")
            // Memory and file change under the lock init loads with, so a load never reads a
            // half-written file.
            synchronized(this) {
                nodeListJson = json
                // An empty version is kept as "0", the same as having no list.
                nodeListVersion = lines.version.ifEmpty { NO_VERSION }
                nodesFile().writeText(json, Charsets.UTF_8)
            }
            LogFileWriter.appendLog("Falcon nodes updated: version=$nodeListVersion remote=$fromRemote")
            true
        }.subscribeOn(Schedulers.io())
    }

    private fun loadNodes() {
        val file = nodesFile()
        // A missing file, or one that is not a node list, leaves nodeListJson null and the version
        // "0".
        if (file.exists()) {
            val json = file.readText(Charsets.UTF_8)
            val lines = LineResponse.parse(json)
            if (lines != null) {
                nodeListJson = json
                nodeListVersion = lines.version.ifEmpty { NO_VERSION }
            }
        }
    }

    private fun nodesFile() = File(ADFreeBaseApplication.INSTANCE.filesDir, NODES_FILE)

    companion object {
        private const val NODES_FILE = "falcon_nodes.json"
        private const val NO_VERSION = "0"

        @Volatile
        private var instance: FalconManager? = null

        @JvmStatic
        fun getInstance(): FalconManager {
            // Double-checked: the volatile field lets the unlocked read see a fully built
            // instance.
            if (instance == null) {
                synchronized(FalconManager::class.java) {
                    if (instance == null) {
                        instance = FalconManager()
                    }
                }
            }
            return instance!!
        }

        /**
         * Hands one log record to the log file's writer thread.
         */
        @JvmStatic
        fun saveLog(data: ByteArray) {
            LogFileWriter.enqueueLog(data)
        }

        /**
         * Writes text as a log record; emits true once it is queued.
         */
        @JvmStatic
        fun writeLog(text: String): Observable<Boolean> {
            // True means queued for the writer thread, not yet written.
            return Observable.fromCallable {
                saveLog(text.toByteArray(Charsets.UTF_8))
                true
            }.subscribeOn(Schedulers.io())
        }

        /**
         * Encodes text for a log upload (UTF-8; the record is stored and sent as it is).
         */
        @JvmStatic
        fun uploadLog(text: String): Observable<ByteArray> {
            // No scheduler is set, so the encoding runs on the subscribing thread.
            return Observable.fromCallable { text.toByteArray(Charsets.UTF_8) }
        }
    }
}
