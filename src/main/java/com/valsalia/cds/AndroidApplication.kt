/*
 * Builds the app's process-wide services once at startup and exposes them through public fields
 * for other components to read. MultiDex is installed in attachBaseContext, before onCreate runs.
 * onCreate then plants a crash-reporting log tree and an RxJava error filter, and wires the
 * services in dependency order. One SecureChannel and the ANDROID_ID value are created first,
 * because both the request service and the pairing manager receive them. The Mixpanel client is
 * initialized in onCreate and released in onTerminate.
 */
package com.valsalia.cds

import analytics.MixpanelService
import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import io.reactivex.exceptions.UndeliverableException
import java.io.IOException
import java.io.InterruptedIOException
import timber.log.Timber
import app.data.CredentialsRepository
import io.reactivex.plugins.RxJavaPlugins
import app.network.CustomerDisplayScanHandler
import app.network.RequestService
import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.Router
import app.network.PairingManager
import app.network.SecureChannel
import settings.AppSettings
import startup.StartupTracker
import store.DeviceBrandDetector
import store.SamsungStoreDetector
import store.StoreKind
import androidx.multidex.MultiDex
import receipt.ui.MoneyFormatter

class AndroidApplication : Application() {
  /**
   * These public lateinit fields are assigned only in onCreate, so reading one before onCreate
   * finishes throws UninitializedPropertyAccessException.
   */
  lateinit var interactor: PairingManager
  lateinit var formatter: MoneyFormatter
  lateinit var appSettings: AppSettings
  lateinit var storeApi: DeviceBrandDetector
  /**
   * This field is created at construction, so unlike the lateinit fields it is usable before
   * onCreate.
   */
  @JvmField val navigation: Cicerone<Router> = Cicerone.create()

  private lateinit var encryptionAddon: SecureChannel
  private lateinit var service: RequestService
  private lateinit var deviceInfoService: CustomerDisplayScanHandler
  private lateinit var deviceId: String
  private lateinit var mixpanelService: MixpanelService

  private fun createStoreApi(): DeviceBrandDetector {
    // Always returns a SamsungStoreDetector for the "samsungStore" kind, and it needs
    // applicationContext, so call it only from onCreate or later.
    val storeInfo: StoreKind = StoreKind.fromKey("samsungStore")
    return SamsungStoreDetector(applicationContext, storeInfo)
  }

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    MultiDex.install(this)
  }

  override fun onCreate() {
    super.onCreate()
    // The tree is planted first so that any Timber logging during the rest of setup already
    // reaches Crashlytics.
    Timber.plant(CrashlyticsTree())

    // I/O and interruption errors are ignored; anything else goes to the thread's handler.
    RxJavaPlugins.setErrorHandler { e ->
      val error = (e as? UndeliverableException)?.cause ?: e
      when {
        error is IOException -> return@setErrorHandler
        error is InterruptedException -> return@setErrorHandler
        else -> if (error is InterruptedIOException) return@setErrorHandler
      }
      // If the thread has no uncaught-exception handler, the safe call means the error is dropped
      // without a report.
      Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), error)
    }
    // This single instance is passed to both RequestService and PairingManager, so both use the
    // same channel object.
    encryptionAddon = SecureChannel()
    deviceId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
    service = RequestService(
      encryptionAddon = encryptionAddon,
      gson = Gson(),
      deviceId = deviceId,
      appVersion = "1.0"
    )
    formatter = MoneyFormatter()
    interactor = PairingManager(
      service = service,
      credentialsRepository = CredentialsRepository(this),
      deviceID = deviceId,
      addon = encryptionAddon,
      formatter = formatter
    )

    // The name comes from the global "device_name" setting, then the secure one, then Build.MODEL
    // if both are null.
    val name: String =
        (Settings.Global.getString(this.contentResolver, "device_name")
            ?: Settings.Secure.getString(this.contentResolver, "device_name")) ?: Build.MODEL
    deviceInfoService = CustomerDisplayScanHandler(
      gson = Gson(),
      deviceId = deviceId,
      deviceName = name,
      protocolVersion = "1.0"
    )

    appSettings = AppSettings.create()
    storeApi = createStoreApi()
    mixpanelService = MixpanelService()
    mixpanelService.initialize(application = this, token = "YOUR_MIXPANEL_TOKEN")
    StartupTracker.start(this)
  }

  /**
   * Forwards only log calls that carry a Throwable: ERROR records the exception, WARN logs just
   * the message text, and every other priority is discarded.
   */
  private inner class CrashlyticsTree : Timber.Tree() {

    protected override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
      if (t != null) {
        when (priority) {
          Log.ERROR -> FirebaseCrashlytics.getInstance().recordException(t)
          Log.WARN -> FirebaseCrashlytics.getInstance().log(message)
        }
      }
    }
  }

  override fun onTerminate() {
    mixpanelService.release()
    super.onTerminate()
  }
}
