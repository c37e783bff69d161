/*
 * Builds the screen as a bare FrameLayout, records whether this is the first launch ever, and
 * creates the remote config and entry interstitial helpers. It also adds a bottom banner when
 * RemoteConfigHelper asks for a plain banner during play. Interstitial events from the helper come
 * back through an anonymous listener and go on as messages to the CommunicationController object
 * in the Unity game. onCreate sets the static activityInstance, which UtilsHelper reads, so those
 * helpers must not run before the activity exists.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.interstitial.InterstitialHelper;
import com.unity3d.player.remoteconfig.RemoteConfigHelper;

/**
 * The launcher activity. It starts the remote config and the ads, and the game's C# side reaches
 * the helpers through it.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Set in onCreate and never cleared, so it keeps pointing at the last created activity even
     * after onDestroy.
     */
    public static UnityPlayerActivity activityInstance = null;

    public InterstitialHelper interstitialHelper;
    RemoteConfigHelper remoteConfigHelper;
    FrameLayout mainLayout;
    AdView bannerView;
    private boolean firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        mainLayout = new FrameLayout(this);
        setContentView(mainLayout);

        // The first launch ever is remembered as over from the next launch on
        SharedPreferences preferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // The flag is read before it is written, so it is true only while the key is missing, that
        // is, on the first launch after install or after app data is cleared.
        firstEntry = preferences.getBoolean("first_entry", true);
        preferences.edit().putBoolean("first_entry", false).apply();

        // The banner check below reads RemoteConfigHelper's static getters once, so it sees only
        // the values active now; a later fetch does not add a banner.
        remoteConfigHelper = new RemoteConfigHelper(this);

        interstitialHelper = new InterstitialHelper(this, false, this);
        // Each callback becomes a Unity message of the same name with an empty argument; for
        // example, InterstitialNoFill reaches CommunicationController.InterstitialNoFill().
        interstitialHelper.setInterstitialHelperInterface(new InterstitialHelper.InterstitialHelperInterface() {
            @Override
            public void InterstitialShown() {
                SendMessageToUnity("InterstitialShown");
            }

            @Override
            public void InterstitialClosed() {
                SendMessageToUnity("InterstitialClosed");
            }

            @Override
            public void InterstitialNoFill() {
                SendMessageToUnity("InterstitialNoFill");
            }

            @Override
            public void InterstitialClicked() {
                SendMessageToUnity("InterstitialClicked");
            }
        });
        interstitialHelper.loadInterstitialsOnStart();

        if (RemoteConfigHelper.isBannerNeedToShow()
                && RemoteConfigHelper.getTypeOfAdOnGamePlay() == RemoteConfigHelper.TYPE_OF_AD_ON_GAMEPLAY.BANNER) {
            bannerView = new AdView(this);
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BBBBBBBBBB");
            // Wrap-content size with BOTTOM and CENTER_HORIZONTAL gravity pins the banner to the
            // bottom centre, on top of the layout.
            mainLayout.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            bannerView.loadAd(new AdRequest.Builder().build());
        }
    }

    private void SendMessageToUnity(String method) {
        // The argument is always empty, so Unity receives only the method name.
        UnityPlayer.UnitySendMessage("CommunicationController", method, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteConfigHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        interstitialHelper.onDestroy();
        super.onDestroy();
    }

    public boolean isFirstEntry() {
        return firstEntry;
    }

    /**
     * Does nothing when no banner was added or it was already removed; clearing the field marks it
     * as gone.
     */
    public void RemoveBanner() {
        if (bannerView != null) {
            mainLayout.removeView(bannerView);
            bannerView = null;
        }
    }

    public void LogEventUsingAppsFlyer(String event) {
        // No event values are sent, only the name.
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), event, null);
    }
}
