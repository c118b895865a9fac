/*
 * Shows a dialog that runs up to three sync parts and reports their progress: sending to the
 * server, receiving from the server and loading product images, each chosen by a constructor flag.
 * onCreateView builds one row per part and calls startsync, which starts a worker thread that runs
 * send and then receive on one thread and images on a second thread. Each part's callbacks update
 * its row through the private runOnUiThread helper and then report to a shared collecting
 * callback. That callback reads the per-part finished flags to decide when Close comes back and
 * when the outer callback hears of success. An error from any part is passed on at once.
 */
package com.belvira.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvira.R;
import com.belvira.UpdateMessageSenderProgress;
import com.belvira.sync.CommonUtilsManagerImplHTTPS;
import com.belvira.sync.DBUpdaterV2;
import com.belvira.sync.DBUpdaterV2.OnUpdateCompletedCallback;
import com.belvira.sync.DBUpdaterV2.UpdateMessageSender;
import com.belvira.sync.DBUpdaterV2Send;
import com.belvira.sync.URLProductImage;
import com.fontawesome.TextAwesome;

public class FragmentSyncProgress extends DialogFragment {

    /**
     * Widgets are looked up once in onCreateView. Each part's row has a status text, an animated
     * progress image and an icon that shows the ok glyph on success or a red close glyph on error.
     */
    private TextView checkBox_Send_text, progressBar_sendRecive_txt;
    private TextView checkBox_Recive_text, progressBar_Image_txt, checkBox_Images_text;
    private TextAwesome checkBox_Send_icon_ok, checkBox_Recive_icon_ok, checkBox_Images_icon_ok;
    private ProgressBar progressBar_sendRecive, progressBar_Image;
    private ImageView checkBox_send_text_prog, checkBox_recive_text_prog, checkBox_images_text_prog;
    private View layout_send;
    private View layout_recive;
    private View layout_images;
    private View layout_progressBar_sendRecive;
    private View layout_progressBar_Image;
    private Button button_Cancel;
    private View view;
    /**
     * The parts the caller selected. They are set only in the constructors and read by startsync
     * and its callbacks.
     */
    private boolean bolSend, bolRecive, bolImage;
    /**
     * When true, Close stays hidden and the dialog cannot be cancelled, which onResume applies
     * again each time. After full success the dialog also dismisses itself before calling the
     * outer callback. An error sets this back to false.
     */
    private boolean hideButonClose;
    /**
     * Outer listener. It stays null with the three-flag constructor, so that path notifies nobody
     * and the dialog waits for Close.
     */
    private OnUpdateCompletedCallback callback;

    /**
     * Per-part completion flags. startsync presets a part's flag to true when that part is not
     * selected, so the collecting callback only waits on selected parts. A flag becomes true
     * otherwise only in that part's success path, so a failed part never counts as done.
     */
    private boolean bolSend_finished = false;
    private boolean bolRecive_finished = false;
    private boolean bolImage_finished = false;
    /**
     * Passed unchanged to syncAllFromServer, with reciveWithOrders first and forceRecive second.
     */
    private boolean forceRecive = false;
    private boolean reciveWithOrders = false;

    /**
     * Used when the system recreates the dialog, for example on rotation: nothing is selected, so
     * the restored dialog runs no part and can be closed.
     */
    public FragmentSyncProgress() {
    }

    /**
     * Used by FragmentSyncSelect. hideButonClose stays false and callback stays null.
     */
    public FragmentSyncProgress(boolean bolSend, boolean bolRecive, boolean bolImage) {
        this.bolSend = bolSend;
        this.bolRecive = bolRecive;
        this.bolImage = bolImage;
    }

