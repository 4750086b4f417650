/*
 * Shows a scrollable service agreement driven by D-pad keys: the text comes from a raw resource,
 * and a Button drawn as a thumb stands in for the scroll bar. Once layout finishes, a one-shot
 * listener measures the content, viewport, track and thumb heights, then queues message 0 so
 * messageHandler can derive the two travel ranges. Down and up presses become messages 1 and 2.
 * Each moves the thumb's top margin and the ScrollView's offset by about a tenth of their ranges;
 * reaching the bottom hands focus to the confirm button, and up hands it back. Back shows an exit
 * popup, and the confirm button sends a navigation event.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.variable.utility.ViewUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class RuleAuthorizeFragment extends BaseFragment {

    private static String TAG = RuleAuthorizeFragment.class.getSimpleName();

    private View rootView; //fragment's rootView

    private LinearLayout contentLayout;//內容的Layout
    private RelativeLayout scrollBarLayout;//scrollBar的rootView
    private TextView titleText;//TitleText
    /**
     * Both flags record the last direction pressed; each is cleared in the opposite direction's
     * scroll-view branch, after the thumb branch has read it.
     */
    private boolean scrollingDown = false;//判斷按鈕是否按下
    private boolean scrollingUp = false;//判斷按鈕是否按上
    private int screenWidth;//螢幕寬度
    private int screenHeight;//螢幕高度
    private int scrollHeight;//scrollView的內部高度
    private int scrollViewHeight;//scrollView內顯示畫面高度
    private int scrollBarHeight;//scrollBar的高度
    private int scrollImageHeight;//滾動小圖高度
    private int allRangeHeight;//小圖滑動範圍的最大值
    private int allScrollViewRangeHeight;// 對應小圖滑動範圍的scrollView的滑動範圍最大值
    /**
     * Holds the next margin to apply, kept one step ahead of the thumb's applied margin in the
     * current direction. When the direction flips, two steps are added or taken off so the thumb
     * moves only one step from where it is.
     */
    private int scrollBarTopMargin = 0;//小圖滑動的截距
    /**
     * Same one-step-ahead scheme as scrollBarTopMargin, applied to the ScrollView's y offset.
     */
    private int scrollOffset = 0;//scrollView的滑動截距
    private int divideCount;//小圖滑動範圍是否能整除10的模
    private int divideScroll;//scrollView的滑動距離是否能整除10的模

    //scrollView
    private ScrollView scrollView;
    //SrollView裡面的TextView
    private TextView contentText;
    //確認按鈕
    private TextView confirmButton;
    //Logo圖示
    private ImageView logoImage;

    /**
     * Gates the Log.d tracing of measured heights and step values.
     */
    private boolean debugEnabled = false;

    private PopupWindow exitPopup;

    private View exitPopupView;

    private Button yesButton;
    private Button noButton;

    private Button scrollBarImage;

    /**
     * Messages are queued on this handler's looper in order, so message 0 from the layout listener
     * is handled before any key message sent after it.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what){

                case 0://用來測量相關的數值
                    // Example: track 600 and thumb 135 give allRangeHeight 465, and content 2400
                    // with viewport 700 give allScrollViewRangeHeight 1700. Both stay 0 until this
                    // message runs.
                    allRangeHeight = scrollBarHeight - scrollImageHeight;
                    allScrollViewRangeHeight = scrollHeight - scrollViewHeight;

                    if (debugEnabled)
                        Log.d(TAG, "     allRangeHeight  =  " + allRangeHeight);
                    return true;

                case 1:
                    //輸出是否按下鈕

                    scrollingDown = true;

                    // A zero remainder means ten steps of range / 10 reach the end exactly;
                    // otherwise the step is rounded up and the last step is clamped to the range.
                    divideCount = allRangeHeight % 10;
                    divideScroll = allScrollViewRangeHeight % 10;

                    if (debugEnabled)
                        Log.d(TAG, "   divideCount = " + divideCount + "   divideScroll = " + divideScroll);


                    // The thumb's applied margin, not the stored value, decides whether the end is
                    // reached. At allRangeHeight nothing moves and focus passes to confirmButton.
                    if (((ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams()).topMargin != allRangeHeight) {

                        if (divideCount == 0) {

                            // After an up press the stored value sits one step below the applied
                            // margin, so two steps are added. At margin 0 the stored value is
                            // already 0, and the line below restarts it at one step.
                            if (scrollingUp && ((ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams()).topMargin != 0) {
                                scrollBarTopMargin += (allRangeHeight / 10) * 2;
                            }

                            if (scrollBarTopMargin == 0) {
                                // Example with allRangeHeight 200 (step 20): the first press
                                // applies 20 and stores 40, the next applies 40 and stores 60, and
                                // the tenth applies 200 and leaves 200.
                                scrollBarTopMargin = allRangeHeight / 10;
                            }

                            ViewGroup.MarginLayoutParams marginLayoutParams =
                                    (ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams();

                            marginLayoutParams.topMargin = scrollBarTopMargin;
                            scrollBarImage.setLayoutParams(marginLayoutParams);

                            if (scrollBarTopMargin != allRangeHeight) {
                                scrollBarTopMargin += allRangeHeight / 10;
                            }
                        } else {

                            if (divideCount != 0) {

                                if (debugEnabled)
                                    Log.d(TAG, "  ((allRangeHeight-divideCount)/10)+1 =  " + (allRangeHeight - divideCount) / 10 + "1");


                                if (scrollingUp && ((ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams()).topMargin != 0) {
                                    // Example with allRangeHeight 205: divideCount is 5 and the
                                    // step is (205 - 5) / 10 + 1 = 21. Presses apply 21, 42, …
                                    // 189; the stored 210 is then not below 205, so the margin is
                                    // clamped to 205.
                                    scrollBarTopMargin += ((allRangeHeight - divideCount) / 10 + 1) * 2;
                                }

                                if (scrollBarTopMargin == 0) {
                                    scrollBarTopMargin = (allRangeHeight - divideCount) / 10 + 1;
                                }

                                if (scrollBarTopMargin < allRangeHeight) {
                                    ViewGroup.MarginLayoutParams marginLayoutParams =
                                            (ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams();

                                    marginLayoutParams.topMargin = scrollBarTopMargin;
                                    scrollBarImage.setLayoutParams(marginLayoutParams);
                                    scrollBarTopMargin += (allRangeHeight - divideCount) / 10 + 1;
                                } else {
                                    ViewGroup.MarginLayoutParams marginLayoutParams =
                                            (ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams();

                                    marginLayoutParams.topMargin = allRangeHeight;
                                    scrollBarImage.setLayoutParams(marginLayoutParams);
                                    scrollBarTopMargin = allRangeHeight;
                                }
                            }
                        }

                        // The ScrollView steps the same way but checks getScrollY instead of a
                        // margin. This part also clears scrollingUp, so it must stay after the
                        // thumb part, which reads that flag.
                        if (divideScroll == 0) {

                            if (scrollingUp) {
                                if (scrollView.getScrollY() != 0) {
                                    scrollOffset += (allScrollViewRangeHeight / 10) * 2;
                                }
                                scrollingUp = false;
                            }

                            if (scrollOffset == 0) {
                                scrollOffset = (allScrollViewRangeHeight / 10);
                            }

                            scrollView.scrollTo(0, scrollOffset);

                            if (scrollOffset != allScrollViewRangeHeight) {
                                scrollOffset += (allScrollViewRangeHeight / 10);
                            }
                        } else {
                            if (divideScroll != 0) {

                                if (debugEnabled)
                                    Log.d(TAG, "  ((allScrollViewRangeHeight-divideScroll)/10)+1 =  " + (allScrollViewRangeHeight - divideScroll) / 10 + "1");


                                if (scrollingUp) {

                                    if (scrollView.getScrollY() != 0) {
                                        scrollOffset += ((allScrollViewRangeHeight - divideScroll) / 10 + 1) * 2;
                                    }

                                    scrollingUp = false;
                                }

                                if (scrollOffset == 0) {
                                    scrollOffset = (allScrollViewRangeHeight - divideScroll) / 10 + 1;
                                }

                                if (scrollOffset < allScrollViewRangeHeight) {
                                    scrollView.scrollTo(0, scrollOffset);
                                    scrollOffset += ((allScrollViewRangeHeight - divideScroll) / 10 + 1);
                                } else {
                                    scrollView.scrollTo(0, allScrollViewRangeHeight);
                                    scrollOffset = allScrollViewRangeHeight;
                                }
                            }
                        }
                    } else {

                        // Reached when the thumb is at the bottom. Once the thumb loses focus,
                        // onKeyDown ignores down presses until an up press gives focus back.
                        scrollBarImage.setFocusable(false);
                        confirmButton.setFocusable(true);
                        confirmButton.requestFocus();
                    }

                    return true;

                case 2:

                    scrollingUp = true;

                    divideCount = allRangeHeight % 10;
                    divideScroll = allScrollViewRangeHeight % 10;

                    if (debugEnabled)
                        Log.d(TAG, "   divideCount = " + divideCount + "   divideScroll = " + divideScroll);


                    // While confirmButton holds focus, an up press only returns focus to the
                    // thumb, and neither the thumb nor the content moves.
                    if (!confirmButton.isFocused()) {
                        if (divideCount == 0) {

                            // Mirror of the down case: after a downward press in mid-track the
                            // stored value is one step above the applied margin, so two steps are
                            // taken off. At the bottom no steps are taken off; the next check
                            // resets the stored value instead.
                            if (scrollingDown && ((ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams()).topMargin != allRangeHeight) {
                                scrollBarTopMargin -= (allRangeHeight / 10) * 2;
                            }

                            if (scrollBarTopMargin == allRangeHeight) {
                                // Example with allRangeHeight 200 and the thumb at 200: the stored
                                // 200 becomes 180, 180 is applied, and 160 is stored for the next
                                // press.
                                scrollBarTopMargin = allRangeHeight - (allRangeHeight / 10);
                            }

                            ViewGroup.MarginLayoutParams marginLayoutParams =
                                    (ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams();

                            marginLayoutParams.topMargin = scrollBarTopMargin;
                            scrollBarImage.setLayoutParams(marginLayoutParams);

                            if (scrollBarTopMargin != 0) {
                                scrollBarTopMargin -= allRangeHeight / 10;
                            }
                        } else {

                            if (divideCount != 0) {

                                if (debugEnabled) {
                                    Log.d(TAG, "  ((allRangeHeight-divideCount)/10)+1 =  " + (allRangeHeight - divideCount) / 10 + "1");
                                }

                                if (scrollingDown && ((ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams()).topMargin != allRangeHeight) {
                                    scrollBarTopMargin -= ((allRangeHeight - divideCount) / 10 + 1) * 2;
                                }

                                if (scrollBarTopMargin == allRangeHeight) {
                                    // Example with allRangeHeight 205 and step 21: going up from
                                    // 205 applies 184, 163, … 16. The stored -5 is then not above
                                    // 0, so the margin is clamped to 0.
                                    scrollBarTopMargin = allRangeHeight - ((allRangeHeight - divideCount) / 10 + 1);
                                }

                                if (scrollBarTopMargin > 0) {
                                    ViewGroup.MarginLayoutParams marginLayoutParams =
                                            (ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams();

                                    marginLayoutParams.topMargin = scrollBarTopMargin;
                                    scrollBarImage.setLayoutParams(marginLayoutParams);
                                    scrollBarTopMargin -= (allRangeHeight - divideCount) / 10 + 1;
                                } else {
                                    ViewGroup.MarginLayoutParams marginLayoutParams =
                                            (ViewGroup.MarginLayoutParams) scrollBarImage.getLayoutParams();

                                    marginLayoutParams.topMargin = 0;
                                    scrollBarImage.setLayoutParams(marginLayoutParams);
                                    scrollBarTopMargin = 0;
                                }
                            }
                        }

                        // Clears scrollingDown only after the thumb part above has read it.
                        if (divideScroll == 0) {
                            if (scrollingDown) {
                                if (scrollView.getScrollY() != allScrollViewRangeHeight) {
                                    scrollOffset -= (allScrollViewRangeHeight / 10) * 2;
                                }
                                scrollingDown = false;
                            }

                            if (scrollOffset == allScrollViewRangeHeight) {
                                scrollOffset = allScrollViewRangeHeight - (allScrollViewRangeHeight / 10);
                            }

                            scrollView.scrollTo(0, scrollOffset);

                            if (scrollOffset != 0) {
                                scrollOffset -= (allScrollViewRangeHeight / 10);
                            }
                        } else {
                            if (divideScroll != 0) {

                                if (debugEnabled)
                                    Log.d(TAG, "  ((allScrollViewRangeHeight-divideScroll)/10)+1 =  " + (allScrollViewRangeHeight - divideScroll) / 10 + "1");

                                if (scrollingDown) {

                                    if (scrollView.getScrollY() != allScrollViewRangeHeight) {
                                        scrollOffset -= ((allScrollViewRangeHeight - divideScroll) / 10 + 1) * 2;
                                    }

                                    scrollingDown = false;
                                }

                                if (scrollOffset == allScrollViewRangeHeight) {
                                    scrollOffset = allScrollViewRangeHeight - ((allScrollViewRangeHeight - divideScroll) / 10 + 1);
                                }

                                if (scrollOffset > 0) {
                                    scrollView.scrollTo(0, scrollOffset);
                                    scrollOffset -= ((allScrollViewRangeHeight - divideScroll) / 10 + 1);
                                } else {
                                    scrollView.scrollTo(0, 0);
                                    scrollOffset = 0;
                                }
                            }
                        }
                    }else {

                        confirmButton.setFocusable(false);
                        scrollBarImage.setFocusable(true);
                        scrollBarImage.requestFocus();
                    }

                    return true;

                case 3:
                    // exitPopup is built in onCreateView, so a back press before that does
                    // nothing.
                    if (exitPopup != null) {
                        exitPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        // Shown first, then resized to 3/8 of the screen width by 2/7 of its
                        // height, e.g. 720 × 308 on a 1920 × 1080 screen, because the PopupWindow
                        // was built without a size.
                        exitPopup.update((int) (ViewUtil.getScreenWidth(activity) * 3 / 8), (int) (ViewUtil.getScreenHeight(activity) * 2 / 7));
                    }
                    return true;
            }

            return false;
        }
    });

    private void loadContentText() {

        String content = readRawText();
        contentText.setText(content);
        // Text size is the scaled value for 12, applied in pixels and truncated to int.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));
    }

    /**
     * Copies the raw resource as UTF-8 text in 1024-char chunks. An IOException stops the copy
     * quietly and returns whatever was read so far. "No Data" comes back only when openRawResource
     * yields null.
     */
    private String readRawText() {

        InputStream inputStream = activity.getResources().openRawResource(ResourceIds.tvruleauthorize);
        Writer writer = new StringWriter();

        if (inputStream != null) {

            char[] buffer = new char[1024];

            try {
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                int n;

                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {

            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }

            return writer.toString();
        } else {

            return "No Data";
        }
    }

    /**
     * Finishes the activity and closes the popup, then System.exit(0) ends the whole process, so
     * nothing after this call runs.
     */
    private void exitApp() {
        activity.finish();
        exitPopup.dismiss();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cached once per view creation; every size below is a fraction of these two values.
        screenWidth = (int) ViewUtil.getScreenWidth(activity);
        screenHeight = (int) ViewUtil.getScreenHeight(activity);

        getActionBar().hide();

        //rootView
        rootView = inflater.inflate(LayoutIds.tv_ruleauthorize_layout, container, false);
        rootView.setBackgroundResource(DrawableRes.logo);

        //contentLayout
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.rule_authorize_content_layout);
        scrollBarLayout = (RelativeLayout) rootView.findViewById(IdRes.scrollview_bar_layout);

        //titleText
        titleText = (TextView) rootView.findViewById(IdRes.rule_authorize_title);

        //scrollView
        scrollView = (ScrollView) rootView.findViewById(IdRes.rule_authorize_listview);
        scrollView.setFocusable(false);

        //contentText
        contentText = (TextView) rootView.findViewById(IdRes.authorize_content_text);

        //確認按鈕
        confirmButton = (TextView) rootView.findViewById(IdRes.rule_authorize_button);
        confirmButton.setBackgroundResource(DrawableRes.popupwindow_btn_drawable);

        //Logo圖示
        logoImage = (ImageView) rootView.findViewById(IdRes.tv_logo);
        logoImage.setImageResource(DrawableRes.for_tv_logo_drateto);

        //滾動小圖
        scrollBarImage = (Button) rootView.findViewById(IdRes.scroll_bar_img);

        //開始進行排版
        ViewGroup.LayoutParams contentLayoutParams = contentLayout.getLayoutParams();

        // On a 1920 × 1080 screen the content area is 1536 × 864, the logo 192 × 108, the confirm
        // button 240 × 108 and the thumb 135 tall.
        contentLayoutParams.width = screenWidth * 4 / 5;
        contentLayoutParams.height = screenHeight * 4 / 5;
        contentLayout.setLayoutParams(contentLayoutParams);

        ViewGroup.LayoutParams logoImageLayoutParams = logoImage.getLayoutParams();
        logoImageLayoutParams.width = screenWidth / 10;
        logoImageLayoutParams.height = screenHeight / 10;
        logoImage.setLayoutParams(logoImageLayoutParams);

        ViewGroup.LayoutParams buttonLayoutParams = confirmButton.getLayoutParams();

        buttonLayoutParams.width = screenWidth / 8;
        buttonLayoutParams.height = screenHeight / 10;
        confirmButton.setLayoutParams(buttonLayoutParams);

        ViewGroup.LayoutParams scrollBarImageLayoutParams = scrollBarImage.getLayoutParams();
        scrollBarImageLayoutParams.height = screenHeight / 8;
        scrollBarImage.setLayoutParams(scrollBarImageLayoutParams);

        ViewUtil.setAutoText(titleText, "軟體暨資訊使用服務協議", screenWidth / 3, (int) ViewUtil.getScaledSize(activity, 14), Color.WHITE);
        ViewUtil.setAutoText(confirmButton, "閱讀並同意", screenWidth / 10, (int) ViewUtil.getScaledSize(activity, 12), Color.WHITE);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries Back = false and a title looked up in textProperties, handed
                // to sendEvent under the event name.
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                bundle.putString("functionName", textProperties.getProperty("AUTHORIZE_MOBILE_TITLE"));
                sendEvent("TvMobileAuthorizeChangeNumber", bundle);
            }
        });

        loadContentText();

        // Inflated without a parent because the PopupWindow below hosts it.
        exitPopupView = inflater.inflate(LayoutIds.exitapp_popupwindow_layout, null);

        yesButton = (Button) exitPopupView.findViewById(IdRes.yes_for_exit_app);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitApp();
            }
        });

        noButton = (Button) exitPopupView.findViewById(IdRes.no_for_exit_app);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup.dismiss();
            }
        });

        exitPopup = new PopupWindow(exitPopupView);

        // Focusable so the popup takes key input while open; touches outside it do not dismiss it.
        exitPopup.setFocusable(true);
        exitPopup.setOutsideTouchable(false);

        // Fires after layout, when the heights are real. The listener removes itself so measuring
        // and the initial focus happen once, then queues message 0 to derive the ranges.
        scrollView.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                scrollHeight = scrollView.getChildAt(0).getHeight();
                scrollViewHeight = scrollView.getHeight();
                scrollBarHeight = scrollBarLayout.getHeight();
                scrollImageHeight = scrollBarImage.getHeight();

                if (debugEnabled)
                    Log.d(TAG, "     scrollHeight  = " + scrollHeight
                            + "     scrllViewHeight =  " + scrollViewHeight
                            + "     scrollBarHeight  = " + scrollBarHeight
                            + "   scrollImgHeight = " + scrollImageHeight);

                // The thumb needs focus, because onKeyDown forwards down presses only while it has
                // it.
                scrollBarImage.setFocusable(true);
                scrollBarImage.requestFocus();

                messageHandler.sendEmptyMessage(0);
            }
        });

        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the three handled keys even when nothing is queued; other keys go to
        // the base class. Up is always forwarded so message 2 can pull focus back from
        // confirmButton.
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:
                messageHandler.sendEmptyMessage(2);
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:

                if (scrollBarImage.isFocused()) {
                    messageHandler.sendEmptyMessage(1);
                }

                return true;

            case KeyEvent.KEYCODE_BACK:
                messageHandler.sendEmptyMessage(3);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
