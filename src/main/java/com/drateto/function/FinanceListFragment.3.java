/*
 * Builds the header of a finance product list. It sizes the product-title column, adds a row of
 * sortable column headers, wires the left (menu or back) button, and fills a horizontally
 * scrolling strip of group tabs. Most branches depend on the config flags "Custom", "Internation"
 * and "Hot". Header taps cycle a three-state sort mode, re-sort and rebuild the symbol list.
 * publishPendingCodes sends one request per code buffered in logBuffer, before a re-sort in Custom
 * mode and before leaving through the back button. The builders share columnWidth, textColor, the
 * key arrays, pageColumns and container.
 */
package com.drateto.function;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.subscription.AnalyticsTracker;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.GroupUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.variable.object.PushManager;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class FinanceListFragment extends BaseFragment
{
	/**
	 * Plain holder of view references, one field per row widget; it has no behavior of its own.
	 */
	private class ItemViewHolder
	{
		TextView productNameTextView;
		DratetoTextView diffTextView;
		LinearLayout layoutTextView;
		KBar kBar;
		InOutBar inOutBar;
		TextView dColorTextView;
		DratetoTextView lastTextView;
		DratetoTextView vol0TextView;
		DratetoTextView valueTextView;
		ImageView productNameTextViewBackground;
		ImageView layoutTextViewUProb;
		ImageView layoutTextViewDProb;
		FinanceTextViewSimple valueTextViewSimple;
		MultipleOrientationSlidingDrawer multipleOrientationSlidingDrawer;
		View item_view;

		ImageView call_buyImageView;
		ImageView call_sellImageView;
		ImageView call_amountImageView;
		ImageView put_sellImageView;
		ImageView put_amountImageView;
		ImageView put_buyImageView;
		ImageView lever_upImageView;
		DiagramSmallNC diagramSmall;
		RelativeLayout productNameTextViewLayout;

		TextView call_marginTextView;
		TextView lever_callTextView;

	}

	/**
	 * Tab strip layout assigned while building non-International tabs; tab click handlers later
	 * look up every tab in it by id to reset colors.
	 */
	private LinearLayout container;

	/**
	 * Pixel width shared by the product title, the code column and each sortable header; the
	 * description column gets twice this width.
	 */
	private int columnWidth;
	private String groupId;
	private Bundle labelBundle;
	private String[] itemKeys;
	private TextView productTitleView;
	private FinanceDataLayout dataLayout;

	private String[] columnKeys;
	private View headerView;
	private View headerView2;
	private ImageView iconView;
	private int textColor;
	private int headerHeight = 0;
	private boolean dataReady = false;
	/**
	 * Sort mode advanced by each header tap through 0, 1, 2 and back to 0.
	 */
	private int mode = 0;
	private HorizontalScrollView headerScrollView;
	private String[] columnKeys2;
	/**
	 * Number of sortable header columns built; columnKeys2 needs at least this many entries or the
	 * header loop indexes past its end.
	 */
	private int columnCount2 = 3;
	private String[] internationalLabels;
	private boolean customSelectFlag = false;

	private int tabIndex = 0;

	/**
	 * Number of tabs built by setupHeaderTabs, reset to 0 at its start; click handlers loop over
	 * this many tab ids.
	 */
	private int pageColumns = 0;
	private int scrollPosition = 0;
	String[] groupTitles = null;
	String[] childTitles = null;

	/**
	 * Comma-separated codes read by publishPendingCodes; empty segments between commas are skipped
	 * there.
	 */
	private String logBuffer = "";

	/**
	 * Rough width of the Custom tab strip: each tab adds its character count times the scaled 14
	 * px text size, e.g. a 10-character label adds 10 × scaleSize(14).
	 */
	private int contentWidth = 0;
	/**
	 * Index of the Custom tab whose key equals groupId, set while the tabs are built.
	 */
	private int currentPage = 0;

	/**
	 * Sizes and labels the fixed header cells, then appends one clickable TextView per sortable
	 * column to dataLayout; columnWidth, textColor, columnKeys2 and headerView must be set first.
	 */
	private void initTitleColumns()
	{

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.productTitleView.getLayoutParams();
		layoutParams.width = columnWidth;

		this.productTitleView.setLayoutParams(layoutParams);
		// Falls back to the literal default label when STKITEM_PRODUCT is missing, shrinking the
		// text to fit columnWidth.
		ViewUtil.fitTextWithColor(this.productTitleView, this.textProperties.getProperty("STKITEM_PRODUCT", "商品"), this.columnWidth, ViewUtil.scaleSize(activity, this.f1().getInteger(DimenRes.list_font_size)), this.textColor);

		LinearLayout.LayoutParams layoutParams_title = (LinearLayout.LayoutParams) headerView.findViewById(IdRes.title_column_description_layout).getLayoutParams();

		// The description cell spans two columns, so its width is columnWidth * 2.
		layoutParams_title.width = columnWidth * 2;

		((TextView) headerView.findViewById(IdRes.title_column_description)).setText(textProperties.getProperty("DESCRIPTION", ""));
		((TextView) headerView.findViewById(IdRes.title_column_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleSize(this.activity, (this.f1().getInteger(DimenRes.list_font_size))));

		((TextView) headerView.findViewById(IdRes.title_column_description)).setPadding(5, 0, 0, 0);

		// Both arrow icons get the same scaled 12×18 size and a raw 15 px left margin; only their
		// drawables differ.
		RelativeLayout.LayoutParams layout1 = (RelativeLayout.LayoutParams) headerView.findViewById(IdRes.title_column_description_arrow).getLayoutParams();

		headerView.findViewById(IdRes.title_column_description_arrow).setBackgroundResource(DrawableRes.btn_more_left);
		layout1.leftMargin = 15;
		layout1.height = (int) ViewUtil.scaleSize(this.activity, 18);
		layout1.width = (int) ViewUtil.scaleSize(this.activity, 12);

		RelativeLayout.LayoutParams layout2 = (RelativeLayout.LayoutParams) headerView.findViewById(IdRes.title_column_name_arrow).getLayoutParams();
		headerView.findViewById(IdRes.title_column_name_arrow).setBackgroundResource(DrawableRes.btn_more_right);
		layout2.leftMargin = 15;
		layout2.height = (int) ViewUtil.scaleSize(this.activity, 18);
		layout2.width = (int) ViewUtil.scaleSize(this.activity, 12);

		LinearLayout.LayoutParams layoutParams_stkitem = (LinearLayout.LayoutParams) headerView.findViewById(IdRes.title_column_code).getLayoutParams();
		layoutParams_stkitem.width = this.columnWidth;

		((TextView) headerView.findViewById(IdRes.title_column_code)).setText(textProperties.getProperty("STKITEM_CODE", ""));
		((TextView) headerView.findViewById(IdRes.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleSize(this.activity, (this.f1().getInteger(DimenRes.list_font_size))));

		// Long-pressing the code header opens the same column settings as long-pressing any
		// sortable header.
		headerView.findViewById(IdRes.title_column_code).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{

				FinanceListFragment.this.showColumnSettings();

				return true;
			}
		});

		// Each header is tagged with its column key, so the click handler can pass v.getTag() to
		// setSortColumn without knowing its position.
		for (int i = 0; i < this.columnCount2; i++)
		{
			TextView textView = new TextView(this.activity);
			textView.setTextColor(this.textColor);
			textView.setGravity(Gravity.CENTER);
			ViewUtil.fitText(textView, textProperties.getProperty(this.columnKeys2[i], ""), columnWidth, ViewUtil.scaleSize(activity, this.f1().getInteger(DimenRes.list_font_size)));

			textView.setTag(this.columnKeys2[i]);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(this.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(layoutParams2);
			textView.setCompoundDrawables(null, null, null, null);
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The drawer is closed before the dataReady check, so taps made before data
					// arrives still close it but do not re-sort.
					FinanceListFragment.this.closeSlidingDrawer();

					if (!dataReady)
						return;

					// In Custom mode the buffered codes are published and the push callback is
					// registered again before sorting.
					if (config.getBoolean("Custom", false))
					{
						FinanceListFragment.this.publishPendingCodes();

						PushManager.getInstance().setCallback(pushCallback);
					}

					// cycles through the three sort modes
					FinanceListFragment.this.mode++;
					// Wraps the mode after 2, e.g. a tap while mode is 2 gives 3, which resets to
					// 0.
					if (mode > 2)
						mode = 0;

					FinanceListFragment.this.setSortColumn(v.getTag().toString(), false);
					FinanceListFragment.this.rebuildSymbolList();

					// Non-Custom lists send message 21 to uiHandler; Custom lists call
					// refreshList(true) directly.
					if (!config.getBoolean("Custom", false))
						uiHandler.sendEmptyMessage(21);
					else
						refreshList(true);
				}
			});

			textView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					FinanceListFragment.this.showColumnSettings();

					return true;
				}
			});

			this.dataLayout.addView(textView);
		}

	}

	/**
	 * Clears customSelectFlag and sends one PublishTelegram request per code; with logBuffer
	 * "A,,B" the split gives "A", "" and "B", the empty entry is skipped and two requests go out.
	 * Trailing commas add nothing, because String.split drops trailing empty strings.
	 */
	private void publishPendingCodes()
	{
		customSelectFlag = false;

		if (this.logBuffer != null)
		{
			String[] symbolArray = this.logBuffer.split(",");
			for (int i = 0; i < symbolArray.length; i++)
			{
				if (symbolArray[i].length() <= 0)
					continue;

				PublishTelegram publishTelegram = PublishTelegram.getInstance();
				publishTelegram.send(publishTelegram.buildRequest(symbolArray[i], false));
			}
		}

	}

	/**
	 * Joins itemKeys with commas and no trailing comma, e.g. {"X","Y","Z"} gives "X,Y,Z" and an
	 * empty array gives ""; itemKeys must be non-null.
	 */
	private String joinItemCodes()
	{
		String result = "";

		for (int i = 0; i < this.itemKeys.length; i++)
		{
			result += this.itemKeys[i];

			if (i == this.itemKeys.length - 1)
				continue;

			result += ",";
		}

		return result;
	}

	/**
	 * When getFragmentManager().getBackStackEntryCount() returns 0, a Menu event with Back=false is sent instead of calling getFragmentManager().popBackStack().
	 */
	private void goBackOrShowMenu()
	{
		if (this.W0().e0() == 0)
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("Back", false);
			this.sendEvent("Menu", bundle);
		}
		else
			this.W0().H0();
	}

	/**
	 * Needs a view tagged "ZoomBtnRight" inside headerView2, since findViewWithTag returns null
	 * when no view has that tag.
	 */
	private void hideZoomRightButton()
	{
		headerView2.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
	}

	/**
	 * In Custom or Internation mode the left button becomes a scaled 30×30 menu button that
	 * toggles the host menu; otherwise it is a back button.
	 */
	private void setupLeftButton()
	{
		Button leftButton = (Button) headerView2.findViewById(IdRes.left);

		if (config.getBoolean("Custom", false) || config.getBoolean("Internation", false))
		{
			leftButton.setBackgroundResource(DrawableRes.btn_menu);

			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) ViewUtil.scaleSize(activity, 5);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) ViewUtil.scaleSize(activity, 30);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) ViewUtil.scaleSize(activity, 30);

			leftButton.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					host.toggleMenu();
				}
			});

		}
		else
		{
			leftButton.setBackgroundResource(DrawableRes.btn_back_2);

			leftButton.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// On the test server the analytics session is finished and reset before
					// leaving.
					if (GlobalConfig.isTestServer)
					{
						AnalyticsTracker.getInstance().finishSession();
						AnalyticsTracker.getInstance().reset();
					}

					// Order matters: buffered codes are published before goBackOrShowMenu and
					// activity.onBackPressed leave the screen.
					FinanceListFragment.this.publishPendingCodes();
					goBackOrShowMenu();
					activity.onBackPressed();
				}
			});
		}
	}

	/**
	 * Chooses the tab count from the active mode, then builds either fixed one-third-screen tabs
	 * with underlines (Internation) or wrap-content text tabs (all other modes). Each tab's view
	 * id is its index, which click handlers pass to selectTab.
	 */
	private void setupHeaderTabs()
	{
		pageColumns = 0;
		// Custom tab labels read this list by tab index, so it needs at least pageColumns entries.
		ArrayList userSettings = CustomListDb.loadCustomLists(activity, EnumSet.CustomListType.ALL);

		this.headerScrollView = (HorizontalScrollView) headerView.findViewById(IdRes.finance_list_manager_header_group);
		// Restores the saved horizontal scroll from preferences on each layout pass, because the
		// listener is not removed here.
		this.headerScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				PreferenceStore preferenceStore = new PreferenceStore(activity);
				preferenceStore.load();
				headerScrollView.scrollTo(preferenceStore.getInt(SettingKeys.TAB_SCROLL_X, 0), 0);
			}
		});

		// Custom is checked first, so when several flags are set Custom decides the count; with no
		// flag set the strip is hidden and pageColumns stays 0, so no tabs are built.
		if (config.getBoolean("Custom", false))
		{
			pageColumns = columnKeys.length;
		}
		else if (config.getBoolean("Internation", false))
		{
			pageColumns = internationalLabels.length;

		}
		else if (config.getBoolean("Hot", false))
		{
			groupTitles = configProperties.getProperty("HOT_SUB_Code").split(",");
			// childTitles is indexed by the HOT_SUB_Code count, so HOT_SUB_Name needs at least as
			// many entries.
			childTitles = configProperties.getProperty("HOT_SUB_Name").split(",");
			pageColumns = groupTitles.length;
		}
		else
		{
			this.headerScrollView.setVisibility(View.GONE);
		}

		if (config.getBoolean("Internation", false))
		{

			for (int i = 0; i < pageColumns; i++)
			{
				LinearLayout testLL = (LinearLayout) headerView.findViewById(IdRes.finance_list_manager_header_group2);
				testLL.setPadding(0, 5, 0, 0);

				RelativeLayout relativeLayout = new RelativeLayout(activity);

				RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				relativeLayout.setLayoutParams(layout1);
				// Tab text and underline are each a third of the screen wide, so three tabs fill
				// the screen width.
				RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) / 3.0F), (int) ViewUtil.scaleSize(activity, 40));
				param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				TextView textView = new TextView(activity);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 18));
				textView.setGravity(Gravity.CENTER);
				textView.setHeight((int) ViewUtil.scaleSize(activity, 18));
				textView.setWidth((int) (ViewUtil.getScreenWidth(activity) / 3.0F));
				// Using the loop index as id lets the click handler call selectTab(v.getId())
				// directly.
				textView.setId(i);
				textView.setTag("tabindex1" + i);
				textView.setTextColor(ColorUtil.resolveColor(ThemeColors.accent));
				textView.setBackgroundColor(0xFF1D2225);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) / 3.0F), (int) ViewUtil.scaleSize(activity, 40));

				// Custom labels append the group's item count against a fixed 30, e.g.
				// "Name(5/30)".
				if (config.getBoolean("Custom", false))
					textView.setText(labelBundle.getString(columnKeys[i]) + "(" + String.valueOf(GroupUtil.countItems((String) userSettings.get(i))) + "/30)");
				else if (config.getBoolean("Hot", false))
					textView.setText(childTitles[i]);
				else
					textView.setText(internationalLabels[i]);

				// Highlights the tab while pressed and restores the dark background on up, cancel
				// or outside; it returns false so the click listener still fires.
				textView.setOnTouchListener(new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View view, MotionEvent event)
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN)
						{
							view.setBackgroundColor(0x6633B5E5);
							return false;
						}
						else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
						{
							view.setBackgroundColor(0xFF1D2225);
							return false;
						}

						return false;
					}
				});

				textView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						closeSlidingDrawer();
						selectTab(v.getId());
					}
				});

				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) / 3.0F), (int) ViewUtil.scaleSize(activity, 2));
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				View kline = new View(activity);
				kline.setBackgroundColor(ColorUtil.resolveColor(ThemeColors.accent));
				kline.setTag("tabindex2" + i);
				// Only the tab at tabIndex shows its underline and the fixed highlight text color;
				// the others hide the underline and use textColor.
				if (tabIndex == i)
				{
					kline.setVisibility(View.VISIBLE);
					textView.setTextColor(0xFF01ABFB);
				}
				else
				{
					kline.setVisibility(View.INVISIBLE);
					textView.setTextColor(textColor);
				}

				relativeLayout.addView(textView, param1);
				relativeLayout.addView(kline, param);
				testLL.addView(relativeLayout, layout);

			}
		}
		else
		{

			// Tabs are 36 scaled px high with a 10 scaled px left margin.
			for (int i = 0; i < pageColumns; i++)
			{
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) ViewUtil.scaleSize(activity, 36));
				layout.leftMargin = (int) ViewUtil.scaleSize(activity, 10);

				// Reassigned on each pass, but always to the same group layout.
				container = (LinearLayout) headerView.findViewById(IdRes.finance_list_manager_header_group2);

				TextView textView = new TextView(activity);
				textView.setSingleLine(true);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scaleSize(activity, 14));
				textView.setGravity(Gravity.CENTER);
				textView.setId(i);
				textView.setTag("Custom" + i);
				textView.setTextColor(ColorUtil.resolveColor(ThemeColors.tabText));
				textView.setClickable(true);

				if (config.getBoolean("Custom", false))
				{
					// The tab whose key equals groupId starts in the accent color and records its
					// index in currentPage.
					if (groupId.equals(columnKeys[i]))
					{
						textView.setTextColor(ColorUtil.resolveColor(ThemeColors.accent));
						currentPage = i;
					}
				}

				LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) ViewUtil.scaleSize(activity, 48));
				if (config.getBoolean("Custom", false))
				{
					textView.setText(labelBundle.getString(columnKeys[i]) + "(" + String.valueOf(GroupUtil.countItems((String) userSettings.get(i))) + "/30)");
					contentWidth += textView.getText().length() * (int) ViewUtil.scaleSize(activity, 14);
				}
				else if (config.getBoolean("Hot", false))
					textView.setText(childTitles[i]);
				else
					textView.setText(internationalLabels[i]);

				textView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						closeSlidingDrawer();

						// Resets every tab to the normal color by id before coloring the tapped
						// one, which relies on ids 0 to pageColumns - 1 being unique within
						// container.
						for (int i = 0; i < pageColumns; i++)
						{
							((TextView) container.findViewById(i)).setTextColor(ColorUtil.resolveColor(ThemeColors.tabText));
						}

						((TextView) v).setTextColor(ColorUtil.resolveColor(ThemeColors.accent));

						selectTab(v.getId());
					}
				});

				// Only the last tab adds a 10 scaled px right margin, so the strip ends with the
				// same spacing it starts with.
				if (i == pageColumns - 1)
				{
					layout.rightMargin = (int) ViewUtil.scaleSize(activity, 10);
					container.addView(textView, layout);
				}
				else
				{
					container.addView(textView, layout);
				}
			}
		}
	}
}