    /**
     * Full form for callers that want to be told when sync ends. With hideButonClose true, the
     * user cannot leave the dialog until sync succeeds or an error shows Close.
     */
    public FragmentSyncProgress(boolean bolSend, boolean bolRecive, boolean bolImage, boolean hideButonClose, OnUpdateCompletedCallback callback, boolean forceRecive, boolean reciveWithOrders) {
        this(bolSend, bolRecive, bolImage);
        this.hideButonClose = hideButonClose;
        this.callback = callback;
        this.forceRecive = forceRecive;
        this.reciveWithOrders = reciveWithOrders;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.view = inflater.inflate(R.layout.activity_sync_progress, container, false);
        layout_send = view.findViewById(R.id.layout_send);
        checkBox_Send_text = (TextView) this.view.findViewById(R.id.checkBox_Send_text);
        checkBox_Send_icon_ok = (TextAwesome) this.view.findViewById(R.id.checkBox_Send_icon_ok);
        checkBox_send_text_prog = (ImageView) this.view.findViewById(R.id.checkBox_send_text_prog);
        // All three rows share the same frame animation. It is started from a posted Runnable so
        // that start runs later on the UI queue, after onCreateView has returned the view, instead
        // of during inflation.
        checkBox_send_text_prog.setBackgroundResource(R.animator.anim);
        checkBox_send_text_prog.post(new Runnable() {
            public void run() {
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) checkBox_send_text_prog.getBackground();
                frameAnimation.start();
            }
        });

