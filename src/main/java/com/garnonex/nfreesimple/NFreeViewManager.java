/*
 * Opens NFreeBaseView or NFreePromotionView on the Unity activity's UI thread and relays their
 * events to a caller-supplied DelegateShowListener. Each show method wraps the caller's listener
 * in a second listener that hands every event to runOnUiThread of whatever
 * UnityPlayer.currentActivity holds when the event fires. The view itself is built and shown
 * inside a Runnable given to runOnUiThread. If no activity exists when showing is requested, the
 * caller's OnFailed runs at once on the calling thread and no view is built.
 */
package com.garnonex.nfreesimple;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NFreeViewManager {
    /**
     * The six events a view can report; the Unity plugin maps them in declaration order to codes 0
     * to 5.
     */
    public static interface DelegateShowListener {
        void OnOpened();
        void OnClosed();
        void OnFailed();
        void OnRewarded();
        void OnButtonClicked(final String szData);
        void OnIdentificationResult(final String name, final String birth, final String age);
    }

    /**
     * Parameters arrive as title then URL, but NFreeBaseView takes the URL first, so keep the
     * constructor call's order in mind when editing either side.
     */
    static public void ShowBaseView(final String szTitle, final String szURL, final boolean isUseProgressbar, final boolean isUseCancelable, final DelegateShowListener listener) {
        // Wrapper given to the view instead of the caller's listener. runOnUiThread runs the event
        // at once when already on the UI thread and posts it otherwise, so the caller's listener
        // runs on the UI thread either way.
        final DelegateShowListener nestlistener = new DelegateShowListener() {
            @Override
            public void OnOpened() {
                Activity activity = UnityPlayer.currentActivity;
                // If the activity is gone when the event fires, the event is dropped and the
                // caller never hears of it, even for OnClosed.
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnOpened();
                        }
                    });
                }
            }

            @Override
            public void OnClosed() {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnClosed();
                        }
                    });
                }
            }

            @Override
            public void OnFailed() {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnFailed();
                        }
                    });
                }
            }

            @Override
            public void OnRewarded() {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnRewarded();
                        }
                    });
                }
            }

            @Override
            public void OnButtonClicked(final String data) {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // data is final so the Runnable can capture it; the same applies to
                            // name, birth and age below.
                            listener.OnButtonClicked(data);
                        }
                    });
                }
            }

            @Override
            public void OnIdentificationResult(final String name, final String birth, final String age) {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnIdentificationResult(name, birth, age);
                        }
                    });
                }
            }
        };

        // This checks the activity once, when showing is requested; the wrappers read
        // currentActivity again for each event.
        Activity currentActivity = UnityPlayer.currentActivity;
        if(currentActivity != null ) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("NFreeViewManager", "URL =>" + szURL);

                    // The view receives nestlistener, not listener, so every event it raises goes
                    // through the UI-thread relay above.
                    NFreeBaseView view = new NFreeBaseView(szURL, szTitle, isUseProgressbar, isUseCancelable, nestlistener);
                    view.show();
                }
            });
        }
        else {
            // This runs on the caller's thread, unlike the relayed events, and before any view
            // exists; the Unity plugin still forwards it as code 2.
            listener.OnFailed();
        }
    }
    /**
     * Same structure as ShowBaseView, but it builds NFreePromotionView with szKey and
     * szDontShowToday ahead of the URL; the relay wrapper and the no-activity handling are
     * identical.
     */
    static public void ShowPromotionView(final String szKey, final String szDontShowToday, final String szURL, final boolean isUseProgressbar, final boolean isUseCancelable, final DelegateShowListener listener) {
        final DelegateShowListener nestlistener = new DelegateShowListener() {
            @Override
            public void OnOpened() {
                // Each relayed event reads the current activity again and drops the event if none
                // is present.
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnOpened();
                        }
                    });
                }
            }

            @Override
            public void OnClosed() {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnClosed();
                        }
                    });
                }
            }

            @Override
            public void OnFailed() {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnFailed();
                        }
                    });
                }
            }

            @Override
            public void OnRewarded() {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnRewarded();
                        }
                    });
                }
            }

            @Override
            public void OnButtonClicked(final String data) {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnButtonClicked(data);
                        }
                    });
                }
            }

            @Override
            public void OnIdentificationResult(final String name, final String birth, final String age) {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null ) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnIdentificationResult(name, birth, age);
                        }
                    });
                }
            }
        };

        Activity currentActivity = UnityPlayer.currentActivity;
        if(currentActivity != null ) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("NFreeViewManager", "URL =>" + szURL);

                    // Constructor order here is key, don't-show-today value, URL, then the two
                    // flags, matching this method's own parameter order.
                    NFreePromotionView view = new NFreePromotionView(szKey, szDontShowToday, szURL, isUseProgressbar, isUseCancelable, nestlistener);
                    view.show();
                }
            });

        }
        else {
            // Reached only when no activity exists at call time; it runs on the calling thread.
            listener.OnFailed();
        }
    }
}
