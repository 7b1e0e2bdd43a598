/*
 * Shows an image read from a file path in the intent in a view that zooms by pinch and double tap
 * and pans by drag, with a top bar that fades in and out on single tap and offers to save the
 * image to the media store. initView decodes the file into bitmap, adds an ImageViewTouch to the
 * container and installs a touch listener on the container. That listener feeds each event to a
 * GestureDetector for drags and taps, and to a ScaleGestureDetector for pinches. The two share the
 * mOnScale flag: a pinch sets it, and the handler clears it 300 ms after the pinch ends.
 */
package com.jalrarix.shouloubao.ui.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.touch.ImageViewTouch;
import com.jalrarix.core.touch.ScaleGestureDetector;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.core.util.store.IOUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.io.File;
import java.io.FileInputStream;

public class ImageFullScreenActivity extends BaseCommonActivity {
    private LinearLayout imageViewLayout;
    private Topbar head_view;
    /**
     * True from the start of a pinch until 300 ms after it ends; while set, the gesture detector
     * gets no events and scrolls do not pan, so the last finger of a pinch is not read as a drag.
     */
    private boolean mOnScale = false;
    private boolean mOnPagerScoll = false;
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    ImageViewTouch imageView;

    private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;
    /**
     * Starts true to match the top bar that initData hides; each confirmed single tap flips it.
     */
    private boolean isFullScreen = true;