        layout_recive = view.findViewById(R.id.layout_recive);
        checkBox_Recive_text = (TextView) this.view.findViewById(R.id.checkBox_Recive_text);
        checkBox_Recive_icon_ok = (TextAwesome) this.view.findViewById(R.id.checkBox_Recive_icon_ok);
        checkBox_recive_text_prog = (ImageView) this.view.findViewById(R.id.checkBox_recive_text_prog);
        checkBox_recive_text_prog.setBackgroundResource(R.animator.anim);
        checkBox_recive_text_prog.post(new Runnable() {
            public void run() {
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) checkBox_recive_text_prog.getBackground();
                frameAnimation.start();
            }
        });
        // Despite the name, only the receive part's progress callbacks drive this bar and its
        // text.
        progressBar_sendRecive_txt = (TextView) view.findViewById(R.id.progressBar_sendRecive_txt);
        progressBar_sendRecive = (ProgressBar) view.findViewById(R.id.progressBar_sendRecive);
        layout_progressBar_sendRecive = view.findViewById(R.id.layout_progressBar_sendRecive);

        layout_images = view.findViewById(R.id.layout_images);
        checkBox_Images_text = (TextView) this.view.findViewById(R.id.checkBox_Images_text);
        checkBox_Images_icon_ok = (TextAwesome) this.view.findViewById(R.id.checkBox_Images_icon_ok);
        checkBox_images_text_prog = (ImageView) this.view.findViewById(R.id.checkBox_images_text_prog);
        layout_progressBar_Image = view.findViewById(R.id.layout_progressBar_Image);
        checkBox_images_text_prog.setBackgroundResource(R.animator.anim);
        checkBox_images_text_prog.post(new Runnable() {
            public void run() {
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) checkBox_images_text_prog.getBackground();
                frameAnimation.start();
            }
        });
        progressBar_Image_txt = (TextView) this.view.findViewById(R.id.progressBar_Image_txt);
        progressBar_Image = (ProgressBar) this.view.findViewById(R.id.progressBar_Image);
        // The Close button is held in button_Cancel. Dismissing does not stop running parts; their
        // later UI steps are just skipped by runOnUiThread's isAdded check.
        button_Cancel = (Button) this.view.findViewById(R.id.button_Close);
        button_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Runs each time the view is created. With the no-argument constructor every flag is
        // false, so startsync only hides the three rows.
        startsync();

        return view;
    }

    private void startsync() {

        // Keeps the sync setup off the UI thread. Widget changes from here go through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Example: if send and images are selected but receive is not, the flags start as
                // false, true and false. Close returns after send succeeds, and the outer callback
                // fires only after images also succeed.
                bolSend_finished = !bolSend;
                bolRecive_finished = !bolRecive;
                bolImage_finished = !bolImage;

                // While send or receive is pending, Close is hidden and back-cancel is blocked.
                // Images alone leave Close in place.
                if (!bolSend_finished || !bolRecive_finished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button_Cancel.setVisibility(View.GONE);
                        }
                    });
                    getDialog().setCancelable(false);
                }

                // Collects the results of all sync parts and reports to the outer callback
                final OnUpdateCompletedCallback callAll = new OnUpdateCompletedCallback() {
                    @Override
                    public void onSuccess() {

                        // Close returns once send and receive are both done, even if images are
                        // still loading.
                        if (bolSend_finished && bolRecive_finished) {
                            button_Cancel.setVisibility(View.VISIBLE);
                        }

                        // The outer callback is reached only when every selected part succeeded.
                        // After any failure that part's flag stays false, so later successes never
                        // get here.
                        if (bolSend_finished && bolRecive_finished && bolImage_finished) {
                            if (callback != null) {
                                if (hideButonClose) {
                                    dismissAllowingStateLoss();
                                }
                                callback.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(final String message) {
                        // After an error Close stays available, also when the dialog resumes.
                        hideButonClose = false;
                        // This can run off the UI thread, because the receive error path calls it
                        // directly rather than through runOnUiThread. For that reason the button
                        // is changed through post, and both the button and the dialog are
                        // null-checked.
                        if (button_Cancel != null) {
                            button_Cancel.post(new Runnable() {
                                @Override
                                public void run() {
                                    button_Cancel.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        if (getDialog() != null) {
                            getDialog().setCancelable(true);
                        }
                        // Each failing part forwards its own message, so two failures give the
                        // outer callback two onError calls.
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }
                };

                // Send and receive run in this order on one thread. Images get their own thread
                // below, so they run alongside these two.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Progress messages from the sender replace the send row's text until the
                        // result arrives.
                        if (bolSend) {
                            DBUpdaterV2Send.getInstance().sendToServer(new UpdateMessageSender() {
                                @Override
                                public void sendMessage(final String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkBox_Send_text.setText(msg);
                                        }
                                    });
                                }
                            }, new OnUpdateCompletedCallback() {
                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtilsManagerImplHTTPS.getActivity().makeLog("synchronized With Server Sending Success");
                                            checkBox_send_text_prog.setVisibility(View.GONE);
                                            checkBox_Send_icon_ok.setVisibility(View.VISIBLE);
                                            checkBox_Send_text.setText(getResources().getString(R.string.Finished));
                                            // The flag is set before callAll runs, so its checks
                                            // already see this part as done.
                                            bolSend_finished = true;
                                            callAll.onSuccess();
                                        }
                                    });
                                }

                                @Override
                                public void onError(final String message) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtilsManagerImplHTTPS.getActivity().makeLog("synchronized With Server Sending Error : " + message);
                                            checkBox_send_text_prog.setVisibility(View.GONE);
                                            // On error the ok icon is turned into the close glyph
                                            // in red. bolSend_finished stays false.
                                            checkBox_Send_icon_ok.setText(R.string.fa_close);
                                            checkBox_Send_icon_ok.setVisibility(View.VISIBLE);
                                            checkBox_Send_icon_ok.setTextColor(getResources().getColor(R.color.red));
                                            checkBox_Send_text.setText("Error : " + message);
                                            callAll.onError(message);
                                        }
                                    });
                                }
                            });
                        } else {
                            // Unselected parts only have their rows hidden. Their flags were
                            // already preset to finished.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layout_send.setVisibility(View.GONE);
                                }
                            });
                        }

                        if (bolRecive) {
                            // Receive is the only part with a determinate bar. Its progress sender
                            // sets the maximum and then the value, and reciveWithOrders and
                            // forceRecive go in as the last two arguments.
                            DBUpdaterV2.getInstance().syncAllFromServer(new OnUpdateCompletedCallback() {
                                @Override
                                public void onError(final String message) {
                                    // The error path checks both the fragment's activity and
                                    // CommonUtilsManagerImplHTTPS's activity before touching
                                    // widgets.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (CommonUtilsManagerImplHTTPS.getActivity() != null) {
                                                    CommonUtilsManagerImplHTTPS.getActivity().makeLog("synchronized With Server Reciving Error : " + message);
                                                    checkBox_recive_text_prog.setVisibility(View.GONE);
                                                    checkBox_Recive_icon_ok.setText(R.string.fa_close);
                                                    checkBox_Recive_icon_ok.setVisibility(View.VISIBLE);
                                                    checkBox_Recive_icon_ok.setTextColor(getResources().getColor(R.color.red));
                                                    checkBox_Recive_text.setText("Error : " + message);
                                                }
                                            }
                                        });
                                    }
                                    // This is called outside the activity check, so the outer
                                    // callback learns of the error even after the dialog's
                                    // activity is gone.
                                    callAll.onError(message);
                                }

                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtilsManagerImplHTTPS.getActivity().makeLog("synchronized With Server Reciving Success");
                                            checkBox_recive_text_prog.setVisibility(View.GONE);
                                            checkBox_Recive_icon_ok.setVisibility(View.VISIBLE);
                                            checkBox_Recive_text.setText(getResources().getString(R.string.Finished));
                                            bolRecive_finished = true;
                                            callAll.onSuccess();
                                        }
                                    });
                                }
                            }, new UpdateMessageSenderProgress() {
                                @Override
                                public void setProgMax(final int progMax) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar_sendRecive.setMax(progMax);
                                        }
                                    });
                                }

                                @Override
                                public void sendMessage(final String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkBox_Recive_text.setText(msg);
                                        }
                                    });
                                }

                                @Override
                                public void setValue(final int progValue) {
                                    super.setValue(progValue);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar_sendRecive.setProgress(progValue);
                                            // Shows the value over the bar's current max. For
                                            // example, setProgMax(120) followed by setValue(40)
                                            // shows "40 / 120". A value that arrives before any
                                            // max uses ProgressBar's default of 100.
                                            progressBar_sendRecive_txt.setText(progValue + " / " + progressBar_sendRecive.getMax());
                                        }
                                    });
                                }

                            }, reciveWithOrders, forceRecive);
                        } else {
                            // The receive row and the shared progress bar are hidden together,
                            // because nothing else updates that bar.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layout_recive.setVisibility(View.GONE);
                                    layout_progressBar_sendRecive.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }).start();


                // This thread starts right after the send/receive thread without waiting for it,
                // so image loading overlaps the other parts.
                if (bolImage) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            URLProductImage.getInstance().fill(new UpdateMessageSenderProgress() {
                                @Override
                                public void sendMessage(final String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkBox_Images_text.setText(msg);
                                        }
                                    });
                                }

                                @Override
                                public void setProgMax(final int progMax) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar_Image.setMax(progMax);
                                        }
                                    });
                                }

                                @Override
                                public void setValue(final int progValue) {
                                    super.setValue(progValue);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar_Image.setProgress(progValue);
                                            progressBar_Image_txt.setText(progValue + " / " + progressBar_Image.getMax());
                                        }
                                    });
                                }

                            }, new OnUpdateCompletedCallback() {
                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtilsManagerImplHTTPS.getActivity().makeLog("synchronized With Server Images Success");
                                            checkBox_images_text_prog.setVisibility(View.GONE);
                                            checkBox_Images_icon_ok.setVisibility(View.VISIBLE);
                                            checkBox_Images_text.setText(getResources().getString(R.string.Finished));
                                            bolImage_finished = true;
                                            callAll.onSuccess();
                                        }
                                    });
                                }

                                @Override
                                public void onError(final String message) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtilsManagerImplHTTPS.getActivity().makeLog("synchronized With Server Images Error : " + message);
                                            checkBox_images_text_prog.setVisibility(View.GONE);
                                            checkBox_Images_icon_ok.setText(R.string.fa_close);
                                            checkBox_Images_icon_ok.setVisibility(View.VISIBLE);
                                            checkBox_Images_icon_ok.setTextColor(getResources().getColor(R.color.red));
                                            checkBox_Images_text.setText("Error : " + message);
                                            callAll.onError(message);
                                        }
                                    });
                                }
                            });
                        }
                    }).start();
                } else {
                    // The images row and its own progress bar are hidden together.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layout_images.setVisibility(View.GONE);
                            layout_progressBar_Image.setVisibility(View.GONE);
                        }
                    });
                }


            }
        }).start();
    }

    /**
     * Runs a UI step on the UI thread while the dialog is still attached. Once it is closed or its
     * activity is gone, the step is skipped, and the sync part itself runs on.
     */
    private void runOnUiThread(final Runnable step) {
        // The activity is read when the step is queued and isAdded is checked when it runs. Both
        // are needed, because the dialog can be closed between the two.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        step.run();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        // The settings below run on every resume. While hideButonClose is still true, a returning
        // dialog hides Close again even if it had been shown.
        getDialog().setTitle(R.string.synchronize);
        getDialog().setCanceledOnTouchOutside(false);
        if (hideButonClose) {
            getDialog().setCancelable(false);
            button_Cancel.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Whenever this dialog is destroyed, the MainActivity instance, if there is one, is asked
        // to repaint.
        MainActivity ma = MainActivity.getInstance();
        if (ma != null) {
            ma.repaint();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
