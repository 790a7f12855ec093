/*
 * Shows the support menu with two buttons: one opens the inquiry page and one opens the FAQ list,
 * each launched as a child of the parent tab group activity. On creation both buttons start
 * hidden. A handler-driven runnable then pops them in one after the other with a scale animation,
 * while a second runnable bounces an arrow image every three seconds. Both runnables share one
 * main-thread handler, and onDestroy removes them from it, which ends the repeating arrow loop.
 */
package com.teltario.ia.asusapp.Phone.Home.Support;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.teltario.ia.asusapp.Phone.Home.Support.FAQ.FAQTitleActivity;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.SupportInquiry;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class SupportActivity extends TabGroupChildActivity  {

    private TabGroupActivity  parentActivity;
    private Button inquiry;
    private Button faq;
    private ImageView arrow;
    /**
     * Created on the main thread, so both runnables run on the UI thread and may touch views
     * directly.
     */
    private Handler handler = new Handler();
    /**
     * Index of the next button to reveal: 0 for inquiry, 1 for FAQ. It is reset to 0 after the
     * second reveal.
     */
    private int show_anim = 0;
    /**
     * Both are loaded in findView; down starts up from its end listener, so one arrow cycle is
     * down then up.
     */
    private Animation down, up;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("myasus","<SupportActivity><onCreate><In>");

        // The hosting tab group is the context for the animations and the target of
        // startChildActivity.
        parentActivity = (TabGroupActivity) getParent();

        this.setContentView(R.layout.support_new);

        // Must run before the visibility calls and the posts, since it assigns the button, arrow
        // and animation fields they use.
        findView();

        // Hidden here so each button becomes visible only when its pop-in animation ends.
        inquiry.setVisibility(View.INVISIBLE);
        faq.setVisibility(View.INVISIBLE);
        handler.post(animation);
        handler.post(arrow_ani);
        Log.d("myasus","<SupportActivity><onCreate><Out>");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myasus", "<SupportActivity><onResume><In>");
        Log.d("myasus", "<SupportActivity><onResume><Out>");
    }

    @Override
    protected void onDestroy() {
        // Removing the callbacks stops the self-reposting arrow loop and any queued reveal step
        // after the activity is gone.
        handler.removeCallbacks(arrow_ani);
        handler.removeCallbacks(animation);
        super.onDestroy();
    }

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            Log.d("myasus","<SupportActivity><animation><In>");
            // Runs once per button: the first pass scales in inquiry, and the pass reposted 50 ms
            // later scales in faq.
            switch(show_anim){
                case 0:
                    // Grows from zero to full size around the view's center (pivot 0.5, 0.5
                    // relative to itself) over 125 ms.
                    ScaleAnimation scale0 = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scale0.setDuration(125);
                    scale0.setInterpolator(new AccelerateDecelerateInterpolator());
                    inquiry.startAnimation(scale0);

                    scale0.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim){}

                        @Override
                        public void onAnimationRepeat(Animation anim){}

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            inquiry.setVisibility(View.VISIBLE);
                        }
                    });
                    break;

                case 1:
                    ScaleAnimation scale1 = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scale1.setDuration(125);
                    scale1.setInterpolator(new AccelerateDecelerateInterpolator());
                    scale1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim){}

                        @Override
                        public void onAnimationRepeat(Animation anim){}

                        @Override
                        public void onAnimationEnd(Animation anim) {
                             faq.setVisibility(View.VISIBLE);
                        }

                    });
                    faq.startAnimation(scale1);


                    break;}

            // After case 0 the counter is 1, so one more pass is queued; after case 1 it reaches 2
            // and is reset, so a later post would start from inquiry again.
            show_anim ++;
            if(show_anim<2){
            handler.postDelayed(animation, 50);}
            else {
                show_anim=0;
                handler.removeCallbacks(this);
            }
            Log.d("myasus","<SupportActivity><animation><Out>");
        }
    };
    private final Runnable arrow_ani = new Runnable() {
        @Override
        public void run() {
            Log.d("myasus","<SupportActivity><arrow_ani><In>");
            // Reposts itself every 3000 ms, and down's end listener starts up, giving one bounce
            // per cycle until onDestroy removes this callback.
            arrow.startAnimation(down);
            handler.postDelayed(this, 3000);
            Log.d("myasus","<SupportActivity><arrow_ani><Out>");
    }};


    private void findView(){
        Log.d("myasus","<SupportActivity><findView><In>");


        down = AnimationUtils.loadAnimation(parentActivity, R.anim.support_arrow_down);
        down.setInterpolator(new DecelerateInterpolator(1));
        down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim){}

            @Override
            public void onAnimationRepeat(Animation anim){}

            @Override
            public void onAnimationEnd(Animation anim) {
                // arrow is assigned later in findView, but this listener only runs when an
                // animation ends, which is after findView has returned.
                arrow.startAnimation(up);
            }
        });
        up = AnimationUtils.loadAnimation(parentActivity, R.anim.support_arrow_up);
        up.setInterpolator(new AccelerateInterpolator(1));


        arrow = (ImageView)findViewById(R.id.support_arrow);

        inquiry = (Button) findViewById(R.id.inquiry);
        faq = (Button) findViewById(R.id.faq);

        // Returning true consumes every touch so the ACTION_UP reaches this listener; the page
        // opens on release, not on press.
        inquiry.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN){

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent();
                    intent.setClass(parentActivity, SupportInquiry.class);
                    intent.putExtra("title", parentActivity.getResources().getString(R.string.support_list));
                    // The class name string is the key the tab group gets for this child; the
                    // title extra carries the support list string.
                    parentActivity.startChildActivity(SupportInquiry.class.toString(), intent);
                }
                return true;
            }
        });
        faq.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN){

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(parentActivity, FAQTitleActivity.class);
                    // Same release-to-open handling as the inquiry button, but with no extras.
                    parentActivity.startChildActivity(FAQTitleActivity.class.toString(), intent);
                }
                return true;
            }
        });

        Log.d("myasus","<SupportActivity><findView><Out>");
    }

}
