/*
 * Wraps a LeyoMax rewarded-video ad behind a lazily created singleton and forwards its events to
 * the caller's RewardVideoCallback. initSDK starts the mediation SDK, and its init callback posts
 * a load request. Load and show requests go as messages through one Handler, so they run in order
 * on the thread whose looper created the instance. showReward either shows a ready ad or reports
 * an error and starts a load. Closing an ad triggers the next load, and paid-revenue events are
 * passed to FirebaseUtil.
 */
package com.vellalia.sdk.applovin;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoMaxRevenuePaidCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.callback.RewardVideoCallback;
import com.vellalia.sdk.firebase.FirebaseUtil;

public class ApplovinMaxAd {

    private String     TAG            = "LeyoGameSDK";
    private final int  INIT_SDK       = 0;
    private final int  LOAD_REWARD    = 1;
    private final int  SHOW_REWARD    = 2;
    private final int  TIP            = 3;
    /**
     * Double-checked locking in getInstance relies on this being volatile, so other threads never
     * see a half-built instance.
     */
    public static volatile ApplovinMaxAd instance;
    /**
     * The no-argument Handler binds to the looper of the thread that runs the constructor, so the
     * first getInstance call must come from a looper thread such as the main thread.
     */
    private Handler    mHandler;
    private Activity   mActivity;
    private boolean    isShowReward = false;
    /**
     * Set when a load starts and cleared on load success or failure; it keeps a second load from
     * starting while one is pending.
     */
    private boolean    isLoadingReward = false;
    private boolean    isLoadRewardComplete = false;
    /**
     * Holds the revenue from the start event and is passed to the click, complete and close events
     * of the same showing; it is null before the first start.
     */
    private String     mRevenue;
    /**
     * Replaced on every showReward call, so events of a showing go to the most recent caller.
     */
    private RewardVideoCallback mRewardVideoCallback;
    private String     mReason     = "";

    public static ApplovinMaxAd getInstance() {
        if (instance == null) {
            synchronized (ApplovinMaxAd.class) {
                if (instance == null) {
                    instance = new ApplovinMaxAd();
                }
            }
        }
        return instance;
    }


    /**
     * Must run before showReward, since the TIP toast uses mActivity and loads depend on the SDK
     * being ready; the init callback preloads the first ad.
     */
    public void initSDK(Activity activity) {
        mActivity = activity;

        LeyoMax.getInstance().initSDK(mActivity, Contants.isDebug, new LeyoAdInitCallback() {
            @Override
            public void onInitialized() {
                mHandler.sendEmptyMessage(LOAD_REWARD);
            }
        });
    }



    public void init(Application app) {

    }


    public ApplovinMaxAd() {
        mHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case INIT_SDK:
                        break;
                    case LOAD_REWARD:
                        // showReward and the close event can both post LOAD_REWARD, and this check
                        // turns the later one into a no-op while a load is in flight.
                        if (!isLoadingReward) {
                            loadReward();
                        }
                        break;
                    case SHOW_REWARD: {
                        LeyoMax.getInstance().showRewardVideoAd();
                        break;
                    }
                    case TIP:
                        Toast.makeText(mActivity, "正在努力加载中,请稍后再试...", Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
            }
        };
    }

    private void loadReward() {
        isLoadingReward = true;

        isLoadRewardComplete = false;

        // The revenue listener is registered again on each load, before the load request.
        LeyoMax.getInstance().setMaxAdRevenueCallback(new LeyoMaxRevenuePaidCallback() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                FirebaseUtil.totalAdsRevenueEvent(ad);
            }
        });

        LeyoMax.getInstance().loadRewardVideoAd(Contants.APPLOVIN_REWARD_ID, new LeyoRewardVideoAdCallback() {
            @Override
            public void onRewardVideoAdLoaded() {
                isLoadingReward = false;

                isLoadRewardComplete = true;

                if (isShowReward) {
                    isShowReward = false;
                    mHandler.sendEmptyMessage(SHOW_REWARD);
                }
            }

            @Override
            public void onRewardVideoAdLoadFailed(String s, String s1) {
                // No retry is scheduled here; the next load only starts when showReward or a close
                // posts LOAD_REWARD.
                isLoadingReward = false;
            }


            @Override
            public void onRewardVideoAdStarted(double revenue) {
                mRevenue = String.valueOf(revenue);
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoStart(mRevenue);
                }
            }

            @Override
            public void onRewardVideoAdClicked() {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoClick(mRevenue);
                }
            }

            @Override
            public void onRewardVideoAdCompleted() {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoComplete(mRevenue);
                }
            }

            @Override
            public void onRewardVideoAdClosed() {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoClose(mRevenue);
                }

                // Starts loading the next ad once this one closes, so a later showReward can find
                // one ready.
                mHandler.sendEmptyMessage(LOAD_REWARD);
            }

            @Override
            public void onRewardVideoAdDisplayFailed(String code, String msg) {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoError("code: " + code +" ,msg: "+msg);
                }
            }
        });
    }
    /**
     * For example, if no ad is ready and none is loading, the callback gets videoError at once and
     * a load is posted; the caller must call again once it has loaded.
     */
    public void showReward(RewardVideoCallback callback, String reason) {
        mRewardVideoCallback = callback;
        mReason = reason;

        // Readiness comes from LeyoMax, so an ad loaded by any path can be shown.
        if(LeyoMax.getInstance().isRewardVideoAdReady()) {
            mHandler.sendEmptyMessage(SHOW_REWARD);
        }else{

            if (mRewardVideoCallback != null) {
                mRewardVideoCallback.videoError("正在努力加载中,请稍后再试...");
            }

            if (!isLoadingReward) {
                Log.v(TAG, "------->>>>>>>>start to load reward........... ");
                mHandler.sendEmptyMessage(LOAD_REWARD);
            } else {
                Log.e(TAG, "------->>>>>>>>reward is loading........... ");
            }
        }
    }
}
