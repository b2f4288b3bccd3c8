/*
 * Sets up process-wide services when the app process starts: leak detection, crash reporting,
 * account loading, messaging-token storage, the image send folder and a payment status listener. A
 * single worker HandlerThread is started once per class load and shared through getWorkHandler,
 * while mUIHandler posts to the thread that built the application.
 */
package to.lookup.lookupto;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.utils.AccountDetails;

public class LookupApplication extends Application {

	Context mContext;
	private MixpanelAPI mixpanelAPI;

	public final Handler mUIHandler = new Handler();
	private static final HandlerThread sWorkerThread = new HandlerThread("lookup-worker");

	private static final Handler sWorkerHandler;


	static {
		// Started in the static initializer so its looper exists before sWorkerHandler is built on
		// it.
		sWorkerThread.start();
		sWorkerHandler = new Handler(sWorkerThread.getLooper());
	}

	private AccountDetails mAccountDetails;

	@Override
	public void onCreate() {
		super.onCreate();
		if (LeakCanary.isInAnalyzerProcess(this)) {
			// This process is dedicated to LeakCanary for heap analysis.
			// You should not init your app in this process.
			return;
		}
		LeakCanary.install(this);
		Fabric.with(this, new Crashlytics());
		// Must be set before the temp-location clear and the token thread, which both read
		// mContext.
		mContext = this;
		//Clear the temp location if it exists
		DbHelper.clearTempLocation(mContext);

		// The result is discarded; the call only builds and caches the account details at
		// start-up.
		getAccount();
		saveGcmid();

		createFiles();
		AppEventsLogger.activateApp(this);
		DbHelper.startPaymentStatusListenerToUpdatePendingPaymentStatus(mContext);
	}

	public synchronized MixpanelAPI getMixpanaelTracker() {
		if (mixpanelAPI == null)
			mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
		return mixpanelAPI;
	}

	private void createFiles(){
		new File(Constants.ImagePath.SEND_PATH).mkdirs();
	}

	/**
	 * Saves the current messaging token to the preferences.
	 */
	private void saveGcmid()
	{
		// The token is fetched on its own thread; on any failure the exception is printed and no
		// preference is written.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String token = FirebaseInstanceId.getInstance().getToken();
					PreferenceGeneral.getInstance(mContext).addPreference("gcmid", token);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so secondary dex files can be loaded before onCreate
		// runs.
		MultiDex.install(this);
	}

	public AccountDetails getAccount() {
		// While the cached details are missing or incomplete, every call builds new ones, so
		// callers retry until isComplete returns true.
		if (mAccountDetails == null || !mAccountDetails.isComplete()) {
			mAccountDetails = new AccountDetails(this);
		}
		return mAccountDetails;
    }

	public Handler getWorkHandler() {
		return sWorkerHandler;
	}

	public Handler getUIHandler() {
		return this.mUIHandler;
	}
}