    private class MyOnScaleGestureListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        float currentScale;
        float currentMiddleX;
        float currentMiddleY;

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Repeats the clamp from onScale with the last stored scale and focus point, since the
            // final value may lie outside mMinZoom to mMaxZoom; the view is then centered.
            if (currentScale > imageView.mMaxZoom) {
                currentScale = imageView.mMaxZoom;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
                        currentMiddleY);
            } else if (currentScale < imageView.mMinZoom) {
                currentScale = imageView.mMinZoom;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
                        currentMiddleY);
            } else {
                imageView.zoomToNoCenter(currentScale, currentMiddleX,
                        currentMiddleY);
            }
            imageView.center(true, true);
            CorePreferences.DEBUG("mOnScale.close" + mOnScale);

            // Clears mOnScale 300 ms later through the handler, so events right after the pinch
            // still do not reach the gesture detector.
            handler.sendEmptyMessageDelayed(1, 300);

        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mOnScale = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector, float mx,
                float my) {
            // The new scale is relative to the current one: at scale 2.0 a factor of 1.1 gives
            // 2.2, and with an mMaxZoom of 2.0 that is clamped to 2.0 and applied with
            // zoomToNoCenterValue instead of zoomToNoCenter.
            currentScale = imageView.getScale() * detector.getScaleFactor();
            currentMiddleX = mx;
            currentMiddleY = my;
            CorePreferences.DEBUG("currentScale:" + currentScale + ",detector.isInProgress():"
                    + detector.isInProgress());

            if (detector.isInProgress()) {
                if (currentScale > imageView.mMaxZoom) {
                    currentScale = imageView.mMaxZoom;
                    imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
                            currentMiddleY);

                } else if (currentScale < imageView.mMinZoom) {
                    currentScale = imageView.mMinZoom;
                    imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
                            currentMiddleY);
                } else {
                    imageView.zoomToNoCenter(currentScale, currentMiddleX,
                            currentMiddleY);
                }
            }
            return true;
        }

    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (!mOnScale) {
                Log.d("MyGestureListener2", "e1:" + e1);
                // GestureDetector reports the distance as previous position minus current one, so
                // it is negated to move the image with the finger, and the view is re-centered
                // after each step.
                imageView.panBy(-distanceX, -distanceY);
                imageView.center(true, true);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This callback fires only once a double tap is ruled out, so a double tap zooms
            // without also toggling the bar.
            if (isFullScreen) {
                // 显示标题
                head_view.startAnimation(showAnimation);
                head_view.setVisibility(View.VISIBLE);
                isFullScreen = false;
            } else {
                head_view.startAnimation(hideAnimation);
                head_view.setVisibility(View.INVISIBLE);
                isFullScreen = true;
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When mBaseZoom is below 1 the toggle is between scale 1 and scale 3 at the tapped
            // point, with 2 as the threshold.
            if (imageView.mBaseZoom < 1f) {
                if (imageView.getScale() > 2F) {
                    imageView.zoomTo(1f);
                } else {
                    imageView.zoomToPoint(3f, e.getX(), e.getY());
                }
            } else {
                // Otherwise the midpoint of the zoom range picks the direction: with mMinZoom 1
                // and mMaxZoom 4 the midpoint is 2.5, so a scale of 3 returns to 1 and a scale of
                // 1 zooms to 4 at the tapped point.
                if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
                    imageView.zoomTo(imageView.mMinZoom);
                } else {
                    imageView.zoomToPoint(imageView.mMaxZoom, e.getX(),
                            e.getY());
                }
            }
            return true;
        }
    }

    private Bitmap bitmap;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.im_image_fullscreen);
        // setupOnTouchListeners assigns a new detector to this field, and the touch listener reads
        // the field on each event.
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
    }

    public static final String INTENT_DATA = "data";

    @Override
    protected void initView() {
        head_view = (Topbar) findViewById(R.id.head_view);
        head_view.setTitle(R.string.text_home_message_box);
        head_view.setRightButton(R.string.text_im_image_save);
        head_view.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 保存图片
                try {
                    if (FileUtil.isSDCARDMounted()) {
                        // 保存图片
                        String uriStr = MediaStore.Images.Media.insertImage(
                                getContentResolver(), bitmap, "", "");
                        String fileTmp = CorePreferences.getAppTmpSDPath()
                                + "/photo.jpg";
                        String file = FileUtil.getFileFromUri(
                                ImageFullScreenActivity.this,
                                Uri.parse(uriStr), fileTmp);
                        // The media scanner broadcast is sent only when the resolved path differs
                        // from fileTmp; any exception in these steps ends in the failure toast.
                        if (!fileTmp.equals(file)) {
                            Intent intent = new Intent(
                                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            Uri uri = Uri.fromFile(new File(file));
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
						showToast("图片保存成功");
                    } else {
						showToast(R.string.no_sd_info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
					showToast("图片保存失败");
                }
            }
        });
        imageViewLayout = (LinearLayout) findViewById(R.id.imageViewLayout);
        imageView = new ImageViewTouch(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageViewLayout.addView(imageView);

        String path = getIntent().getStringExtra(INTENT_DATA);
        try {
            // The whole file is read into memory and decoded at full size (inSampleSize 1) as
            // RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888; a failure is
            // only printed, leaving bitmap null and the view without an image.
            byte[] data = IOUtil.toByteArray(new FileInputStream(path));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);
            imageView.setImageBitmapResetBase(bitmap, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener goes on the container, not on the image view, so all touches on the screen
        // area reach it.
        setupOnTouchListeners(imageViewLayout);
        showAnimation = new AlphaAnimation(0f, 1f);
        // 停留在动画结束状态
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
        hideAnimation = new AlphaAnimation(1f, 0f);
        // 停留在动画结束状态
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
    }

    @Override
    protected void initData() {
        head_view.startAnimation(hideAnimation);
        head_view.setVisibility(View.INVISIBLE);
    }

    private void setupOnTouchListeners(View rootView) {
        // The scale detector is only created, and below only fed events, on API 7 (ECLAIR_MR1) and
        // up; both places use the same check, so the field is set wherever it is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            mScaleGestureDetector = new ScaleGestureDetector(this,
                    new MyOnScaleGestureListener());
        }
        mGestureDetector = new GestureDetector(this, new MyGestureListener());

        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    CorePreferences.DEBUG("mOnScale:" + mOnScale + ",mOnPagerScoll:"
                            + mOnPagerScoll);
                    // A drag or tap is only read when no pinch is active, while the scale detector
                    // keeps getting events during a pinch so it can see its end.
                    if (!mOnScale && !mOnPagerScoll) {
                        mGestureDetector.onTouchEvent(event);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                        if (!mOnPagerScoll) {
                            mScaleGestureDetector.onTouchEvent(event);
                        }
                    }
                    if (!mOnScale) {
                        Matrix m = imageView.getImageViewMatrix();
                        RectF rect;
                        if (imageView.mBitmapDisplayed.getBitmap() != null) {
                            rect = new RectF(0, 0, imageView.mBitmapDisplayed
                                    .getBitmap().getWidth(), imageView.mBitmapDisplayed
                                    .getBitmap().getHeight());
                        } else {
                            rect = new RectF(0, 0, mApplication.getMetrics().widthPixels,
                                    mApplication.getMetrics().heightPixels);
                        }
                        m.mapRect(rect);
                    }
                } catch (Exception e) {
                    CorePreferences.ERROR(e);
                }
                // Returning true consumes every event, also after an exception, so the container
                // keeps getting the move and up events of each gesture.
                return true;
            }

        };
        rootView.setOnTouchListener(listener);
    }

    /**
     * Any message clears mOnScale; onScaleEnd is the only sender here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mOnScale = false;
        }
    };
}
