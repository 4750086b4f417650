/*
 * Shows one news item from a parsed list in a WebView, with a custom scroll bar that moves in five
 * steps and previous/next buttons, all driven by key callbacks registered with KeyEventHub.
 * onAttach reads the list, the current index and the market code from config. onResume and the
 * previous/next listeners call requestNewsContent; its response posts message 4096 to
 * messageHandler, which fills in the date, title and page counter, loads the HTML and resets the
 * bar. When the page finishes loading, measureContent polls the content height every 200 ms until
 * it is nonzero, and then message 4 computes how far the bar and the content can travel. Key
 * callbacks send messages 2 and 3, which move the bar and the content together and share the
 * position and direction fields.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ParentPage;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.NewsDetailWebView;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

public class NewsDetailFragment4 extends BaseFragment {
	private RelativeLayout scrollBarLayout;
	private Button scrollBarButton;
	private TextView categoryText;
	private TextView dateText;
	private TextView titleText;
	private View rootView;
	private LinearLayout pageLayout;
	private NewsDetailWebView contentWebView;
	private TextView upButton;
	private TextView downButton;
	private TextView pageCurrentText;
	private TextView pageTotalText;

	/**
	 * Default WebView font size, applied once in onCreateView.
	 */
	private int fontSize = 30;
	/**
	 * Width of the page-counter layout, taken on its first global layout and used by message 1 to
	 * size the previous/next buttons.
	 */
	private int pageWidth;
	/**
	 * Six percent of the screen width, passed to the page-counter texts.
	 */
	private int baseTextSize;
	private int screenHeight;
	/**
	 * WebView height plus its scroll offset, taken when the height is measured; content can scroll
	 * only when scaledContentHeight is larger than this.
	 */
	private int viewportBottom;
	/**
	 * Zero means not yet measured: measureContent keeps polling while it is zero, and both click
	 * listeners set it back to zero so a new item is measured again.
	 */
	private int contentHeight;
	/**
	 * Content height in pixels, used for the travel range in message 4.
	 */
	private int scaledContentHeight;

	/**
	 * Rows from ParserTelegram: column 0 is sliced into the date text, column 1 is the key sent
	 * with the content request, and column 4 is the title.
	 */
	private String[][] newsItems;
	private String contentHtml;
	private int newsIndex;
	private String titleName;
	/**
	 * Config "NewsMarket" split on underscores; element 1 goes into the content request and
	 * element 0 is checked before content is shown.
	 */
	private String[] marketParts;

	private int scrollBarMaxTop;// 滾輪中間條最大移動距離
	private int contentScrollY = 0;// 新聞內文框的捲動量
	private int contentMaxScroll;// 新聞內文框最大捲動量
	/**
	 * After each move this is pushed one step ahead, so between key presses it usually holds the
	 * next target margin, not the one on screen.
	 */
	private int barTopMargin = 0;// 滾軸中間條目前的移動距離
	/**
	 * These two flags record the last direction, so that a reversal can take back the step that
	 * was added ahead before it applies the new one.
	 */
	private boolean barDownPending = false;// 指定滾輪中間條是否向下移動
	private boolean barUpPending = false;// 指定滾輪中間條是否向上移動
	private int contentRemainder;// 新聞內文框捲動量除5取餘數
	private int barRemainder;// 滾輪中間條移動量除5取餘數

	/**
	 * When false, the next zero-height measurement skips reading the height once and sets this
	 * back to true, which adds at least one extra 200 ms poll after an item change.
	 */
	private boolean skipFirstHeightCheck = true;

	/**
	 * Steps to the previous item: it clears the measurements, refreshes button states, requests
	 * the new content, moves focus off a button that has just become disabled, and resets all
	 * scroll-step state so the next item starts at the top.
	 */
	private OnClickListener upClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AppState.focusScrollBarOnLoad = false;
			AppState.pageChanged = true;
			contentHeight = 0;
			contentMaxScroll = 0;
			newsIndex--;
			updateNavButtons();
			requestNewsContent();
			// Lists of 100 or more rows are capped, so index 98 (the 99th item) is the last one
			// reachable; shorter lists end at length - 1.
			if (newsItems.length >= 100) {
				// At index 0 the up button is disabled, so focus moves to the down button; at the
				// last index the opposite happens.
				if (newsIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downButton.setFocusable(true);
							downButton.requestFocus();
						}
					});

				} else if (newsIndex == 98) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upButton.setFocusable(true);
							upButton.requestFocus();
						}
					});

				}
			} else {
				if (newsIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downButton.setFocusable(true);
							downButton.requestFocus();
						}
					});
				} else if (newsIndex == newsItems.length - 1) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upButton.setFocusable(true);
							upButton.requestFocus();
						}
					});
				}

			}
			barDownPending = false;
			barUpPending = false;
			skipFirstHeightCheck = false;
			barTopMargin = 0;
			contentScrollY = 0;
		}
	};

	/**
	 * Mirror of upClickListener for the next item, with the same end-of-list focus rules and the
	 * same reset of the scroll state.
	 */
	private OnClickListener downClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AppState.focusScrollBarOnLoad = false;
			AppState.pageChanged = true;
			contentHeight = 0;
			contentMaxScroll = 0;
			newsIndex++;
			updateNavButtons();
			upButton.setEnabled(true);
			requestNewsContent();
			if (newsItems.length >= 100) {
				if (newsIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downButton.setFocusable(true);
							downButton.requestFocus();
						}
					});

				} else if (newsIndex == 98) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upButton.setFocusable(true);
							upButton.requestFocus();
						}
					});

				}
			} else {
				if (newsIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downButton.setFocusable(true);
							downButton.requestFocus();
						}
					});
				} else if (newsIndex == newsItems.length - 1) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upButton.setFocusable(true);
							upButton.requestFocus();
						}
					});
				}
			}
			barDownPending = false;
			barUpPending = false;
			skipFirstHeightCheck = false;
			barTopMargin = 0;
			contentScrollY = 0;

		}
	};

	/**
	 * Serializes UI work on the handler's thread: 1 sizes the buttons, 4096 shows fetched content,
	 * 5 polls the height, 4 computes travel ranges, and 3/2 step the bar and content down or up.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LayoutParams layoutParams = upButton.getLayoutParams();
				// Buttons are two-thirds of the counter width wide and twice it high, with text
				// half of it; for example a width of 90 gives 60 by 180 with 45 px text.
				layoutParams.width = pageWidth * 2 / 3;
				layoutParams.height = pageWidth * 2;
				upButton.setLayoutParams(layoutParams);
				upButton.setText("上\n一\n則");
				upButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pageWidth / 2);

				layoutParams = downButton.getLayoutParams();
				layoutParams.width = pageWidth * 2 / 3;
				layoutParams.height = pageWidth * 2;
				downButton.setLayoutParams(layoutParams);
				downButton.setText("下\n一\n則");
				downButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pageWidth / 2);
				break;
			case 4096:
				// For build number 3, a prepared news_content.htm in the app's files directory is
				// loaded in place of the fetched HTML, and the page info and bar are not updated.
				if (GlobalConfig.buildNumber == 3) {
					try {
						String path = activity.getFilesDir().getPath();
						contentWebView.loadUrl("file://" + path + "/news_content.htm");
					} catch (Exception e) {

					}
				} else {
					updatePageInfo();
					showNewsContent();
					resetScrollBar();
				}
				break;
			case 4:// 計算滾輪中間條與內文框的最大移動量
				// Both ranges are only correct once measureContent has set the heights; before
				// that contentMaxScroll stays at zero.
				scrollBarMaxTop = scrollBarLayout.getHeight() - scrollBarButton.getHeight();
				contentMaxScroll = scaledContentHeight - viewportBottom;
				break;
			case 5:// 重新量測內文高度
				measureContent();
				break;
			case 3:// focus 向下移動
				// Nothing moves when all the content already fits in the viewport.
				if (scaledContentHeight > viewportBottom) {
					barDownPending = true;
					// Each range is cut into five steps; with a remainder the step is (range -
					// rem) / 5 + 1 so five steps reach or pass the end. For example, 503 gives rem
					// 3 and step 101.
					barRemainder = scrollBarMaxTop % 5;
					contentRemainder = contentMaxScroll % 5;

					// 中間條沒到底
					if (((MarginLayoutParams) scrollBarButton.getLayoutParams()).topMargin < scrollBarMaxTop) {
						if (barRemainder == 0) {
							// After an up move the position was pushed one step below the one on
							// screen, so two steps are added back to reach the next position down.
							if (barUpPending && barTopMargin != 0) {
								barTopMargin += 2 * (scrollBarMaxTop / 5);
							}
							// From the top, the first press moves one step; for a range of 500 the
							// margins go 100, 200, 300, 400, 500.
							if (barTopMargin == 0) {
								barTopMargin += scrollBarMaxTop / 5;
							}

							MarginLayoutParams sbParams = (MarginLayoutParams) scrollBarButton.getLayoutParams();
							sbParams.topMargin = barTopMargin;
							scrollBarButton.setLayoutParams(sbParams);
							// Pushes the position one step ahead for the next press unless the end
							// has been reached.
							if (barTopMargin != scrollBarMaxTop) {

								barTopMargin += (scrollBarMaxTop / 5);
							}

						} else if (barRemainder != 0) {
							if (barUpPending && barTopMargin != 0) {
								barTopMargin += ((scrollBarMaxTop - barRemainder) / 5 + 1) * 2;
							}
							if (barTopMargin == 0) {
								barTopMargin += ((scrollBarMaxTop - barRemainder) / 5 + 1);
							}
							// With an uneven step the last target passes the end (for example 505
							// for 503), so it is clamped to the maximum.
							if (barTopMargin < scrollBarMaxTop) {
								MarginLayoutParams sbParams = (MarginLayoutParams) scrollBarButton.getLayoutParams();
								sbParams.topMargin = barTopMargin;
								scrollBarButton.setLayoutParams(sbParams);
								barTopMargin += ((scrollBarMaxTop - barRemainder) / 5 + 1);
							} else {
								MarginLayoutParams sbParams = (MarginLayoutParams) scrollBarButton.getLayoutParams();
								sbParams.topMargin = scrollBarMaxTop;
								scrollBarButton.setLayoutParams(sbParams);
								barTopMargin = scrollBarMaxTop;
							}
						}

						// The content scroll follows the same scheme as the bar, and it also
						// clears the opposite-direction flag once it has been taken into account.
						if (contentRemainder == 0) {
							if (barUpPending) {
								if (contentScrollY != 0) {
									contentScrollY += 2 * (contentMaxScroll / 5);
								}
								barUpPending = false;
							}
							if (contentScrollY == 0) {
								contentScrollY = contentMaxScroll / 5;
							}

							contentWebView.scrollTo(0, contentScrollY);
							if (contentScrollY != contentMaxScroll) {

								contentScrollY += (contentMaxScroll / 5);
							}
						} else if (contentRemainder != 0) {
							if (barUpPending) {
								if (contentScrollY != 0) {
									contentScrollY += 2 * ((contentMaxScroll - contentRemainder) / 5 + 1);
								}
								barUpPending = false;
							}
							if (contentScrollY == 0) {
								contentScrollY = (contentMaxScroll - contentRemainder) / 5 + 1;
							}
							if (contentScrollY < contentMaxScroll) {

								contentWebView.scrollTo(0, contentScrollY);
								contentScrollY += ((contentMaxScroll - contentRemainder) / 5 + 1);

							} else {
								// Clamps the final step to the exact maximum scroll.
								contentWebView.scrollTo(0, contentMaxScroll);
								contentScrollY = contentMaxScroll;

							}

						}

					}

				}

				break;
			case 2:// focus往上移動
				// Mirror of case 3: steps toward zero, only while the bar is below the top.
				if (scaledContentHeight > viewportBottom) {
					barUpPending = true;
					barRemainder = scrollBarMaxTop % 5;
					contentRemainder = contentMaxScroll % 5;
					if (((MarginLayoutParams) scrollBarButton.getLayoutParams()).topMargin > 0) {

						if (barRemainder == 0) {
							// After down moves the position was pushed one step past the one on
							// screen. For a range of 500 with 200 applied, the held value 300
							// becomes 100 and is applied, then drops to 0.
							if (barDownPending && barTopMargin != scrollBarMaxTop) {
								barTopMargin -= 2 * (scrollBarMaxTop / 5);
							}
							// When the bar sits at the bottom, the first up press goes one step
							// below the maximum.
							if (barTopMargin == scrollBarMaxTop) {
								barTopMargin = scrollBarMaxTop - (scrollBarMaxTop / 5);
							}

							MarginLayoutParams sbParams = (MarginLayoutParams) scrollBarButton.getLayoutParams();
							sbParams.topMargin = barTopMargin;
							scrollBarButton.setLayoutParams(sbParams);
							if (barTopMargin != 0) {
								barTopMargin -= (scrollBarMaxTop / 5);
							}

						} else if (barRemainder != 0) {
							if (barDownPending && barTopMargin != scrollBarMaxTop) {
								barTopMargin -= 2 * ((scrollBarMaxTop - barRemainder) / 5 + 1);
							}
							if (barTopMargin == scrollBarMaxTop) {
								barTopMargin = scrollBarMaxTop - ((scrollBarMaxTop - barRemainder) / 5 + 1);
							}
							// An uneven step can go below zero, so the last up move is clamped to
							// zero.
							if (barTopMargin > 0) {
								MarginLayoutParams sbParams = (MarginLayoutParams) scrollBarButton.getLayoutParams();
								sbParams.topMargin = barTopMargin;
								scrollBarButton.setLayoutParams(sbParams);
								barTopMargin -= ((scrollBarMaxTop - barRemainder) / 5 + 1);
							} else {
								MarginLayoutParams sbParams = (MarginLayoutParams) scrollBarButton.getLayoutParams();
								sbParams.topMargin = 0;
								scrollBarButton.setLayoutParams(sbParams);
								barTopMargin = 0;
							}
						}

						if (contentRemainder == 0) {
							if (barDownPending) {
								if (contentScrollY != contentMaxScroll) {
									contentScrollY -= 2 * (contentMaxScroll / 5);
								}
								barDownPending = false;
							}
							if (contentScrollY == contentMaxScroll) {
								contentScrollY = contentMaxScroll - (contentMaxScroll / 5);
							}

							contentWebView.scrollTo(0, contentScrollY);
							if (contentScrollY != 0) {

								contentScrollY -= (contentMaxScroll / 5);
							}
						} else if (contentRemainder != 0) {
							if (barDownPending) {
								if (contentScrollY != contentMaxScroll) {
									contentScrollY -= 2 * ((contentMaxScroll - contentRemainder) / 5 + 1);
								}
								barDownPending = false;
							}
							if (contentScrollY == contentMaxScroll) {
								contentScrollY = contentMaxScroll - ((contentMaxScroll - contentRemainder) / 5 + 1);
							}
							if (contentScrollY > 0) {
								contentWebView.scrollTo(0, contentScrollY);
								contentScrollY -= ((contentMaxScroll - contentRemainder) / 5 + 1);
							} else {
								contentWebView.scrollTo(0, 0);
								contentScrollY = 0;
							}

						}
					}
				}
				break;
			}
		}
	};

	public static void setParentFragment(ParentPage parent) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Config must hold "NewsMarket", "newsIndex", "rawData" and "TitleName" before attach; the
		// parsed list is kept for the fragment's life.
		marketParts = config.getString("NewsMarket").split("_");
		newsIndex = config.getInt("newsIndex");
		newsItems = ParserTelegram.parseNewsList(config.getByteArray("rawData"));
		titleName = config.getString("TitleName");

		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActionBar().hide();
		// Six percent of the screen width in pixels; for example a 1000 px wide screen gives 60.
		baseTextSize = (int) ((ViewUtil.getScreenWidth(activity) * 6f) / 100);
		screenHeight = (int) ViewUtil.getScreenHeight(activity);

		configProperties = PropertyLoader.loadConfigProperties(activity);
		textProperties = PropertyLoader.loadTextProperties(activity);

		rootView = inflater.inflate(LayoutRes.tv_news_detail_content, container, false);
		pageLayout = (LinearLayout) rootView.findViewById(IdRes.change_page_layout);
		scrollBarLayout = (RelativeLayout) rootView.findViewById(IdRes.web_scrollview_bar_layout);

		categoryText = (TextView) rootView.findViewById(IdRes.news_categoryTitle);
		ViewUtil.setAutoText(categoryText, titleName, (int) ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, 12));

		dateText = (TextView) rootView.findViewWithTag("TextDate");
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 14));
		titleText = (TextView) rootView.findViewWithTag("TextTitle");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 18));

		scrollBarButton = (Button) rootView.findViewById(IdRes.web_scroll_bar_img);
		scrollBarButton.setFocusable(true);
		LayoutParams buttonParams = scrollBarButton.getLayoutParams();
		// The scroll bar thumb is a quarter of the screen height, which sets scrollBarMaxTop as
		// the track height minus this.
		buttonParams.height = screenHeight / 4;
		scrollBarButton.setLayoutParams(buttonParams);

		upButton = (TextView) rootView.findViewById(IdRes.detailpage_up_btn);
		upButton.setOnClickListener(upClickListener);

		downButton = (TextView) rootView.findViewById(IdRes.detailpage_down_btn);
		downButton.setOnClickListener(downClickListener);

		// Initial enabled states follow the same index limits as updateNavButtons.
		if (newsItems.length >= 100) {
			if (newsIndex == 0) {
				upButton.setEnabled(false);

			} else if (newsIndex == 98) {
				downButton.setEnabled(false);
			}
		} else {
			if (newsIndex == 0) {
				upButton.setEnabled(false);
			} else if (newsIndex == newsItems.length - 1) {
				downButton.setEnabled(false);
			}
		}

		pageCurrentText = (TextView) rootView.findViewById(IdRes.page_countA_txt);
		pageTotalText = (TextView) rootView.findViewById(IdRes.page_countC_txt);

		contentWebView = (NewsDetailWebView) rootView.findViewWithTag("Webview");
		contentWebView.setFocusable(false);
		// Fully transparent so the layout background shows through the page.
		contentWebView.setBackgroundColor(Color.argb(0, 49, 49, 49));// 0x00313131
		contentWebView.setWebViewClient(new NewsWebViewClient());
		contentWebView.getSettings().setDefaultFontSize(fontSize);

		// Runs once: the listener removes itself (using the older method name below API 16) and
		// then hands the measured width to message 1.
		pageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < 16) {
					pageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					pageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				pageWidth = pageLayout.getWidth();
				messageHandler.sendEmptyMessage(1);
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				categoryText.setVisibility(View.GONE);
			}
		});
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Content is fetched on every resume, not only on the first one.
		requestNewsContent();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Group 1 drives the scroll bar: enter focuses the thumb, and up/down send messages 2/3
		// only while the thumb has focus, so arrow keys elsewhere do not scroll.
		KeyEventHub.setCallback(1, new ActionCallback() {

			@Override
			public void onEnter() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						scrollBarButton.setFocusable(true);
						scrollBarButton.requestFocus();
					}
				});
			}

			@Override
			public void onEnterSecondary() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						scrollBarButton.setFocusable(true);
						scrollBarButton.requestFocus();
					}
				});
			}

			@Override
			public void onMoveUp() {
				if (scrollBarButton.isFocused()) {
					messageHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onLeave() {
				scrollBarButton.setFocusable(false);
			}

			@Override
			public void onMoveDown() {
				if (scrollBarButton.isFocused()) {
					messageHandler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onExtra() {

			}
		});

		// Group 2 drives the previous/next buttons: focus never goes to a button that is disabled
		// at the current index.
		KeyEventHub.setCallback(2, new ActionCallback() {

			@Override
			public void onEnter() {
				if (newsIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							downButton.setFocusable(true);
							downButton.requestFocus();
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upButton.setFocusable(true);
							upButton.requestFocus();
						}
					});
				}
			}

			@Override
			public void onEnterSecondary() {

			}

			@Override
			public void onMoveUp() {
				if (newsIndex != 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upButton.setFocusable(true);
							upButton.requestFocus();
						}
					});
				}
			}

			@Override
			public void onLeave() {
				upButton.setFocusable(false);
				downButton.setFocusable(false);
			}

			@Override
			public void onMoveDown() {

				// Uses the same capped last index (98) as the rest of the fragment for long lists.
				if (newsItems.length >= 100) {
					if (newsIndex != 98) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								downButton.setFocusable(true);
								downButton.requestFocus();
							}
						});
					}
				} else {
					if (newsIndex != newsItems.length - 1) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								downButton.setFocusable(true);
								downButton.requestFocus();
							}
						});
					}
				}
			}

			@Override
			public void onExtra() {

			}
		});
	}

	/**
	 * Enables and disables the buttons from newsIndex and the list cap; it must run after
	 * newsIndex changes and before the focus logic in the listeners.
	 */
	protected void updateNavButtons() {
		if (newsItems.length >= 100) {
			if (newsIndex == 0) {
				upButton.setEnabled(false);
				downButton.setEnabled(true);
			} else if (newsIndex == 98) {
				upButton.setEnabled(true);
				downButton.setEnabled(false);
			} else {
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
		} else {
			if (newsIndex == 0) {
				upButton.setEnabled(false);
				downButton.setEnabled(true);
			} else if (newsIndex == newsItems.length - 1) {
				upButton.setEnabled(true);
				downButton.setEnabled(false);
			} else {
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
		}
	}

	/**
	 * Only the on-screen margin is reset; the click listeners clear barTopMargin and
	 * contentScrollY themselves.
	 */
	protected void resetScrollBar() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MarginLayoutParams sbParams = (MarginLayoutParams) scrollBarButton.getLayoutParams();
				sbParams.topMargin = 0;
				scrollBarButton.setLayoutParams(sbParams);
			}
		});
	}

	private void requestNewsContent() {
		// Sends the request built from market part 1 and column 1 of the current row. The callback
		// runs later, and success only posts 4096, so view updates happen in messageHandler.
		int retCode = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().getNewsContentRequest(marketParts[1], newsItems[newsIndex][1]), new TelegramCallback() {

			@Override
			public void onTimeout() {
				ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				host.dismissProgress();
			}

			@Override
			public void onResponse(TelegramResponse response) {
				if ((response.resultCode == 0) && (response.errorCode == 0)) {
					if (marketParts[0] != null) {
						contentHtml = FunctionUtil.toContentString(response.content);
					} else {
						contentHtml = FunctionUtil.toContentString(response.content);
						contentHtml.replaceAll("\r", "");
					}

					messageHandler.sendEmptyMessage(4096);
				} else {
					ToastUtil.show(activity, response.message);
					host.dismissProgress();
				}
			}
		});
		// A negative return means sending failed, so the progress indicator is dismissed here
		// instead of in the callback.
		if (retCode < 0) {
			ToastUtil.show(activity, getResourceText(retCode));
			host.dismissProgress();
		}
	}

	private class NewsWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Starts the height polling loop that ends with message 4.
			measureContent();
			// Focus goes to the scroll bar after loading only when AppState asks for it; both
			// click listeners clear that flag.
			if (AppState.focusScrollBarOnLoad) {
				scrollBarButton.setFocusable(true);
				scrollBarButton.requestFocus();
			} else {
				scrollBarButton.setFocusable(false);
			}
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
	}

	private void measureContent() {
		// getContentHeight can still be zero right after loading, so this branch posts message 5
		// every 200 ms until a nonzero height is read.
		if (contentHeight == 0) {
			if (skipFirstHeightCheck) {
				contentHeight = contentWebView.getContentHeight();
			} else {
				skipFirstHeightCheck = true;
			}

			messageHandler.sendEmptyMessageDelayed(5, 200);
		} else {
			contentHeight = contentWebView.getContentHeight();
			// Below JELLY_BEAN_MR2 the WebView's own scale converts CSS height to pixels; on newer
			// versions display density is used. For example, 1000 at density 1.5 gives 1500.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				scaledContentHeight = (int) (contentHeight * contentWebView.getScale());
			else {
				scaledContentHeight = (int) (contentHeight * getResources().getDisplayMetrics().density);
			}
			// Includes the current scroll offset, which is zero right after loading or after a
			// reset.
			viewportBottom = contentWebView.getHeight() + contentWebView.getScrollY();
			messageHandler.sendEmptyMessage(4);
		}
	}

	private void showNewsContent() {
		if (marketParts[0] != null) {
			contentWebView.setVisibility(View.VISIBLE);
			byte[] cssData = PropertyLoader.readFile(activity, "news_content.css");
			String css = "";
			if (cssData != null) {
				css = new String(cssData);
			}
			// Wraps the fetched body in an html element with the stylesheet text placed before it,
			// and uses the files directory as the base URL so relative references resolve there.
			StringBuffer stringBuffer = new StringBuffer().append("<html>").append(css).append(contentHtml).append("</body></html>");
			String path = activity.getFilesDir().getPath();
			contentWebView.loadDataWithBaseURL("file://" + path + "/", stringBuffer.toString(), "text/html", "UTF-8", null);
		} else {
			contentWebView.setVisibility(View.GONE);
		}
	}

	private void updatePageInfo() {
		// Builds "xx/xx xx:xx" from characters 4–5, 6–7, 8–9 and 10–11 of column 0, so that field
		// must be at least 12 characters long.
		StringBuffer date = new StringBuffer().append(newsItems[newsIndex][0].substring(4, 6)).append("/").append(newsItems[newsIndex][0].substring(6, 8)).append(" ").append(newsItems[newsIndex][0].substring(8, 10)).append(":").append(newsItems[newsIndex][0].substring(10, 12));

		dateText.setText(date.toString());
		ViewUtil.setAutoTextColor(pageCurrentText, newsIndex + 1 + "", baseTextSize, ViewUtil.getScaledSize(activity, 10), Color.WHITE);
		// Long lists show 99 as the total, which matches the cap on newsIndex at 98.
		if (newsItems.length >= 100) {
			ViewUtil.setAutoTextColor(pageTotalText, "99", baseTextSize, ViewUtil.getScaledSize(activity, 10), Color.WHITE);
		} else {
			ViewUtil.setAutoTextColor(pageTotalText, newsItems.length + "", baseTextSize, ViewUtil.getScaledSize(activity, 10), Color.WHITE);
		}

		titleText.setText(newsItems[newsIndex][4]);
	}
}
