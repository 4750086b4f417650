/*
 * Shows a list of news rows, each a date and headline pair, in a RecyclerView, and can insert a
 * native content ad as every sixth row. The font size offset and the stage-3 text stage are stored
 * in preferences and the settings database, and a change to either makes the list redraw through
 * handler message 8. The scroll position is recorded whenever scrolling stops, saved with the
 * instance state and applied again once, just before the next draw. In composite mode, gesture
 * detectors on the frame and on each row turn double taps into window-change notifications or
 * parent results, and turn single taps into onItemClicked. Handler messages 6, 7 and 8 clear a row
 * highlight, broadcast a window change and rebind the list.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.drateto.finance.sqlite.util.SettingsDatabase;
import com.drateto.function.object.ObserverRegistry;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoRecyclerView;

import java.util.List;

import org.apache.http.NameValuePair;

import com.drateto.skin.theme.color.ThemeColors;

public class NewsListFragment3 extends BaseFragment
{
    protected View.OnClickListener zoomInListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each zoom step changes the offset by 2 and saves it at once. Zoom-in is disabled
            // only when the size equals zoomMax exactly, so with the defaults (0 and 10) it turns
            // off after five clicks.
            fontSize += 2;
            PreferenceStore.putString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));

            if(fontSize == zoomMax)
            {
                zoomInButton.setEnabled(false);
            }
            zoomOutButton.setEnabled(true);

            // Message 8 rebinds every row so the new size reaches the text views already on
            // screen.
            handler.sendEmptyMessage(8);
        }
    };

    protected View.OnClickListener zoomOutListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // This mirrors zoom-in: it steps down by 2 and disables itself when the size equals
            // zoomMin, and it always re-enables zoom-in.
            fontSize -= 2;
            PreferenceStore.putString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));

            if(fontSize == zoomMin)
            {
                zoomOutButton.setEnabled(false);
            }
            zoomInButton.setEnabled(true);
            handler.sendEmptyMessage(8);
        }
    };

    /**
     * Each message kind is handled here, on the main looper. 6 clears the background of the view
     * in obj, 7 broadcasts the Bundle in obj as a window change, and 8 rebinds the adapter. Any
     * other what value returns false and is not consumed.
     */
    Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            switch(message.what)
            {
                case 6:
                {
                    View v = (View) message.obj;
                    v.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                }
                case 7:
                {
                    ObserverRegistry.instance.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, (Bundle) message.obj, null);
                    return true;
                }
                case 8:
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    return true;
                }
                default:
                {
                    break;
                }
            }
            return false;
        }
    });

    /**
     * This listener runs only once: it removes itself on the first pre-draw, so the layout manager
     * already has the adapter when the saved position is applied.
     */
    private ViewTreeObserver.OnPreDrawListener restoreScrollListener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            rootView.getViewTreeObserver().removeOnPreDrawListener(this);
            // If a pending position is set, it is cleared and the list jumps to listPosition with
            // no offset; otherwise the saved pixel offset is kept as well.
            if(pendingScrollPosition >= 0)
            {
                pendingScrollPosition = -1;
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(listPosition, 0);
            }
            else
            {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(listPosition, listOffset);
            }
            return true;
        }
    };

    private RecyclerView.OnScrollListener scrollStateListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            // The position is taken only when scrolling stops, not on every frame. The offset is
            // the first child's top, which is negative when that row is partly scrolled off; for
            // example, a row 30 px above the top gives -30.
            if(newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                listPosition = ((LinearLayoutManager)NewsListFragment3.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                listOffset = (NewsListFragment3.this.recyclerView.getChildAt(0) == null) ? 0 :
                        NewsListFragment3.this.recyclerView.getChildAt(0).getTop();
            }
        }
    };

    private View rootView;
    protected NewsAdapter adapter;
    private DratetoRecyclerView recyclerView;
    protected RelativeLayout progressView;
    protected RelativeLayout notSupportView;
    /**
     * A signed offset in dp that is added to the base sizes of 16 for the date and 18 for the
     * content; 0 means the default size.
     */
    private int fontSize = 0;
    protected View zoomInButton;
    protected View zoomOutButton;
    /**
     * These limits come from configuration in onCreateView (defaults 10 and -10), and the zoom
     * buttons compare fontSize to them for exact equality.
     */
    protected int zoomMax;
    protected int zoomMin;
    protected int listPosition = 0;
    private int listOffset = 0;
    protected boolean useDpTextSize = false;
    protected boolean newsLoaded;
    protected String frame;
    /**
     * The stage-3 text size level, cycled from 1 to 5 by textStageListener; the default is 3.
     */
    protected int textStage = 3;
    protected ImageButton fontButton;
    /**
     * Any value of 0 or more makes the next pre-draw scroll to the top of listPosition; -1 means
     * there is nothing pending.
     */
    protected int pendingScrollPosition = -1;
    /**
     * These view type codes tell ad rows from news rows in getItemViewType and onCreateViewHolder.
     */
    private int typeNews = 1, typeAd = 2;
    protected boolean adEnabled;

    public static int requestCode = 101;
    /** The result code a news detail returns with the id of the news it showed (requestCode). */
    public static final int RESULT_NEWS_SELECTED = 101;
    /** RESULT_NEWS_SELECTED under the name the stock news detail uses. */
    public static final int RESULT_NEWS_ID = RESULT_NEWS_SELECTED;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // In a composite stage-3 frame marked Medium, the configured FunctionCode is sent to the
        // parent fragment as if it were an activity result with request code 1.
        if(composite && GlobalConfig.buildNumber == 3)
        {
            if(config.getBoolean("Medium"))
            {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            }
        }
    }

    /** Restores the list's scroll position from the saved state; subclasses restore their arguments too. */
    public void restoreScrollState(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            // The current values serve as defaults, so a bundle without these keys leaves the
            // position unchanged.
            listPosition = savedInstanceState.getInt("ListviewPosition", listPosition);
            listOffset = savedInstanceState.getInt("ListviewY", listOffset);
        }
    }

    @Override
    public void restoreArguments(Bundle savedState)
    {
        super.restoreArguments(savedState);
        restoreScrollState(savedState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
        {
            // These keys are the ones written in onSaveInstanceState. Both default to 0 when absent.
            listPosition = savedInstanceState.getInt("ListviewPosition", 0);
            listOffset = savedInstanceState.getInt("ListviewY", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A missing or non-numeric saved size falls back to 0, the default offset.
        String fontSizeString = PreferenceStore.getString(activity, "NEWS_FONT_SIZE");
        try
        {
            fontSize = Integer.parseInt(fontSizeString);
        }
        catch(Exception e)
        {
            fontSize = 0;
        }

        SettingsDatabase store = new SettingsDatabase(activity);
        store.open();
        textStage = store.getInt("NewsDetailStage3Textsize", 3);

        configProperties = PropertyLoader.loadConfig(activity);
        textProperties = PropertyLoader.loadText(activity);
        // With the defaults the offset can range from -10 to 10, in steps of 2.
        zoomMax = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10"));
        zoomMin = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));

        rootView = inflater.inflate(LayoutIds.fragment_news_list, container, false);

        progressView = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
        notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        // The root view takes the fragment's id so it can be found under the container's id.
        rootView.setId(getId());
        rootView.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
        rootView.findViewWithTag("ViewLine").setVisibility(View.GONE);
        recyclerView = (DratetoRecyclerView) rootView.findViewById(IdRes.Recyclerview);
        adapter = new NewsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The scroll restore is hooked before the first draw, so the position saved in onCreate or
        // restoreScrollState is applied once the rows exist.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(restoreScrollListener);
        recyclerView.addOnScrollListener(scrollStateListener);
        // In composite mode, touches on the empty frame area and on the list both feed one
        // detector, so a double tap anywhere in the frame sends the FRAME notification.
        if(composite)
        {
            final GestureDetector detector = new GestureDetector(activity, new NewsFrameGestureListener());
            rootView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return detector.onTouchEvent(event);
                }
            });

            getRecyclerView().setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return detector.onTouchEvent(event);
                }
            });
        }
        if(GlobalConfig.buildNumber == 3)
        {
            // In the Simple stage-3 layout the list cannot take focus, so it does not take focus
            // away from the surrounding views.
            if(config.getBoolean("Simple"))
            {
                recyclerView.setFocusable(false);
                recyclerView.setFocusableInTouchMode(false);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The listeners and the adapter are detached so the destroyed view hierarchy no longer
        // calls back into this fragment.
        recyclerView.removeOnScrollListener(scrollStateListener);
        recyclerView.setOnItemClickListener(null);
        recyclerView.setAdapter(null);
    }

    protected NewsAdapter getAdapter()
    {
        return adapter;
    }

    protected DratetoRecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    protected int getFontSize()
    {
        return fontSize;
    }

    /**
     * This only redraws the list; unlike handler message 8 it does not rebind rows, so it does not
     * apply size or data changes.
     */
    protected void refreshList()
    {
        recyclerView.invalidate();
    }

    /**
     * This stores the offset the same way the zoom buttons do, but it neither refreshes the list
     * nor updates the zoom button states.
     */
    protected void setFontSize(int value)
    {
        fontSize = value;
        PreferenceStore.putString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("ListviewPosition", listPosition);
        savedInstanceState.putInt("ListviewY", listOffset);
    }

    /**
     * A hook for subclasses, called from a confirmed single tap on a row in composite mode.
     */
    protected void onItemClicked(int position)
    {
    }

    protected class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder>
    {
        /**
         * Holds the news entries, with the date in getName and the headline in getValue; ad rows
         * are not stored here.
         */
        List<NameValuePair> items;

        public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            TextView dateView;
            TextView contentView;
            /**
             * The layout position at bind time, which the click is reported with.
             */
            int position;
            LinearLayout itemLayout;
            NativeContentAdView adView;

            @Override
            public void onClick(View v)
            {
                // A click is handed to the list's own item click listener, so one must be set
                // before a row is tapped.
                recyclerView.getOnItemClickListener().onItemClick(v, position);
            }

            public NewsViewHolder(@NonNull View itemView, boolean isAd)
            {
                super(itemView);
                // An ad row only registers its headline and body views with the ad view. A news
                // row instead listens for clicks, finds its date and content by tag and stores
                // itself as the row's tag.
                if(isAd)
                {
                    adView = (NativeContentAdView) itemView.findViewById(IdRes.native_content_ad_view);
                    TextView headerView = (TextView) adView.findViewById(IdRes.native_content_ad_title);
                    adView.setHeadlineView(headerView);
                    TextView bodyView = (TextView) adView.findViewById(IdRes.native_content_ad_body);
                    adView.setBodyView(bodyView);
                }
                else
                {
                    itemView.setOnClickListener(this);
                    itemLayout = (LinearLayout) itemView;
                    dateView = (TextView) itemView.findViewWithTag("TextDate");
                    if(GlobalConfig.buildNumber == 3)
                    {
                        dateView.setTextColor(ColorUtil.getColor(ThemeColors.dateColor));
                    }
                    contentView = (TextView) itemView.findViewWithTag("TextContent");
                    itemView.setTag(this);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final NewsViewHolder holder, final int position)
        {
            // Each bind of an ad row loads a new ad, so scrolling an ad back into view requests
            // another one.
            if(getItemViewType(holder.getLayoutPosition()) == typeAd)
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdLoader adLoader = new AdLoader.Builder(activity, PropertyLoader.loadConfig(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_LIST_ID"))
                        .forContentAd(new NativeContentAd.OnContentAdLoadedListener()
                        {
                            @Override
                            public void onContentAdLoaded(NativeContentAd nativeContentAd)
                            {
                                ((TextView)holder.adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                                ((TextView)holder.adView.getBodyView()).setText(nativeContentAd.getBody());
                                nativeContentAd.getCallToAction();
                                nativeContentAd.getAdvertiser();
                                nativeContentAd.getLogo();
                                holder.adView.setContentDescription("AdView" + position);
                                holder.adView.setNativeAd(nativeContentAd);
                                // In dp-size mode the ad text is fixed at 12 and 14 dp; otherwise
                                // it follows the zoom offset, like a news row.
                                if(useDpTextSize)
                                {
                                    ((TextView)holder.adView.getHeadlineView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.dpToPx(activity, 12));
                                    ((TextView)holder.adView.getBodyView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.dpToPx(activity, 14));
                                }
                                else
                                {
                                    ((TextView)holder.adView.getHeadlineView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize + 16);
                                    ((TextView)holder.adView.getBodyView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize + 18);
                                }
                            }
                        })
                        .build();
                adLoader.loadAd(adRequest);
            }
            else
            {
                // The position is recorded so that onClick reports the row as it is laid out now.
                holder.position = holder.getLayoutPosition();
                if(GlobalConfig.buildNumber == 3)
                {
                    holder.itemView.setBackgroundColor(Color.BLACK);
                    holder.dateView.setBackgroundColor(Color.BLACK);
                }

                // In dp-size mode the text is fixed at 12 and 14 dp and may wrap. A stage-3 row is
                // then one fifth of 192 dp; at a density of 2 that is 384 / 5 = 76 px.
                if(useDpTextSize)
                {
                    holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.dpToPx(activity, 12));
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.dpToPx(activity, 14));
                    holder.contentView.setSingleLine(false);
                    holder.contentView.setEllipsize(null);
                    if(GlobalConfig.buildNumber == 3)
                    {
                        holder.itemLayout.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 192)/5;
                    }
                }
                else
                {
                    holder.itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    if(GlobalConfig.buildNumber == 3)
                    {
                        // Stage-3 sizes come from textStage, not from the zoom offset. For
                        // example, stage 3 gives 18 dp for the date and 20 dp for the content, and
                        // stage 5 gives 22 and 24.
                        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStage * 2 - 4 + 16);
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStage * 2 - 4 + 18);
                        holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                        holder.contentView.setMaxLines(2);
                    }
                    else
                    {
                        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize + 16);
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize + 18);
                        holder.contentView.setEllipsize(null);
                    }
                }
                holder.itemView.setContentDescription("News" + position);
                NameValuePair item;
                // With ads on, every sixth row is an ad, so the item index is the position minus
                // the ads above it. For example, position 7 gives 7 - 7/6 = 6, and position 12
                // gives 12 - 2 = 10.
                if(adEnabled)
                {
                    // every sixth row is an ad, so skip the ad rows before this one
                    item = items.get(holder.getLayoutPosition() - holder.getLayoutPosition()/6);
                }
                else
                {
                    item = items.get(holder.getLayoutPosition());
                }
                if(items != null)
                {
                    holder.dateView.setText(item.getName());
                    holder.contentView.setText(item.getValue());
                }
                else
                {
                    holder.dateView.setText("");
                    holder.contentView.setText("");
                }
                if(composite)
                {
                    // A new detector is built on every bind and carries this row's view and
                    // position. The row's highlight is cleared when the finger lifts or the touch
                    // is cancelled.
                    final GestureDetector detector = new GestureDetector(activity, new NewsItemGestureListener(holder.itemView, holder.getLayoutPosition()));
                    final View itemView = holder.itemView;
                    itemView.setOnTouchListener(new View.OnTouchListener()
                    {

                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
                            {
                                itemView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            return detector.onTouchEvent(event);
                        }
                    });
                    if(GlobalConfig.buildNumber != 3)
                    {
                        // Outside stage 3, the row gets the system selector so that it shows a
                        // pressed state.
                        holder.itemView.setBackgroundResource(android.R.drawable.list_selector_background);
                    }
                }
            }
        }

        @NonNull
        @Override
        public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = null;
            // Ad rows use the ad layout, and news rows use the stage-3 or standard layout
            // depending on the build.
            if(viewType == typeAd)
            {
                itemView = LayoutInflater.from(activity).inflate(LayoutIds.item_news_list_ad, parent, false);
            }
            else if(GlobalConfig.buildNumber == 3)
            {
                itemView = activity.getLayoutInflater().inflate(LayoutIds.list_news_list_stage3, parent, false);
            }
            else
            {
                itemView = activity.getLayoutInflater().inflate(LayoutIds.list_news_list, parent, false);
            }
            return new NewsViewHolder(itemView, viewType == typeAd);
        }

        public void setItems(List<NameValuePair> items)
        {
            this.items = items;
        }

        /** setItems under the name the stock news list calls it by. */
        public void setData(List<NameValuePair> items)
        {
            setItems(items);
        }

        @Override
        public int getItemCount()
        {
            // With ads on, fewer than 5 items get no ads; from 5 items on, one ad is counted for
            // every 5 items. For example, 12 items give 12 + 2 = 14 rows, with the ads at
            // positions 5 and 11.
            if(adEnabled)
            {
                if(null == items)
                {
                    return 0;
                }
                else
                {
                    if(items.size() < 5)
                    {
                        return items.size();
                    }
                    else
                    {
                        return items.size() + items.size() / 5;
                    }
                }
            }
            else
            {
                return (items == null) ? 0 : items.size();
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            if(adEnabled)
            {
                // A position is an ad when position + 1 is a multiple of 6, so 5, 11, 17 and so
                // on.
                if((position + 1) % 6 == 0)
                {
                    return typeAd;
                }
                else
                {
                    return typeNews;
                }
            }
            else
            {
                return typeNews;
            }
        }
    }

    private class NewsFrameGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Without a FRAME in the config, the double tap is still consumed but nothing is sent.
            String frame = config.getString("FRAME");
            if(null == frame)
            {
                return true;
            }
            Bundle bundle = new Bundle();
            bundle.putString("FRAME", frame);
            ObserverRegistry.instance.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }
    }

    private class NewsItemGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        int position;
        View itemView;

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true on the down event keeps the touch listener receiving the rest of the
            // gesture, which taps and double taps need.
            return true;
        }

        private NewsItemGestureListener(View item, int pos)
        {
            position = pos;
            itemView = item;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Outside composite mode, double taps are not consumed.
            if(composite)
            {
                String frame = config.getString("FRAME");
                if(GlobalConfig.buildNumber == 3)
                {
                    // In stage 3, the Simple layout reports request 100 with the configured Area
                    // as the result code; any other layout reports request 101.
                    if(config.getBoolean("Simple"))
                    {
                        getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                    }
                    else
                    {
                        getParentFragment().onActivityResult(101, 0, null);
                    }
                }
                else
                {
                    if(null == frame)
                    {
                        return true;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FRAME", frame);
                    Message message = new Message();
                    message.what = 7;
                    message.obj = bundle;
                    // The window-change broadcast goes out 250 ms later through handler message 7,
                    // not at once.
                    handler.sendMessageDelayed(message, 250);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return composite;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Outside stage 3, the row shows a pressed background for 100 ms before message 6
            // clears it, and the tap is reported in every build.
            if(GlobalConfig.buildNumber != 3)
            {
                itemView.setBackgroundResource(DrawableRes.list_selector_background_pressed);
                Message msg = new Message();
                msg.what = 6;
                msg.obj = itemView;
                handler.sendMessageDelayed(msg, 100);
            }
            onItemClicked(position);
            return true;
        }
    }

    protected View.OnClickListener textStageListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The stage cycles 1, 2, 3, 4, 5 and then back to 1, and each change is saved and
            // followed by a rebind.
            if(textStage < 5)
            {
                textStage++;
            }
            else
            {
                textStage = 1;
            }
            SettingsDatabase store = new SettingsDatabase(activity);
            store.open();
            store.putInt("NewsDetailStage3Textsize", textStage);
            handler.sendEmptyMessage(8);
        }
    };
}
