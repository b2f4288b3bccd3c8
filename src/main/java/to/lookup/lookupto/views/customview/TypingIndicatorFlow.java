package to.lookup.lookupto.views.customview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import to.lookup.lookupto.R;

/**
 * This class provides logic to handle showing typing indicator ui and function of changing message inside of it
 * at regular intervals
 */
public class TypingIndicatorFlow {

    /**
     * Shared by every flow instance, so removeCallbacksAndMessages(null) on it cancels the pending
     * steps of all flows at once. This is the only way a running chain is stopped.
     */
    private static Handler handler = new Handler();
    /**
     * Step counter read by startTextUpdating. 0 waits, 1 to 3 show the three status strings, 4
     * hides, and 5 shows the offline message and then jumps to 4. Any other value ends the chain
     * and leaves the indicator as it is.
     */
    private int textCount=0;
    private Typewriter writer;
    /**
     * Runs alpha from 0 to 1 and is used to bring text in. fadeOut runs from 1 to 0 and takes the
     * text out.
     */
    private final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    private AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
    private View indicator; // reference of indicator container
    private Context context; // activity or fragment context
    private String offlineMsgString = ""; //will have string of offline message

    /**
     * contructor
     * @param context from activity or fragment
     * @param indicator ui component
     */
    private TypingIndicatorFlow(Context context, View indicator) {
        this.indicator = indicator;
        this.context = context;
        this.fadeIn.setDuration(1000);
        this.fadeOut.setDuration(1000);
        // Fill-after keeps the final alpha once each one-second animation ends, so the text stays
        // shown or hidden between steps.
        this.fadeIn.setFillAfter( true );
        this.fadeOut.setFillAfter( true );
        // The indicator must contain a Typewriter with id tv_typing_status, otherwise this line or
        // the next throws.
        writer = indicator.findViewById(R.id.tv_typing_status);
        writer.setCharacterDelay(50);
    }

    /**
     * initiate
     * @param context from activity or fragment
     * @param indicator ui component
     */
    public static void start(Context context, View indicator) {
        // Each call builds a new instance that only the pending runnables refer to. Calling this
        // twice without hiding runs two chains on the shared handler.
        new TypingIndicatorFlow(context, indicator).showWithAnimation();
    }

    /**
     * initiate
     * @param context from activity or fragment
     * @param indicator ui component
     */
    public static void startOfflineMessageFlow(Context context, View indicator, String offlineMsg) {
        // Cancels any earlier flow first. Both flows share the handler, so without this the old
        // chain would keep writing to the same text view.
        hideIndicator(context, indicator);
        new TypingIndicatorFlow(context, indicator).showOfflineMessageWithAnimation(offlineMsg);
    }

    /**
     * hide indicator
     * @param context from activity
     * @param indicator ui component
     */
    public static void hideIndicator (Context context, View indicator) {
        // Cancels every pending step of every flow, even when the indicator is already hidden.
        handler.removeCallbacksAndMessages(null);
        if (indicator.getVisibility() == View.VISIBLE) {
            // Throwaway instance used only to play the slide-down. It is skipped when the
            // indicator is not visible, so a hidden indicator does not animate.
            new TypingIndicatorFlow(context, indicator).hideWithAnimation();
        }
    }

    /**
     * show indicator
     */
    private void showWithAnimation() {
        /*show indicator*/
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                indicator.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up));
                indicator.setVisibility(View.VISIBLE);
                // textCount is 0 here. A full run is a 3 s delay, 7 s idle, then three 15 s cycles
                // (2 s wait, 10 s text, 3 s blank), so the indicator hides about 55 s after start.
                startTextUpdating();
            }
        }, 3000);    //after 3 seconds
    }


    /**
     * show offline message indicator
     */
    private void showOfflineMessageWithAnimation(String offlineMsg) {
        /*show indicator*/
        offlineMsgString = offlineMsg;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                indicator.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up));
                indicator.setVisibility(View.VISIBLE);
                // The offline path skips the idle and status steps. It runs a 3 s delay, 2 s wait,
                // 6 s message and 3 s blank, then hides at about 14 s.
                textCount = 5;
                startTextUpdating();
            }
        }, 3000);    //after 3 seconds
    }

    /**
     * hide indicator
     */
    private void hideWithAnimation() {
        // Clears the shared handler, so reaching step 4 in one flow cancels anything another flow
        // has queued.
        handler.removeCallbacksAndMessages(null);
        indicator.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down));
        indicator.setVisibility(View.GONE);
    }

    /**
     * start changing message at regular intervals
     */
    private void startTextUpdating() {
        switch (textCount) {
            case 0:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only moves to step 1. The 7 s delay keeps the indicator up with no
                        // status text yet.
                        textCount++;
                        startTextUpdating();
                    }
                }, 7000);
                break;
            case 5: {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the message shows, so the step run after the 3 s blank is the
                        // hide.
                        textCount = 4;
                        // show text animation here
                        writer.startAnimation( fadeIn );
                        writer.setText(offlineMsgString);
                        //creating a handler here and removing the text from the screen
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                writer.startAnimation( fadeOut );
                                writer.setText("");
                                //moving on to the next step
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startTextUpdating();
                                    }
                                }, 3000);
                            }
                        } , 6000 );

                    }
                }, 2000);
            }
            break;
            case 1:
                // Steps 1 to 3 share the same 15 s cycle with different strings. The counter
                // advances when the text appears, so the re-entry after the blank runs the next
                // step.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //After incrementing the text counter
                        textCount++;
                        // show text animation here
                        writer.startAnimation( fadeIn );
                        writer.setText(context.getString(R.string.typing_status_one));
                        //creating a handler here and removing the text from the screen
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                writer.startAnimation( fadeOut );
                                writer.setText("");
                                //moving on to the next step
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startTextUpdating();
                                    }
                                }, 3000);
                            }
                        } , 10000 );
                    }
                }, 2000);    //after 2 seconds
                break;

            case 2:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //After incrementing the text counter
                        textCount++;
                        // show text animation here
                        writer.startAnimation( fadeIn );
                        writer.setText(context.getString(R.string.typing_status_two));
                        //creating a handler here and removing the text from the screen
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                writer.startAnimation( fadeOut );
                                writer.setText("");
                                //moving on to the next step
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startTextUpdating();
                                    }
                                }, 3000);
                            }
                        } , 10000 );

                    }
                }, 2000);
                break;

            case 3:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //After incrementing the text counter
                        textCount++;
                        // show text animation here
                        writer.startAnimation( fadeIn );
                        writer.setText(context.getString(R.string.typing_status_three));
                        //creating a handler here and removing the text from the screen
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                writer.startAnimation( fadeOut );
                                writer.setText("");
                                //moving on to the next step
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startTextUpdating();
                                    }
                                }, 3000);
                            }
                        } , 10000 );

                    }
                }, 2000);
                break;
            case 4:
                // End of both flows. No runnable is posted here, so the chain stops.
                hideWithAnimation();
                break;
        }
    }
}
