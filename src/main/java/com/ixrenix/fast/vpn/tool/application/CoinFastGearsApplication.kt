/*
 * Supplies the application-level settings and startup hooks for the shared base application. On
 * main-process init it runs analytics tracking once on an IO thread. It builds its configuration
 * object on first read and caches it, and it names the activity used as the launch target. The
 * config getter is the only place the config field is assigned, so every read after the first
 * returns the same instance. In debug builds the config is also written to the local log file as
 * JSON, limited to fields marked for exposure.
 */
package com.ixrenix.fast.vpn.tool.application

import android.content.Context
import android.content.Intent
import app.analytics.events.EventTrigger
import app.api.model.FreeAppConfig
import app.support.LogFileWriter
import com.ixrenix.fast.vpn.tool.pages.guide.HotGuideActivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Application class
 */
class CoinFastGearsApplication : ADFreeBaseApplication() {

    /**
     * Assigned only inside the config getter on first access; because it is lateinit, reading it
     * anywhere before that would throw.
     */
    private lateinit var mFreeAppConfig: FreeAppConfig

    /**
     * Wrapping the tracking call in an Observable moves it off the calling thread onto the IO
     * scheduler. Both the emitted value and any error are dropped, so a failure in tracking does
     * not reach the caller.
     */
    override fun initMainProcess() {
        Observable.create<Boolean> { emitter ->
            EventTrigger.trackAllEvents()
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ ignore: Boolean -> }) { ignore: Throwable -> }
    }

    //Override to provide your app config
    override val config: FreeAppConfig
        get() {
            // The isInitialized check means construction, including every decrypt call and the
            // debug log, happens once; later reads return the cached object directly.
            if (!::mFreeAppConfig.isInitialized) {
                // Arguments are positional, so their order must match the FreeAppConfig
                // constructor exactly. Several are produced by decrypt when the config is first
                // built rather than stored as plain literals.
                mFreeAppConfig = FreeAppConfig(
                        "com.ixrenix.fast.vpn.tool",
                        false,
                        decrypt("8247bf3a56761d93a0f65295f8314ea7"),
                        decrypt("e71000a87db71685961efc52a14c082e328a51811b894ff6d994abc79f1204eb4a5a8413fededa43f91a337768b6b65b"),
                        decrypt("4b3ab0e8b421c304a07ba32f749458d9e297e665b8a3e961"),
                        decrypt("db76ce9c0374a12a0c9011d57f7f1f7025acaf03a1aedbf7a99cf90521d8577fef397afd82e0252a260b14e7e62b56b6"),
                        decrypt("0180b26ef0346cc42cb8c6af97158ed6"),
                        decrypt("db76ce9c0374a12aa69d8d8cce0b6bc2c898ccbd6ac49cc61b58e57dced04cfc0fada39f26eade2b24252ef85928d692"),
                        decrypt("b9d57aaf7bbb9d19214bd03eff4349c0152ef03a176167e18c205d7f30e393f55d8fd13225226e14e3c6f5ed63d25c3ae7f4e606a13eb77d07c1d55be726f2404ebc8762903b6f3128367f89ac1006ded8cf0b3234f39518e8ca05e7b73ad3dbff3ecd300bc761bdad01fbf04906a227b4c8680adc98ff0a0dbd8a0b5bc9034e2058f4e1174ceb3d603bc288c6565ca8404327cc5ca1202efef31ffaf882625f67b5752fc8001727d340b1d0e0c590c250f1775a309ce86827fa4d565457059589751ca9e503eefc014601426e9bd1bf6b501e0cbf032c6006f6253a75cfd7a7d3f7a659b6904dda816077eed1987d582b77787d35343e9847be916371f8db3efea991776470d50cf957d25d51314c531a18907c9b4bd85429fd9a33b19a40841b75ac5f32b825ee2d34804b6a9990325d8fd13225226e1481e99ec7613ad129e7f4e606a13eb77d36e29285802b5652e425254adfa0de7728367f89ac1006de30f59ed09fe18b77b7aaa6556216f37e860e9bdeebce50652ebc3a03bdcc75612d7637adba00180ef97e935766fa308a9fdd6e31cf083ee2068ab3cabd8eb15b5ca5e02a58b0fc4d0c9d1ded3db60e492b77787d35343e9875dda5829778fd22d1eeca41a762e3f75d8fd13225226e1481e99ec7613ad12919210140eb0efe4f4360f2263ad791b96e2b9aa5bd49ed53b4c8680adc98ff0a7ae1aaf1046c46ff650ea38e2ab1e510ad70ebad0b3f46102171b5bfab01a9aafef31ffaf882625fd11729a98c6e9bac6dc9aa6e28f0a94592334c1e30b096334967daccbdc423942d7637adba00180ef97e935766fa308a54268ad4d6a55d6a7ea212da5b0c6e8d28367f89ac1006de30f59ed09fe18b77a3bc45112a00469099b503ad88393e56d36645bec5192391fef31ffaf882625f0b6c2f6ff917fd457513aa819b6362eaf5771c996e93fa02d7fb1fe5ba229abe0b7e91fef2a97687fd19a315d3c36983095730f1db0c7174de9b1e46a83b7f7c7e966cc1383952928a662e0254c102d82b77787d35343e98874761c554f800eec0595183642cd8c0f957d25d51314c534a899e15ecff65eb29fd9a33b19a4084edbc9206ecad2a6f30a67e0791d21ab1f957d25d51314c5356f9d1ab1d59022e5f67c7f717fea393e3887b8de835433036102778611b8e0c71c5609e37626598"),
                        true,
                        "app28",    //Fixed value
                        "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX",//Google AdMob AppId
                        true,
                        false,
                        true,
                        decrypt("68a65c18670c4ae328549fa01605a25f1e0507685e44bbd5"),
                        false,
                        "support@mail.example")       //Developer support mail
                // Logs only in debug builds. excludeFieldsWithoutExposeAnnotation keeps every
                // config field that lacks the Expose annotation out of the JSON.
                if (isDebug()) {
                    val builder = GsonBuilder()
                    builder.excludeFieldsWithoutExposeAnnotation()
                    val gson: Gson = builder.create()
                    LogFileWriter.appendLog("AppConfig: " + gson.toJson(mFreeAppConfig))
                }
            }
            return mFreeAppConfig
        }

    /**
     * Always returns HotGuideActivity, which ends with setResult and finish rather than opening
     * another page.
     */
    override fun createLaunchIntent(context: Context): Intent {
        return Intent(context, HotGuideActivity::class.java)
    }
}
