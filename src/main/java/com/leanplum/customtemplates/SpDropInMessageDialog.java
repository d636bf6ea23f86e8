package com.leanplum.customtemplates;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.leanplum.customtemplates.util.InputStreamConverter;
import com.leanplum.utils.SizeUtil;
import com.leanplum.views.CloseButton;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpDropInMessageDialog extends Dialog {
    private static String TAG = "SpDropInMessageDialog";
    private static int DEFAULT_CLOSE_ANIM_DURATION = 300;
    private WebView webView;
    // this view is slid onto and off the screen,
    // full (Activity) screen has to be transparent
    private RelativeLayout dialogView;
    private CloseButton dismissButton;
    private Thread impressionWaitThread;
    private Activity currentActivity;
    private AtomicBoolean isClosing = new AtomicBoolean(false);
    // this is to get the size of the content of the webView
    private int webViewHeight = 0;

    protected SpDropInInterstitialOptions webOptions;

    //
    // Constructors
    //
    protected SpDropInMessageDialog(final Activity activity, SpDropInInterstitialOptions options) {
        // The translucent theme lets the activity stay visible around the dropped-in content.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        // Must run before the dismiss button is built, because createDismissButton reads
        // SizeUtil.dp14 and SizeUtil.dp10.
        SizeUtil.init(activity);

        this.currentActivity = activity;
        this.webOptions = options;

        // set the content, init webView, load data and measure
        loadWebViewContent(activity);

    }

    private CloseButton createDismissButton(final Activity context) {
        CloseButton btn = new CloseButton(context);
        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // align to the top right of the root view
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, dialogView.getId());
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, dialogView.getId());
        closeLayout.setMargins(0, SizeUtil.dp14, SizeUtil.dp10, 0);
        btn.setLayoutParams(closeLayout);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpInterstitialTracker.trackDismiss(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial);
                cancel();
            }
        });

        return btn;
    }

    private void drawInterstitial() {
        // this is the root rendering view
        dialogView = new RelativeLayout(currentActivity);
        // The height comes from the measured content, not the screen, so the dialog covers only
        // the top strip and touches below it can be forwarded.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                webViewHeight
        );
        // negative padding pulls the content past the view bounds
        dialogView.setPadding(-10, -20, -10, -20);
        dialogView.setHorizontalScrollBarEnabled(false);
        dialogView.setVerticalScrollBarEnabled(false);
        dialogView.setLayoutParams(params);
        // all clicks and touches will lead to user accept action
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SpInterstitialTracker.trackAcceptAction(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial);
                    // call accept and close
                    webOptions.accept();
                    cancel();
                }
                // Returning false lets the WebView still receive the touch after accept and cancel
                // have run.
                return false;
            }
        });
        // set webview into the rendering view
        ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        dialogView.addView(webView, webViewParams);
        // init dismiss button
        dismissButton = createDismissButton(currentActivity);
        // hide close button during transition
        dismissButton.setVisibility(View.INVISIBLE);
        dialogView.addView(dismissButton, dismissButton.getLayoutParams());
        // populate Dialog
        setContentView(dialogView, dialogView.getLayoutParams());
        // and here it comes!
        animateOntoScreen();
        // finally track show
        SpInterstitialTracker.trackShow(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial);
    }

    private void animateOntoScreen() {
        // prepare animation to move content onto the screen
        ObjectAnimator anim = ObjectAnimator.ofFloat(dialogView, "y", -(webViewHeight + 50), 0f);
        anim.setDuration(webOptions.getAnimationDurationMilliseconds());
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // show close button back
                dismissButton.setVisibility(View.VISIBLE);

                // A zero or negative impression duration means no auto-dismiss. The message stays
                // until it is tapped or closed.
                if (webOptions.getImpressionDuration() <= 0) return;

                //start timer in a different thread and resume UI instead of waiting the whole time
                impressionWaitThread = new Thread() {
                    public void run() {
                        // The wait runs off the UI thread. cancel() is still allowed here because
                        // it posts its UI work to the main looper.
                        if (!impressionWaitThread.isInterrupted()) {
                            try {
                                synchronized (this) {
                                    // cancel() interrupts this wait, which throws
                                    // InterruptedException and skips the timed dismiss tracking.
                                    wait(webOptions.getImpressionDurationMilliseconds());
                                    SpInterstitialTracker.trackDismiss(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial);
                                    cancel();
                                }
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                };
                impressionWaitThread.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();

    }

    private void destroyViews() {
        // Dropping these references keeps the closed dialog from holding the activity and WebView.
        // Afterwards dispatchTouchEvent handles nothing and returns false.
        currentActivity = null;
        dialogView = null;
        webView = null;
        dismissButton = null;
        impressionWaitThread = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // activity root view is transparent
        // and touches that are outside the dialog go to the activity
        if (dialogView != null && ev != null && currentActivity != null) {
            float yLocation = ev.getY();
            // dialogView's Y is animated from out of screen to Zero
            // we verify the Y location against the dialog's height
            if (yLocation > dialogView.getHeight()) {
                // if it is outside the dialog's Y location
                // dispatch event to its originally intended object
                currentActivity.dispatchTouchEvent(ev);
            } else {
                // if the Y location is inside the dialog's Y location
                // dispatch event only to this interstitial object
                super.dispatchTouchEvent(ev);
                ret = true;
            }
        }

        // Returns false when no dialog is drawn or the touch was forwarded.
        return ret;
    }

    //
    // public API
    //
    @Override
    public void cancel() {
        if (isClosing.compareAndSet(false, true)) {
            // Once the flag is set, later calls to cancel() do nothing, so close tracking and the
            // exit animation run once.
            // ensures thread interruption in case dismiss was triggered
            if (impressionWaitThread != null && impressionWaitThread.isAlive()) {
                impressionWaitThread.interrupt();
            }
            // The close work is posted to the main thread because cancel() can be called from the
            // impression timer thread.
            Handler mainHandler = new Handler(currentActivity.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // nothing was drawn yet, so close without animation
                    if (dialogView == null || dismissButton == null) {
                        destroyViews();
                        // super.cancel() is used to bypass this override and actually dismiss the
                        // Dialog.
                        SpDropInMessageDialog.super.cancel();
                        return;
                    }
                    dismissButton.setVisibility(View.INVISIBLE);
                    // prepare animation to move content off the screen
                    ObjectAnimator anim = ObjectAnimator.ofFloat(dialogView, "y", 0f, -(webViewHeight + 50));
                    anim.setDuration(DEFAULT_CLOSE_ANIM_DURATION);
                    anim.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            destroyViews();
                            // effectively close the dialog
                            SpDropInMessageDialog.super.cancel();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    anim.start();
                }
            });
        }
    }

    private void loadWebViewContent(Context context) {
        // set WebView
        webView = new WebView(context);
        // Webview setup
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(false);
        // we don't want scale at all
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setInitialScale(100);

        // we need this to know when the HTML has been loaded into the WebView
        // this allows us to measure its real length
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // get total content size
                webViewHeight = view.getContentHeight();
                // start to draw content
                drawInterstitial();
            }

        });

        // webview load html
        try {
            byte[] array = InputStreamConverter.toByteArray(webOptions.getSource());
            webOptions.getSource().read(array);
            webOptions.getSource().close();
            String encoding = "UTF-8";
            String mimeType = "text/html";
            webView.loadDataWithBaseURL(null, new String(array), mimeType, encoding, null);
        } catch (IOException e) {
            Log.w(TAG, "Could not read HTML content to buffer: " + e.getMessage());
            SpInterstitialTracker.trackError(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial, "Could not read HTML content to buffer: " + e.getMessage());
            // This runs from the constructor before anything is drawn, so cancel() takes the
            // no-animation path.
            cancel(); // must be called to fire close action.
        }
    }
}
