/*
 * Shows a three-page swipeable tutorial. The background image, title and page dots follow the
 * selected page, and a strip of small images scrolls in step with the pager. A button moves on to
 * device registration. All view wiring happens in onContentChanged, which the platform calls from
 * setContentView inside onCreate, so it runs before backHandler is assigned. The pager pages are
 * plain inflated layouts: the bitmaps given to the adapter only set the page count, and the
 * pictures appear through the background ImageView.
 */
package com.teltario.ia.asusapp.Phone.TutorialPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LayoutUtil;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.Phone.Init.handler.BackPressHandler;

public class TutorialPageActivity extends BaseActivity {
    private final String tag = "TutorialPageActivity";
    private BackPressHandler backHandler;
    private TextView titleView;
    private ImageView backImage;
    private HorizontalScrollView imageScroll;
    /**
     * Created together with the activity on the main thread, so runnables posted to it from
     * onPageSelected run on the UI thread.
     */
    private Handler handler = new Handler();

    public static void launch(final Activity activity) {
        Intent intent = new Intent(activity, TutorialPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    /**
     * True only when the TutorialPage key is stored and holds true; a missing key reads as not
     * shown.
     */
    public static boolean isTutorialShown() {
        return MyGlobalVars.getPreferences().contains("TutorialPage") &&
                MyGlobalVars.getPreferences().getBoolean("TutorialPage", false);
    }

    @Override
    public void onBackPressed() {
        LogTool.log(tag, "onBackPressed", LogTool.InAndOut.In);
        backHandler.handleBackPress();
        LogTool.log(tag, "onBackPressed", LogTool.InAndOut.Out);
    }

    @Override
    public void onContentChanged() {
        LogTool.log(tag, "onContentChanged", LogTool.InAndOut.In);

        // The container and the submit button both get about 72% of the screen width; for example,
        // 1000 px gives 722.
        LayoutUtil.setWidth(findViewById(R.id.rl), (int) (MyGlobalVars.screenWidth * 0.7222222222222222));
        Button submit = (Button) findViewById(R.id.submit);
        LayoutUtil.setWidth(submit, (int) (MyGlobalVars.screenWidth * 0.7222222222222222));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TutorialProductsRegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                // The tutorial is finished once registration starts, so it is not kept beneath the
                // next screen.
                activity.finish();
            }
        });
        imageScroll = (HorizontalScrollView) findViewById(R.id.imgs);
        backImage = (ImageView) findViewById(R.id.back_img);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        titleView = (TextView) findViewById(R.id.title);
        // The three bitmaps line up one-to-one with the three dots and the title array. The title
        // array needs at least three entries, or onPageSelected throws an index error.
        Bitmap[] bitmaps = new Bitmap[]{
                ImageLoader.load(R.drawable.bg_tutorial_1),
                ImageLoader.load(R.drawable.bg_tutorial_2),
                ImageLoader.load(R.drawable.bg_tutorial_3)
        };
        String[] titles = getResources().getStringArray(R.array.tutorialpage_title);

        // The limit counts pages kept on each side of the current one, so a limit of 3 keeps all
        // three pages alive while swiping.
        pager.setOffscreenPageLimit(bitmaps.length);
        pager.setAdapter(new TutorialPagerAdapter(this, bitmaps));
        final ImageView[] dots = new ImageView[]{
                (ImageView) findViewById(R.id.dot1),
                (ImageView) findViewById(R.id.dot2),
                (ImageView) findViewById(R.id.dot3)
        };
        // The first dot is marked by hand to match page 0, where the pager starts.
        dots[0].setSelected(true);
        // Worked sizes: on a 1080 px screen with dimen1 = 78, width is 1080 - 156 = 924 and the
        // container height is 924 * 738 / 462 = 1476. The trailing dot makes the division
        // floating-point before the cast truncates.
        int dimen1 = (int) getResources().getDimension(R.dimen.tutorial_img_marginstartend);
        int dimen2 = (int) getResources().getDimension(R.dimen.tutorial_smallimg_marginstartend);
        int width = MyGlobalVars.screenWidth - dimen1 * 2;
        LayoutUtil.setSize(findViewById(R.id.imgs_rl), width, (int) (width * 738 / 462.));
        // Continuing the example with dimen2 = 144, smallWidth is 924 - 288 = 636 and smallHeight
        // is 636 * 852 / 636 = 852. smallWidth is also the scroll step of the strip.
        int smallWidth = MyGlobalVars.screenWidth - dimen1 * 2 - dimen2 * 2;
        int smallHeight = (int) (smallWidth * 852 / 636.);
        ImageView[] smallImageViews = new ImageView[]{
                ((ImageView) findViewById(R.id.img1)),
                ((ImageView) findViewById(R.id.img2)),
                ((ImageView) findViewById(R.id.img3)),
        };
        for (int i = 0; i < smallImageViews.length; i++) {
            smallImageViews[i].setLayoutParams(new LinearLayout.LayoutParams(smallWidth, smallHeight));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            // arg0 is the left page and arg1 the fraction of the swipe. So page 1 halfway through,
            // with smallWidth 636, scrolls the strip to (1 + 0.5) * 636 = 954 px.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Keep the small image strip in step with the pager
                imageScroll.scrollTo((int) ((arg0 + arg1) * smallWidth), 0);
            }

            // The background and title change 100 ms after a page is selected, while the dots
            // switch at once: all are cleared, then only the selected one is set.
            @Override
            public void onPageSelected(final int arg0) {

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backImage.setImageBitmap(bitmaps[arg0]);
                        titleView.setText(titles[arg0]);

                    }

                }, 100);
                for (int i = 0; i < dots.length; i++) {
                    dots[i].setSelected(false);
                }
                dots[arg0].setSelected(true);
            }
        });
        pager.setCurrentItem(0);
        LogTool.log(tag, "onContentChanged", LogTool.InAndOut.Out);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        LogTool.log(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(bundle);
        setContentView(R.layout.tutorial_page);
        backHandler = new BackPressHandler(this);
        LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
    }

    /**
     * Every position inflates the same tutorial_frag_pager layout and adds it to the container;
     * the bitmaps are used only by getCount.
     */
    class TutorialPagerAdapter extends PagerAdapter {
        private Context context;

        public TutorialPagerAdapter(final Context context, final Bitmap[] bitmaps) {
            this.context = context;
            this.bitmaps = bitmaps;
        }

        private Bitmap[] bitmaps;

        @Override
        public int getCount() {
            return bitmaps.length;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.tutorial_frag_pager, container, false);
            container.addView(view);
            return view;
        }

        /**
         * instantiateItem returns the page view itself as the key, so an identity check is enough
         * here, and destroyItem can cast the key straight back to a View.
         */
        @Override
        public boolean isViewFromObject(final View arg0, final Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

    }
}
