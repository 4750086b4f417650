/*
 * Runs a stop-order entry screen for futures and options: the user picks an order kind, a product,
 * a contract month or option series and a trigger or stop price, and the page sends the order.
 * Clicks and telegram replies post codes to messageHandler, which sends the next request through
 * PublishTelegram. The replies come back to onTelegramResult, which parses them by funcID and
 * posts the next step: option file, month range, quote, then subscription. A submit runs
 * onConfirmClick, then MSG_ORDER_CHECK, checkOrder, showConfirmDialog, placeOrder, signOrder and
 * sendOrder, and the result arrives as W1012. The handlers and listeners all share orderMode,
 * currentItem, productCode, pendingCode, selection and the canSubmit and confirming flags, so mode
 * changes must reset these through clearState before new queries start.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.resources.R;
import com.drateto.securities.model.ParsedFile;
import com.drateto.securities.model.ParsedFileImpl;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TelegramBuilder2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStepListener;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.CertUtil;
import com.drateto.securities.utility.FileUtils;
import com.drateto.securities.utility.SecurityUtils;
import com.drateto.securities.utility.SignUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.setup.OrderSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.dialog.DialogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implements TelegramCallback so that request replies land in onTelegramResult and onTimeout. It
 * also implements FutureDateAdapter.OnDateSelectListener so that taps on rows of the month dialog
 * call onSelect.
 */
public class FuturesOptionStopPage extends BaseTrade2 implements TelegramCallback, FutureDateAdapter.OnDateSelectListener {

	/**
	 * What-codes for messageHandler. Each one makes the handler send a request or redraw a part of
	 * the screen, so callbacks can hand their work to the handler's thread instead of touching
	 * views directly.
	 */
	protected final static int MSG_QUERY_PRODUCT      = 0;
	protected final static int MSG_QUERY_MONTH_QUOTE  = 1;
	protected final static int MSG_REFRESH_QUOTE      = 2;
	protected final static int MSG_REFRESH_PRICE      = 3;
	protected final static int MSG_QUERY_OPTION_RANGE = 4;
	protected final static int MSG_QUERY_OPTION_FILE  = 5;
	protected final static int MSG_QUERY_QUOTE        = 6;
	protected final static int MSG_SUBSCRIBE          = 7;
	protected final static int MSG_PAGE_REFRESH       = 9;
	protected final static int MSG_ORDER_CHECK        = 10;
	protected final static int MSG_UPDATE_PRICE_UI    = 11;

	/**
	 * Values of priceMode. setPriceButton tags buttons with the same numbers (1 and 2), and
	 * getPriceMode maps the translated labels onto them.
	 */
	protected final static int ORDERTYPE_LIMITPRICE  = 0;
	protected final static int ORDERTYPE_MARKETPRICE = 1;
	protected final static int ORDERTYPE_RANGEPRICE  = 2;

	/**
	 * Decimal, signed number keyboard. It is put back on a price field whenever that field leaves
	 * market mode, where its input type was TYPE_NULL.
	 */
	private final static int NUMBER_INPUT = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
	/**
	 * Optional minus sign, digits, then an optional fraction. "-12.5" and "7" match, but "12.",
	 * ".5" and "市價" do not, so the step buttons clear a field that shows a market label.
	 */
	private final static String PRICE_PATTERN = "^[-]?\\d+(\\.\\d+)?$";
	/**
	 * Separator between the sections of the text that buildConfirmText puts in the confirmation
	 * dialog.
	 */
	private final static String LINE = "\n---------------------------------\n";

	/**
	 * Set from each GETOPTEX reply, even when the parse gives null. prepareOptionSetup reads its
	 * stock item for the default option price.
	 */
	protected OptionData optionData;
	protected PopOption popOption;
	/**
	 * Quote items from the last GETRANGE reply. applyPriceStep returns its input unchanged while
	 * this is null, and initViews reads index 0 when a list already exists.
	 */
	protected ArrayList<STKItem> stkItems;
	protected RelativeLayout typeLayout;
	protected TextView itemView;
	protected TextView priceBuyText;
	protected TextView priceSellText;
	protected TextView priceDealText;
	protected TextView monthText;
	protected TextView monthText2;
	protected TextView dateText;
	protected TextView strikeText;
	protected TextView bsText;
	protected TextView cpText;
	protected ImageView selectButton;
	protected RadioGroup otradeGroup;
	protected RadioGroup otradeGroup2;
	protected RadioGroup orcnGroup;
	protected RadioGroup orderTypeGroup;
	protected Button priceButton;
	protected Button priceButton1;
	protected Button priceButton2;
	protected Button priceTypeButton;
	/**
	 * The chosen contract month: code, display name, side and row index. clearState sets it to
	 * null, so setBsType checks for null before writing.
	 */
	protected SelectedItem selection;
	protected EditText futurePriceEdit;
	protected EditText moveEdit;
	protected OrderSetup orderSetup;
	protected EditText moveBaseEdit;
	protected EditText twoEdit1;
	protected EditText twoEdit2;
	protected ImageButton priceIncButton;
	protected String[] priceTypeLabels;
	protected ImageButton priceDecButton;
	protected String[] marketLabels;
	protected ImageButton basePriceIncButton;
	protected String[] bsLabels;
	protected ImageButton basePriceDecButton;
	protected String[] priceLabels;
	protected ImageButton twoIncButton1;
	protected String[] marketLabels2;
	protected ImageButton twoDecButton1;
	protected String[] productNames;
	protected ImageButton twoIncButton2;
	protected String[] productCodes;
	protected ImageButton twoDecButton2;
	protected ArrayList<FutureDateAdapter.DateItem> selectionList;
	protected EditText volume2Edit;
	protected ArrayList<FutureDateAdapter.DateItem> selectionList2;
	protected ImageButton volume2IncButton;
	protected String[] monthNames;
	protected ImageButton volume2DecButton;
	protected String[] monthCodes;
	protected String[] optionNames;
	/**
	 * Step direction waiting for applyPriceStep: 1 is an increase and 2 a decrease, set by
	 * PriceStepClick. applyPriceStep sets it back to 0 after each use.
	 */
	protected int pendingStep = 0;
	/**
	 * The current order kind, taken from R.array.fo_stop_menu_code. The code treats 0 as a single
	 * touch price on futurePriceEdit, 1 as a move stop on moveEdit, 2 as an option series with a
	 * touch price, and 3 as two stop prices on twoEdit1 and twoEdit2 with monthText2. 6 and 7
	 * appear only in getPageMode and clearState.
	 */
	protected int orderMode = 0;
	/**
	 * Stays -1 until onCreateState calls updateModeFlag. After that it holds one of the ORDERTYPE_
	 * values set by setPriceMode.
	 */
	protected int priceMode = -1;
	/**
	 * Option price limits and details from the GETFILE reply. prepareOptionSetup passes both to
	 * the PopOption chooser.
	 */
	protected LinkedHashMap<String, BigDecimal[]> priceLimits = new LinkedHashMap<String, BigDecimal[]>();
	protected LinkedHashMap<String, String[]> detailMap = new LinkedHashMap<String, String[]>();
	/**
	 * Quote code waiting to be requested or subscribed. quoteHandler and initViews build it, and
	 * requestQuote overwrites it with the exact code it sends, star prefix included.
	 */
	protected String pendingCode = "";
	/**
	 * Guards checkOrder against re-entry. It is cleared on entry and set back on every early
	 * return, on the confirm OK button and in resetConfirmState.
	 */
	protected boolean canSubmit = true;
	/**
	 * initFirstSelection does nothing while this is false.
	 */
	protected boolean firstSelect = true;
	/**
	 * Side of the first leg in mode 3, written by bs1ChangeListener and read by checkStopPrice.
	 */
	protected boolean isBuy = true;
	protected String[] typeNames = null;
	protected int[] typeCodes = null;
	protected String productCode = "";
	protected String productName = "";
	/**
	 * Position-type buttons of each leg, handed to orderSetup. orderSetup maps the checked one to
	 * a trade-type code and name.
	 */
	protected RadioButton[] otradeButtons = new RadioButton[4];
	protected RadioButton[] otradeButtons2 = new RadioButton[4];
	/**
	 * orderMode read back from saved state. onStatusChange applies it once the connection is back,
	 * and it is not applied during creation.
	 */
	protected int savedMode = 0;
	/**
	 * Kept in saved state so the disabled-condition-order message appears once per page, not again
	 * after recreation.
	 */
	protected boolean disableMsgShown = false;
	/**
	 * Index into typeNames of the chosen order kind, saved and restored so the type label can be
	 * shown again.
	 */
	private int selectedTypeIndex = 0;
	/**
	 * Listeners for the seek bar's + and - buttons, wired in setupPriceSeekBar.
	 */
	private PriceStepClick priceUpListener = new PriceStepClick(TradeUtility.PriceChangeType.increase);
	private PriceStepClick priceDownListener = new PriceStepClick(TradeUtility.PriceChangeType.decrease);

	/**
	 * Keeps the seek bar and ET_Price in step. A drag by the user pulls the value from the field,
	 * and releasing the bar pushes the field text back into the bar. Progress changes made by code
	 * (fromUser false) are ignored, so a setValue call does not loop back.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				priceSeekBar.applyFromField((EditText) view.findViewById(R.id.ET_Price));
				updatePriceDisplay();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			priceSeekBar.setValue(priceInput.getText().toString());
			updatePriceDisplay();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Receives the option series picked in PopOption, which gets this handler in optionClick. Only
	 * what == 1 carries an OptionQuote.
	 */
	@SuppressLint("HandlerLeak")
	private Handler quoteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other what is ignored, so PopOption messages other than a pick do nothing here.
			if (msg.what == 1) {
				OptionQuote quote = (OptionQuote) msg.obj;
				showOptionQuote(quote);
				// weekly contracts put the week character in place of "O"
				String code = quote.dateCode.indexOf("W") > 0 && quote.dateCode.length() == 8
						? productCode.replace("O", quote.dateCode.substring(7, 8)) : productCode;
				// Quote code = product part + option code + month code (from dateCode characters
				// 4–5 and the call flag) + year code (from the first four characters). For
				// example, with productCode "TXO" and an 8-character dateCode ending in "W2", the
				// product part becomes "TX2".
				pendingCode = code + quote.optionCode + TradeUtility.getMonthCode(quote.dateCode.substring(4, 6), quote.isCall)
						+ tradeUtility.getYearCode(quote.dateCode.substring(0, 4));
				// The quote request goes through messageHandler so that the progress dialog and
				// request run on the handler's thread.
				messageHandler.sendEmptyMessage(MSG_QUERY_QUOTE);
			}
		}
	};

	/**
	 * Bound to the looper of the thread that builds this page. Its cases are the only place the
	 * MSG_ codes are turned into requests or screen refreshes.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_QUERY_PRODUCT:
				showProgress(ACCInfo.translate("DATA_LOAD"));
				queryOptionList();
				break;
			case MSG_QUERY_MONTH_QUOTE: {
				showProgress(ACCInfo.translate("DATA_LOAD"));
				// A month quote combines the product code with the chosen month code, with a star
				// in front when the product uses star codes.
				String code = productCode + selection.code;
				requestQuote(useStarCode ? "*" + code : code);
				break;
			}
			case MSG_REFRESH_QUOTE:
				refreshQuoteView();
				break;
			case MSG_REFRESH_PRICE:
				refreshPrices();
				break;
			case MSG_QUERY_OPTION_RANGE:
				showProgress(ACCInfo.translate("DATA_LOAD"));
				queryRangeList();
				break;
			case MSG_QUERY_OPTION_FILE:
				showProgress(ACCInfo.translate("DATA_LOAD"));
				requestOptionFile();
				break;
			case MSG_QUERY_QUOTE: {
				showProgress(ACCInfo.translate("DATA_LOAD"));
				// Reads pendingCode before requestQuote replaces it with the starred form. The
				// later MSG_SUBSCRIBE therefore sees the star, and subscribeQuote does not add a
				// second one.
				String code = pendingCode;
				requestQuote(useStarCode ? "*" + code : code);
				break;
			}
			case MSG_SUBSCRIBE:
				subscribeQuote(pendingCode);
				break;
			// Posted after a W1012 reply for a special account: it drops the confirm state and
			// clears the whole form, not just the confirm flags.
			case MSG_PAGE_REFRESH:
				resetConfirmState();
				itemView.setText("");
				clearState();
				break;
			case MSG_ORDER_CHECK:
				checkOrder();
				break;
			case MSG_UPDATE_PRICE_UI:
				updatePriceUi();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Copies a tapped quote price into ET_Price. Blank and "--" are skipped so a missing quote
	 * never wipes a typed price.
	 */
	protected View.OnClickListener priceValueClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String priceStr = ((TextView) v).getText().toString();
			if (!priceStr.equals("") && !priceStr.equals("--")) {
				((EditText) view.findViewById(R.id.ET_Price)).setText(priceStr);
			}
		}
	};

	/**
	 * Shows the order-kind list. Nothing changes when the chosen code equals the current
	 * orderMode.
	 */
	protected View.OnClickListener typeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog = DialogHelper.showListDialog(activity, typeNames, null, false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
					// orderMode is set before clearState and updateLayoutByMode because both
					// branch on it. updatePriceUi then sets the price field for the new mode, and
					// selectProduct(0) starts the query chain again.
					if (orderMode != typeCodes[position]) {
						orderMode = typeCodes[position];
						selectedTypeIndex = position;
						((TextView) view.findViewById(R.id.fo_tv_type)).setText(typeNames[position]);
						clearState();
						updateLayoutByMode();
						updatePriceUi();
						selectProduct(0);
					}
					dialog.cancel();
				}
			});
			dialog.show();
		}
	};

	/**
	 * Returns silently until a GETFILE reply has filled optionNames. Opening the chooser before
	 * that would have no series to list.
	 */
	protected View.OnClickListener optionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (optionNames == null) {
				return;
			}
			prepareOptionSetup();
			popOption = new PopOption(activity, optionNames, orderSetup.getOptionSetup(), quoteHandler, false, false);
			popOption.showAt(v);
		}
	};

	protected View.OnClickListener productMenuClick = new ProductMenuClick();

	/**
	 * Lists the months from the last GETRANGE reply in a dialog. Nothing happens when the list is
	 * null or empty.
	 */
	@SuppressLint("InflateParams")
	protected View.OnClickListener monthClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectionList != null && selectionList.size() != 0) {
				ListView listView = (ListView) LayoutInflater.from(activity)
						.inflate(R.layout.fo_future_date_listview, null);
				listView.setAdapter(new FutureDateAdapter(activity, selectionList, view, orderMode, FuturesOptionStopPage.this));
				String title = productName;
				String descString = getResources().getString(R.string.fo_itemlist_title_text);
				dialog = DialogHelper.showCustomDialog(activity, title, descString, listView, "確認",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int which) {
								// Mode 3 returns here because onSelect has already applied the
								// row, requested the quote and dismissed the dialog.
								if (orderMode == 3) {
									return;
								}
								setMonthText(0);
								messageHandler.sendEmptyMessage(MSG_QUERY_MONTH_QUOTE);
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int which) {
								dialog.cancel();
							}
						});
				dialog.show();
			}
		}
	};

	/**
	 * Blank or values below 1 become 1, others go up by one; for example "0" becomes "1" and "3"
	 * becomes "4". When isQuickVolume is set, the second-leg volume copies this value and is
	 * locked.
	 */
	protected View.OnClickListener volumeUpClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (volumeEdit.getText() != null) {
				if (volumeEdit.getText().toString().trim().equals("")) {
					volumeEdit.setText("1");
				} else {
					int amount = Integer.parseInt(volumeEdit.getText().toString());
					if (amount < 1) {
						volumeEdit.setText("1");
					} else {
						volumeEdit.setText(String.valueOf(amount + 1));
					}
				}
				if (Properties.getInstance().isQuickVolume) {
					volume2Edit.setText(volumeEdit.getText());
					volume2Edit.setEnabled(false);
					volume2Edit.setInputType(InputType.TYPE_NULL);
					volume2Edit.postInvalidate();
				}
			}
		}
	};

	/**
	 * Decrease with a floor of 1: "5" becomes "4", while "1" or "0" become "1". The quick-volume
	 * mirror works as in volumeUpClick.
	 */
	protected View.OnClickListener volumeDownClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (volumeEdit.getText() != null) {
				if (volumeEdit.getText().toString().trim().equals("")) {
					volumeEdit.setText("1");
				} else {
					int amount = Integer.parseInt(volumeEdit.getText().toString());
					if (amount <= 1) {
						volumeEdit.setText("1");
					} else {
						volumeEdit.setText(String.valueOf(amount - 1));
					}
				}
				if (Properties.getInstance().isQuickVolume) {
					volume2Edit.setText(volumeEdit.getText());
					volume2Edit.setEnabled(false);
					volume2Edit.setInputType(InputType.TYPE_NULL);
					volume2Edit.postInvalidate();
				}
			}
		}
	};

	/**
	 * Second-leg volume step up, with the same blank and below-1 rules as volumeUpClick but
	 * without mirroring.
	 */
	protected View.OnClickListener volume2UpClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (volume2Edit.getText() != null) {
				if (volume2Edit.getText().toString().trim().equals("")) {
					volume2Edit.setText("1");
				} else {
					int amount = Integer.parseInt(volume2Edit.getText().toString());
					if (amount < 1) {
						volume2Edit.setText("1");
					} else {
						volume2Edit.setText(String.valueOf(amount + 1));
					}
				}
			}
		}
	};

	/**
	 * Second-leg volume step down, floored at 1 like volumeDownClick.
	 */
	protected View.OnClickListener volume2DownClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (volume2Edit.getText() != null) {
				if (volume2Edit.getText().toString().trim().equals("")) {
					volume2Edit.setText("1");
				} else {
					int amount = Integer.parseInt(volume2Edit.getText().toString());
					if (amount <= 1) {
						volume2Edit.setText("1");
					} else {
						volume2Edit.setText(String.valueOf(amount - 1));
					}
				}
			}
		}
	};

	private View.OnClickListener priceClick = new OptionDialogClickListener(this);

	/**
	 * Price type for the first leg in mode 3. Only market and range market are offered, and
	 * setPriceButton stores the matching numeric tag.
	 */
	protected View.OnClickListener priceType1Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String[] labels = marketLabels2;
			dialog = DialogHelper.showListDialog(activity, labels, null, false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
					ACCInfo.translate("MARKET_PRICE");
					ACCInfo.translate("RANGE_MARKET");
					String type = labels[position];
					setPriceButton((Button) view.findViewById(R.id.btn_price1), type);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	/**
	 * Same as priceType1Click but for the second leg's button, btn_price2.
	 */
	protected View.OnClickListener priceType2Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String[] labels = marketLabels2;
			dialog = DialogHelper.showListDialog(activity, labels, null, false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
					ACCInfo.translate("MARKET_PRICE");
					ACCInfo.translate("RANGE_MARKET");
					String type = labels[position];
					setPriceButton((Button) view.findViewById(R.id.btn_price2), type);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	/**
	 * Switches the move-stop base price between a typed value and market. Picking the label
	 * already shown only closes the dialog.
	 */
	protected View.OnClickListener movePriceClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog = DialogHelper.showListDialog(activity, bsLabels, ACCInfo.translate("MSG_FUNC"), false,
					new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
					String type = bsLabels[position];
					if (type.equals(priceTypeButton.getText())) {
						dialog.dismiss();
						return;
					}
					priceTypeButton.setText(type);
					// Market base: the field shows "市價" in a magenta span, is locked and is tagged
					// "M". buildTradeInfo sends a non-"M1" tag itself as the base value.
					if (type.equals(ACCInfo.translate("MARKET_PRICE"))) {
						moveBaseEdit.setText(ACCInfo.translate("MARKET_PRICE"));
						StringBuffer marketText = new StringBuffer("市價");
						moveBaseEdit.setText(marketText, TextView.BufferType.EDITABLE);
						moveBaseEdit.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, marketText.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						moveBaseEdit.setEnabled(false);
						moveBaseEdit.setTag("M");
						basePriceIncButton.setEnabled(false);
						basePriceDecButton.setEnabled(false);
						moveBaseEdit.setInputType(InputType.TYPE_NULL);
						moveBaseEdit.postInvalidate();
					} else if (type.equals(ACCInfo.translate("USER_SETUP"))) {
						moveBaseEdit.setText("", TextView.BufferType.EDITABLE);
						moveBaseEdit.setEnabled(true);
						if (currentItem != null) {
							moveBaseEdit.setText(currentItem.dealPrice);
						}
						moveBaseEdit.setInputType(NUMBER_INPUT);
						moveBaseEdit.postInvalidate();
						basePriceIncButton.setEnabled(true);
						basePriceDecButton.setEnabled(true);
						moveBaseEdit.setTag("M1");
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	/**
	 * Steps ET_Price by one tick. It needs a quote, a numeric field text (otherwise the field is
	 * cleared) and a price inside the limits (otherwise validatePrice alerts). The seek bar is
	 * then updated from the new text.
	 */
	protected View.OnClickListener priceUpClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!priceInput.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			if (priceInput != null && !priceInput.getText().toString().equals("")
					&& validatePrice(priceInput.getText())) {
				changePrice(priceInput, TradeUtility.PriceChangeType.increase);
				updatePriceDisplay();
			}
		}
	};

	/**
	 * Same checks as priceUpClick, stepping ET_Price down one tick.
	 */
	protected View.OnClickListener priceDownClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!priceInput.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			if (priceInput != null && !priceInput.getText().toString().equals("")
					&& validatePrice(priceInput.getText())) {
				changePrice(priceInput, TradeUtility.PriceChangeType.decrease);
				updatePriceDisplay();
			}
		}
	};

	/**
	 * Steps the touch price of modes 0 and 2 up. The checks are those of priceUpClick, but the
	 * seek bar is not touched because only ET_Price is tied to it.
	 */
	protected View.OnClickListener stopAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!futurePriceEdit.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				futurePriceEdit.setText("");
				return;
			}
			if (futurePriceEdit != null && !futurePriceEdit.getText().toString().equals("")
					&& validatePrice(futurePriceEdit.getText())) {
				changePrice(futurePriceEdit, TradeUtility.PriceChangeType.increase);
			}
		}
	};

	/**
	 * Steps the touch price down with the same checks as stopAddClick.
	 */
	protected View.OnClickListener stopDecClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!futurePriceEdit.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				futurePriceEdit.setText("");
				return;
			}
			if (futurePriceEdit != null && !futurePriceEdit.getText().toString().equals("")
					&& validatePrice(futurePriceEdit.getText())) {
				changePrice(futurePriceEdit, TradeUtility.PriceChangeType.decrease);
			}
		}
	};

	/**
	 * Steps the move-stop distance up, validated against the price limits like any price field.
	 */
	protected View.OnClickListener moveAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!moveEdit.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				moveEdit.setText("");
				return;
			}
			if (moveEdit != null && !moveEdit.getText().toString().equals("")
					&& validatePrice(moveEdit.getText())) {
				changePrice(moveEdit, TradeUtility.PriceChangeType.increase);
			}
		}
	};

	/**
	 * Steps the move-stop distance down with the same checks.
	 */
	protected View.OnClickListener moveDecClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!moveEdit.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				moveEdit.setText("");
				return;
			}
			if (moveEdit != null && !moveEdit.getText().toString().equals("")
					&& validatePrice(moveEdit.getText())) {
				changePrice(moveEdit, TradeUtility.PriceChangeType.decrease);
			}
		}
	};

	/**
	 * Steps the typed move-stop base up. In market base the buttons are disabled, and "市價" would
	 * fail the pattern and be cleared anyway.
	 */
	protected View.OnClickListener baseAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!moveBaseEdit.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				moveBaseEdit.setText("");
				return;
			}
			if (moveBaseEdit != null && !moveBaseEdit.getText().toString().equals("")
					&& validatePrice(moveBaseEdit.getText())) {
				changePrice(moveBaseEdit, TradeUtility.PriceChangeType.increase);
			}
		}
	};

	/**
	 * Steps the move-stop base down with the same checks as baseAddClick.
	 */
	protected View.OnClickListener baseDecClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!moveBaseEdit.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				moveBaseEdit.setText("");
				return;
			}
			if (moveBaseEdit != null && !moveBaseEdit.getText().toString().equals("")
					&& validatePrice(moveBaseEdit.getText())) {
				changePrice(moveBaseEdit, TradeUtility.PriceChangeType.decrease);
			}
		}
	};

	/**
	 * Steps the first stop price of mode 3 up.
	 */
	protected View.OnClickListener twoAdd1Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!twoEdit1.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				twoEdit1.setText("");
				return;
			}
			if (twoEdit1 != null && !twoEdit1.getText().toString().equals("")
					&& validatePrice(twoEdit1.getText())) {
				changePrice(twoEdit1, TradeUtility.PriceChangeType.increase);
			}
		}
	};

	/**
	 * Steps the first stop price of mode 3 down.
	 */
	protected View.OnClickListener twoDec1Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!twoEdit1.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				twoEdit1.setText("");
				return;
			}
			if (twoEdit1 != null && !twoEdit1.getText().toString().equals("")
					&& validatePrice(twoEdit1.getText())) {
				changePrice(twoEdit1, TradeUtility.PriceChangeType.decrease);
			}
		}
	};

	/**
	 * Steps the second stop price of mode 3 up.
	 */
	protected View.OnClickListener twoAdd2Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!twoEdit2.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				twoEdit2.setText("");
				return;
			}
			if (twoEdit2 != null && !twoEdit2.getText().toString().equals("")
					&& validatePrice(twoEdit2.getText())) {
				changePrice(twoEdit2, TradeUtility.PriceChangeType.increase);
			}
		}
	};

	/**
	 * Steps the second stop price of mode 3 down.
	 */
	protected View.OnClickListener twoDec2Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				Toast.makeText(getAppContext(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!twoEdit2.getText().toString().matches(PRICE_PATTERN)) {
				Toast.makeText(getAppContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				twoEdit2.setText("");
				return;
			}
			if (twoEdit2 != null && !twoEdit2.getText().toString().equals("")
					&& validatePrice(twoEdit2.getText())) {
				changePrice(twoEdit2, TradeUtility.PriceChangeType.decrease);
			}
		}
	};

	/**
	 * Main side radio: it sets the page background, the seek bar side (1 buy, 2 sell, 0 none) and
	 * selection.bs. checkedId -1 arrives after clearCheck and resets all three.
	 */
	protected RadioGroup.OnCheckedChangeListener bsChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.f_rb_buy) {
				((RadioButton) view.findViewById(R.id.f_rb_buy)).setChecked(true);
				view.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_BUY));
				priceSeekBar.setSideState(1, BaseTrade.BACKGROUND_BUY);
				setBsType("B");
			} else if (checkedId == R.id.f_rb_sell) {
				((RadioButton) view.findViewById(R.id.f_rb_sell)).setChecked(true);
				view.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_SELL));
				priceSeekBar.setSideState(2, BaseTrade.BACKGROUND_SELL);
				setBsType("S");
			} else if (checkedId == -1) {
				((RadioButton) view.findViewById(R.id.f_rb_buy)).setChecked(false);
				((RadioButton) view.findViewById(R.id.f_rb_sell)).setChecked(false);
				view.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_NONE));
				priceSeekBar.setSideState(0, BaseTrade.BACKGROUND_NONE);
				setBsType("");
			}
		}
	};

	protected RadioGroup.OnCheckedChangeListener bs1ChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// isBuy is read from checkedId and left as is after clearCheck. checkStopPrice
			// depends on it staying in step with rg_bs1.
			if (checkedId != -1) {
				isBuy = checkedId == R.id.f_rb_buy1;
			}
			if (checkedId == R.id.f_rb_buy1) {
				((RadioButton) view.findViewById(R.id.f_rb_buy1)).setChecked(true);
				view.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_BUY));
			} else if (checkedId == R.id.f_rb_sell1) {
				((RadioButton) view.findViewById(R.id.f_rb_sell1)).setChecked(true);
				view.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_SELL));
			} else if (checkedId == -1) {
				((RadioButton) view.findViewById(R.id.f_rb_buy1)).setChecked(false);
				((RadioButton) view.findViewById(R.id.f_rb_sell1)).setChecked(false);
				view.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_NONE));
			}
			// The stop labels depend on rg_bs1, so they are refreshed after every change, a
			// cleared check included.
			updateStopLabels();
		}
	};

	/**
	 * Second-leg side in mode 3. Only the labels are refreshed, because the background follows the
	 * first leg.
	 */
	protected RadioGroup.OnCheckedChangeListener bs2ChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.f_rb_buy2) {
				((RadioButton) view.findViewById(R.id.f_rb_buy2)).setChecked(true);
			} else if (checkedId == R.id.f_rb_sell2) {
				((RadioButton) view.findViewById(R.id.f_rb_sell2)).setChecked(true);
			} else if (checkedId == -1) {
				((RadioButton) view.findViewById(R.id.f_rb_buy2)).setChecked(false);
				((RadioButton) view.findViewById(R.id.f_rb_sell2)).setChecked(false);
			}
			updateStopLabels();
		}
	};

	/**
	 * Same-or-different radio of mode 3: rb_same hides every second-leg row, and rb_diff shows
	 * them.
	 */
	protected RadioGroup.OnCheckedChangeListener typeChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			LinearLayout bs2Layout = (LinearLayout) view.findViewById(R.id.layout_bs2);
			LinearLayout otrade2Layout = (LinearLayout) view.findViewById(R.id.layout_otrade2);
			LinearLayout orcn2Layout = (LinearLayout) view.findViewById(R.id.layout_orcn2);
			LinearLayout vol2Layout = (LinearLayout) view.findViewById(R.id.layout_vol2);
			LinearLayout price2Layout = (LinearLayout) view.findViewById(R.id.layout_price2);
			if (checkedId == R.id.rb_same) {
				bs2Layout.setVisibility(View.GONE);
				otrade2Layout.setVisibility(View.GONE);
				orcn2Layout.setVisibility(View.GONE);
				vol2Layout.setVisibility(View.GONE);
				price2Layout.setVisibility(View.GONE);
			} else if (checkedId == R.id.rb_diff) {
				bs2Layout.setVisibility(View.VISIBLE);
				otrade2Layout.setVisibility(View.VISIBLE);
				orcn2Layout.setVisibility(View.VISIBLE);
				vol2Layout.setVisibility(View.VISIBLE);
				price2Layout.setVisibility(View.VISIBLE);
				// With quick volume on, the second-leg volume copies the first and its field and
				// buttons are locked.
				if (Properties.getInstance().isQuickVolume) {
					volume2Edit.setText(volumeEdit.getText());
					volume2Edit.setEnabled(false);
					volume2Edit.setInputType(InputType.TYPE_NULL);
					volume2Edit.postInvalidate();
					volume2DecButton.setEnabled(false);
					volume2IncButton.setEnabled(false);
					volume2DecButton.setBackgroundResource(R.drawable.appwidget_button_normal_disable);
					volume2IncButton.setBackgroundResource(R.drawable.appwidget_button_normal_disable);
				}
			}
			updateStopLabels();
		}
	};

	/**
	 * Only move-stop mode (1) starts in market price. Every other mode starts as limit.
	 */
	private void updateModeFlag() {
		if (orderMode == 1) {
			priceMode = ORDERTYPE_MARKETPRICE;
		} else {
			priceMode = ORDERTYPE_LIMITPRICE;
		}
	}

	/**
	 * Checks the two stop prices of mode 3 against the deal price. It returns true only when
	 * stopLoss > deal > takeProfit; for example, deal 100 with 105 and 95 passes. When both are on
	 * the other side (95 and 105), two alerts are joined and it returns false. A single wrong side
	 * alerts once and returns false. Other cases, such as a price equal to the deal, return false
	 * with no alert.
	 */
	private boolean checkStopPrice(TradeInfo tradeInfo) {
		float deal = Float.parseFloat(currentItem.dealPrice);
		float stopLoss = Float.parseFloat(tradeInfo.getStopLoss());
		float takeProfit = Float.parseFloat(tradeInfo.getTakeProfit());
		if (isBuy) {
			if (stopLoss > deal && takeProfit < deal) {
				return true;
			}
			if (stopLoss < deal && takeProfit > deal) {
				showAlert(ACCInfo.translate("FO_STOP_PRICE_DEC_TWO1") + "\n" + ACCInfo.translate("FO_STOP_PRICE_ADD_TWO2"));
				return false;
			}
			if (stopLoss < deal) {
				showAlert(ACCInfo.translate("FO_STOP_PRICE_DEC_TWO1"));
			} else if (takeProfit > deal) {
				showAlert(ACCInfo.translate("FO_STOP_PRICE_ADD_TWO2"));
			}
		} else {
			if (stopLoss > deal && takeProfit < deal) {
				return true;
			}
			if (stopLoss < deal && takeProfit > deal) {
				showAlert(ACCInfo.translate("FO_STOP_PRICE_ADD_TWO1") + "\n" + ACCInfo.translate("FO_STOP_PRICE_DEC_TWO2"));
				return false;
			}
			if (stopLoss > deal) {
				showAlert(ACCInfo.translate("FO_STOP_PRICE_DEC_TWO2"));
			} else if (takeProfit < deal) {
				showAlert(ACCInfo.translate("FO_STOP_PRICE_ADD_TWO1"));
			}
		}
		return false;
	}

	/**
	 * Returns the text unchanged when no range items are loaded or the text is empty. Otherwise it
	 * asks calcAdjustedPrice for the price moved by pendingStep.
	 */
	private String applyPriceStep(String price) {
		if (stkItems == null) {
			return price;
		}
		if (price.equals("")) {
			return price;
		}
		String adjusted = calcAdjustedPrice(currentItem, productCode, price, pendingStep);
		// Reset so that a later call without a fresh button press does not step again.
		pendingStep = 0;
		return adjusted;
	}

	/**
	 * Sets the price field for the current mode: 1 is market, 0 and 2 are limit, and 2 also locks
	 * the seek bar. Mode 3 uses btn_price1 and btn_price2 instead, so the field is left as it is.
	 */
	private void updatePriceUi() {
		if (orderMode == 1) {
			setPriceMode(ORDERTYPE_MARKETPRICE);
		} else if (orderMode == 0 || orderMode == 2) {
			setPriceMode(ORDERTYPE_LIMITPRICE);
			if (orderMode == 2) {
				disablePriceBar();
			}
		}
	}

	/**
	 * Builds the modal confirmation with the prepared order view as its title view. Back-key and
	 * cancel paths both call resetConfirmState so that checkOrder can run again.
	 */
	private void showConfirmDialog(View contentView) {
		DratetoDialog.FinanceDialogBuilder builder = DialogHelper.createBuilder(activity);
		builder.setTitleView(contentView);
		builder.setTitle("委託確認");
		builder.setCancelable(false);
		builder.setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				// canSubmit is reopened at once. The confirming flag below is what keeps a second
				// OK from sending twice.
				canSubmit = true;
				// If TradeUtility already reports a trade ready, this confirm only resets state
				// and does not send.
				if (TradeUtility.getInstance().isTradeReady()) {
					resetConfirmState();
					return;
				}
				if (!confirming) {
					confirming = true;
					// Login mode 1: if the hide-dialog file exists for this account, the stored
					// data from the "TWPD" file is decoded into certData and the order goes out
					// without a prompt. Otherwise the password prompt is shown.
					if (tpParameters.getLoginMode() == 1) {
						String key = AppUtils.getStoredValue("HideTradeDialog", userGroup.getCurrentUser().getAccountId());
						if (FileUtils.readFile(activity, key) != null) {
							byte[] data = FileUtils.readFile(activity,
									AppUtils.getStoredValue("TWPD", userGroup.getCurrentUser().getAccountId()));
							tradeInfo.setCertData(CryptoUtil.decode(data));
							placeOrder();
						} else {
							showTpwdInputDialog();
						}
					} else if (tpParameters.getType() != 0) {
						showTransactionPwdDialog();
					} else {
						placeOrder();
					}
				}
			}
		});
		builder.setNegativeButton(sLabels.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				resetConfirmState();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
				// Only resets state on back. It returns false, so the dialog still handles the key
				// as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					resetConfirmState();
				}
				return false;
			}
		});
		(dialog = (DratetoDialog) builder.create()).show();
	}

	/**
	 * Defaults the month to the first range entry with side "B" and requests its quote.
	 * Precondition: selectionList has at least one entry.
	 */
	private void initFirstSelection() {
		if (firstSelect) {
			selection = new SelectedItem();
			selection.code = selectionList.get(0).code;
			selection.name = selectionList.get(0).month;
			selection.bs = "B";
			// Mode 3 keeps its month in monthText2 and rg_bs1. Other modes use monthText, and the
			// side is also written into the list row.
			if (orderMode == 3) {
				monthText2.setTag(selection.code);
				setMonthText(1);
			} else {
				monthText.setTag(selection.code);
				setMonthText(0);
				selectionList.get(0).bs = selection.bs;
			}
			messageHandler.sendEmptyMessage(MSG_QUERY_MONTH_QUOTE);
		}
	}

	/**
	 * In secure mode the time-in-force is restored from lastIndex: 0 is ROD, 1 is IOC and 2 is
	 * FOK. Other indexes leave the check unchanged.
	 */
	private void checkRodRadio() {
		if (secureMode) {
			if (lastIndex == 0) {
				orcnGroup.check(R.id.f_rb_rod);
			} else if (lastIndex == 1) {
				orcnGroup.check(R.id.f_rb_ioc);
			} else if (lastIndex == 2) {
				orcnGroup.check(R.id.f_rb_fok);
			}
		}
	}

	/**
	 * Tag 1 for market and 2 for range market, the same numbers as ORDERTYPE_MARKETPRICE and
	 * ORDERTYPE_RANGEPRICE.
	 */
	private void setPriceButton(Button button, String label) {
		button.setText(label);
		button.setTag(Integer.valueOf(1));
		if (label.equals(ACCInfo.translate("RANGE_MARKET"))) {
			button.setTag(Integer.valueOf(2));
		}
	}

	/**
	 * Picks the month matching orderParams[3], the month in the launch parameters, and copies
	 * orderParams[7] as side into both selection and the row. When several rows match, the last
	 * wins. When none matches, selection keeps empty code, name and side, and setMonthText then
	 * checks no side radio.
	 */
	private void initSelection() {
		selection = new SelectedItem();
		for (int i = 0; i < selectionList.size(); i++) {
			if (selectionList.get(i).month.equals(orderParams[3])) {
				selection.code = selectionList.get(i).code;
				selection.name = selectionList.get(i).month;
				selection.bs = selectionList.get(i).bs = orderParams[7];
			}
		}
		if (orderMode == 3) {
			monthText2.setTag(selection.code);
			setMonthText(1);
		} else {
			monthText.setTag(selection.code);
			setMonthText(0);
		}
		messageHandler.sendEmptyMessage(MSG_QUERY_MONTH_QUOTE);
	}

	/**
	 * index is kept so that setBsType can write the side back into the matching selectionList row.
	 */
	private void setSelection(int index, String code, String name, String bs) {
		selection.index = index;
		selection.code = code;
		selection.name = name;
		selection.bs = bs;
	}

	/**
	 * Posted to the UI thread because callers include telegram-reply paths. Type 0 targets
	 * monthText and the main side radios, type 1 targets monthText2 and rg_bs1.
	 */
	private void setMonthText(final int type) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (type == 0) {
					monthText.setText(selection.name);
				} else if (type == 1) {
					monthText2.setText(selection.name);
				}
				// A side other than "B" or "S", such as "", changes no radio and no background.
				if (selection.bs.equals("B")) {
					if (type == 0) {
						((RadioButton) view.findViewById(R.id.f_rb_buy)).setChecked(true);
					} else {
						((RadioButton) view.findViewById(R.id.f_rb_buy1)).setChecked(true);
					}
					view.setBackgroundColor(-6029312);
				} else if (selection.bs.equals("S")) {
					if (type == 0) {
						((RadioButton) view.findViewById(R.id.f_rb_sell)).setChecked(true);
					} else {
						((RadioButton) view.findViewById(R.id.f_rb_sell1)).setChecked(true);
					}
					view.setBackgroundColor(-16155611);
				}
			}
		});
	}

	/**
	 * Fills the shared OptionSetup for PopOption. The default price is the deal price, or the
	 * reference price when the deal price is empty.
	 */
	private void prepareOptionSetup() {
		if (optionNames == null) {
			return;
		}
		OptionSetup setup = orderSetup.getOptionSetup();
		setup.names = optionNames;
		setup.priceLimits = priceLimits;
		setup.details = detailMap;
		setup.productCode = productCode;
		setup.productName = productName;
		setup.style = PopOption.StyleType.Single;
		String refPrice = optionData.getStockItem().refPrice;
		setup.price = !TextUtils.isEmpty(optionData.getStockItem().dealPrice) ? optionData.getStockItem().dealPrice : refPrice;
		String date = (dateText = (TextView) view.findViewById(R.id.tv_date)).getText().toString();
		// Only a shown series (date not "" or "--") is copied back, so the chooser opens on the
		// current series. isCall and isBuy come from the labels' texts.
		if (!date.equals("") && !date.equals("--")) {
			setup.date = date;
			setup.strikePrice = ((TextView) view.findViewById(R.id.tv_stprice)).getText().toString();
			setup.isCall = ((TextView) view.findViewById(R.id.tv_cp)).getText().toString().equals("CALL");
			setup.isBuy = ((TextView) view.findViewById(R.id.tv_bs)).getText().toString().equals("買進");
			orderSetup.setOptionSetup(setup);
		}
	}

	/**
	 * Relabels the two stop fields of mode 3. Leg 1 is "B" only when buy1 is checked, otherwise
	 * "S" (none checked included). Leg 2 copies leg 1 unless rb_diff is checked, in which case it
	 * follows buy2. Example: rb_same with buy1 gives "停損價1" and "停利價2". rb_diff with sell1 and
	 * buy2 gives "停利價1" and "停利價2".
	 */
	private void updateStopLabels() {
		if (orderMode == 3) {
			RadioGroup orderType = (RadioGroup) view.findViewById(R.id.rg_order_type);
			RadioGroup bs1 = (RadioGroup) view.findViewById(R.id.rg_bs1);
			RadioGroup bs2 = (RadioGroup) view.findViewById(R.id.rg_bs2);
			TextView stopLoss = (TextView) view.findViewById(R.id.fo_order_stop_textview_stoploss);
			TextView takeProfit = (TextView) view.findViewById(R.id.fo_order_stop_textview_takeprofit);
			String bsText1 = bs1.getCheckedRadioButtonId() == R.id.f_rb_buy1 ? "B" : "S";
			String bsText2 = "S";
			if (orderType.getCheckedRadioButtonId() == R.id.rb_same
					|| orderType.getCheckedRadioButtonId() != R.id.rb_diff) {
				bsText2 = bsText1;
			} else if (bs2.getCheckedRadioButtonId() == R.id.f_rb_buy2) {
				bsText2 = "B";
			}
			if (bsText1.equals("B")) {
				stopLoss.setText("停損價1");
			} else {
				stopLoss.setText("停利價1");
			}
			if (bsText2.equals("B")) {
				takeProfit.setText("停利價2");
			} else {
				takeProfit.setText("停損價2");
			}
		}
	}

	/**
	 * Initial side from the account settings: "1" is buy, "2" is sell, and anything else clears
	 * both radios and uses the neutral colours.
	 */
	private void setBsFromCode(String bsState) {
		RadioButton buyButton = (RadioButton) view.findViewById(R.id.f_rb_buy);
		RadioButton sellButton = (RadioButton) view.findViewById(R.id.f_rb_sell);
		if (bsState.equals("1")) {
			buyButton.setChecked(true);
			sellButton.setChecked(false);
			view.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_BUY));
			priceSeekBar.setSideState(1, BaseTrade.BACKGROUND_BUY);
		} else if (bsState.equals("2")) {
			buyButton.setChecked(false);
			sellButton.setChecked(true);
			view.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_SELL));
			priceSeekBar.setSideState(2, BaseTrade.BACKGROUND_SELL);
		} else {
			buyButton.setChecked(false);
			sellButton.setChecked(false);
			view.setBackgroundColor(activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
			priceSeekBar.setSideState(0, BaseTrade.BACKGROUND_NONE);
		}
	}

	/**
	 * Any text containing "市價", "範圍市價" included, clears the bar. Otherwise the bar follows the
	 * typed value.
	 */
	private void updatePriceField(EditText price) {
		String text = price.getText().toString();
		if (text.contains("市價")) {
			priceSeekBar.clearValue();
		} else {
			priceSeekBar.setValue(text);
		}
	}

	/**
	 * Shown only when the user has a disable message and it has not yet been shown in this page
	 * state.
	 */
	private void showDisableMsg() {
		if (!TextUtils.isEmpty(userInfo.disableConditionOrderMsg) && !disableMsgShown) {
			DialogHelper.showMessageDialog(activity, userInfo.disableConditionOrderMsg).show();
			disableMsgShown = true;
		}
	}

	private void bindInfoButtons() {
		((ImageButton) view.findViewById(R.id.ib_info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showAlert(message);
			}
		});
		((ImageButton) view.findViewById(R.id.ib_info2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showAlert(message);
			}
		});
	}

	/**
	 * Asks for the option definition file of the current product (product code + "OPT"). The
	 * GETFILE branch of onTelegramResult parses such a file and then asks for the month range.
	 */
	private void requestOptionFile() {
		String useDate = AppUtils.getKey();
		String telegramData = RequestBuilder.getInstance().buildValue(productCode + "OPT", "00000000000000", useDate, "");
		telegramId = PublishTelegram.getInstance().send("S", telegramData, this);
	}

	/**
	 * Pads or cuts to exactly six characters so the two-leg columns line up: "買" gets five spaces,
	 * and "1234567" becomes "123456".
	 */
	private String padRight6(String text) {
		return (text + "      ").substring(0, 6);
	}

	/**
	 * Maps a translated label to a price mode. Any label other than market or range market counts
	 * as limit.
	 */
	final int getPriceMode(String type) {
		return type.equals(ACCInfo.translate("MARKET_PRICE")) ? ORDERTYPE_MARKETPRICE
				: type.equals(ACCInfo.translate("RANGE_MARKET")) ? ORDERTYPE_RANGEPRICE : ORDERTYPE_LIMITPRICE;
	}

	private UserInfo getCurrentUserInfo() {
		return userGroup.getCurrentUser();
	}

	/**
	 * pendingCode is set before sending so that later subscription uses exactly the code
	 * requested.
	 */
	private void requestQuote(String item) {
		pendingCode = item;
		PublishTelegram instance = PublishTelegram.getInstance();
		telegramId = instance.send(instance.getServerName(item, true), RequestBuilder.getInstance().buildRequest(item), this);
	}

	/**
	 * The product code is read from itemView's tag, which selectProduct sets before posting
	 * MSG_QUERY_PRODUCT.
	 */
	private void queryOptionList() {
		String code = itemView.getTag().toString();
		telegramId = PublishTelegram.getInstance().send("S",
				RequestBuilder.getInstance().buildQuery(code, "01234ovBDIRSUZ", 0, 100), this);
	}

	private void queryRangeList() {
		String code = itemView.getTag().toString();
		PublishTelegram instance = PublishTelegram.getInstance();
		telegramId = instance.send(instance.getServerName(code, true), RequestBuilder.getInstance().buildRange(code, 0, 100, ""), this);
	}

	/**
	 * Merges a pushed update into currentItem and redraws through the handler, keeping view work
	 * off the push thread.
	 */
	@Override
	public void onItemUpdated(STKItem item) {
		StockItemUtil.merge(currentItem, item);
		messageHandler.sendEmptyMessage(MSG_REFRESH_QUOTE);
	}

	/**
	 * Maps orderMode to the page mode given to orderSetup: 1→5, 2→7, 3→6, 6→9, 7→8, and anything
	 * else →4.
	 */
	protected int getPageMode() {
		switch (orderMode) {
		case 1:
			return 5;
		case 2:
			return 7;
		case 3:
			return 6;
		case 6:
			return 9;
		case 7:
			return 8;
		default:
			return 4;
		}
	}

	protected void loadProductLists() {
		String[] tmpNames = sPreference.getProperty("03_Name").split(",");
		String[] tmpCodes = sPreference.getProperty("03_Code").split(",");
		// codes containing "NN" drop the first two entries, otherwise only the first
		boolean hasNN = false;
		for (String code : tmpCodes) {
			if (code.indexOf("NN") >= 0) {
				hasNN = true;
				break;
			}
		}
		// Example: five codes with no "NN" keep the entries from index 1, four in all. Each list
		// needs more entries than are dropped, or the array size goes negative.
		int size = hasNN ? 2 : 1;
		productNames = new String[tmpNames.length - size];
		productCodes = new String[tmpCodes.length - size];
		System.arraycopy(tmpNames, size, productNames, 0, productNames.length);
		System.arraycopy(tmpCodes, size, productCodes, 0, productCodes.length);
	}

	/**
	 * Dispatches a reply by funcID when status and errorCode are both 0. Any other reply shows its
	 * message, if any, and reopens submission. hideProgress runs at the end of every path.
	 */
	@Override
	public void onTelegramResult(TelegramResponse response) {
		if (response.status == 0 && response.errorCode == 0) {
			TPTelegramData tpData = TelegramDataFactory.createTelegram(activity, response);
			String funcID = tpData.funcID;
			switch (funcID) {
			// Option data reply. It is passed to setOptionData only for star-code products. The
			// price UI is refreshed in either case, even when parsing failed.
			case "GETOPTEX": {
				OptionData data = ParserTelegram.parseOptionData(PropertyLoader.readString(response.data));
				optionData = data;
				if (data == null) {
					ToastUtil.show(activity, response.message);
				} else if (useStarCode) {
					setOptionData(data);
					optionData = data;
				}
				messageHandler.sendEmptyMessage(MSG_UPDATE_PRICE_UI);
				break;
			}
			// Month range reply. Codes starting with "*" are skipped and productCode is removed
			// from the rest. Codes with a "/" after the first character go to selectionList2 with
			// the month of their first part, and the others go to selectionList. Without launch
			// parameters the first month is picked; otherwise the launch month is looked up.
			case "GETRANGE": {
				stkItems = new ArrayList<STKItem>();
				stkItems = ParserTelegram.parseStock(ParserTelegram.ParserType.QUERY, PropertyLoader.readString(response.data)).items;
				selectionList = new ArrayList<FutureDateAdapter.DateItem>();
				selectionList2 = new ArrayList<FutureDateAdapter.DateItem>();
				int countNear = 0;
				int countFar = 0;
				for (int i = 0; i < stkItems.size(); i++) {
					if (!stkItems.get(i).code.startsWith("*")) {
						FutureDateAdapter.DateItem item = new FutureDateAdapter.DateItem();
						item.code = stkItems.get(i).code.replaceAll(productCode, "");
						item.price = stkItems.get(i).dealPrice;
						item.refPrice = stkItems.get(i).refPrice;
						if (item.code.indexOf("/") > 0) {
							String[] months = item.code.split("/");
							item.month = tradeUtility.formatMonth(months[0]);
							tradeUtility.formatMonth(months[1]);
							selectionList2.add(countFar, item);
							countFar++;
						} else {
							item.month = tradeUtility.formatMonth(item.code);
							selectionList.add(countNear, item);
							countNear++;
						}
					}
				}
				if (orderParams == null) {
					initFirstSelection();
					break;
				}
				initSelection();
				break;
			}
			// Order result. It shows the account popup, the server message or a done text. Special
			// accounts then get a full form refresh, others only a confirm reset.
			case "W1012": {
				AccountsObject accountsObject = (AccountsObject) tpData.tp;
				if (accInfo.isActivePopMsg() && accountsObject != null && "0".equals(accountsObject.getStatus())) {
					postAccountsResult(accountsObject);
				} else if (accountsObject != null && accountsObject.getMessage() != null) {
					showAlert(accountsObject.getMessage());
				} else {
					showAlert(ACCInfo.translate("FO_DONE"));
				}
				if (isSpecialAccountA()) {
					messageHandler.sendEmptyMessage(MSG_PAGE_REFRESH);
					break;
				}
				resetConfirmState();
				break;
			}
			// Option file reply. Names, limits and details are kept, and the range query follows
			// even when the file could not be parsed.
			case "GETFILE": {
				Bundle bundle = ParserTelegram.parseFile(response.data);
				if (bundle != null) {
					String content = PropertyLoader.toUtf8(bundle.getByteArray("DATA"));
					ParsedFile parsedFile = AppUtils.parseOptionFile(activity, content);
					optionNames = ((ParsedFileImpl) parsedFile).getNames();
					priceLimits = (LinkedHashMap) parsedFile.getPriceLimits();
					detailMap = (LinkedHashMap) parsedFile.getDetails();
				}
				messageHandler.sendEmptyMessage(MSG_QUERY_OPTION_RANGE);
				break;
			}
			// Quote reply. currentItem becomes the first item or null.
			case "GETSTK": {
				currentItem = new STKItem();
				ArrayList<STKItem> quoteItems = ParserTelegram.parseStock(ParserTelegram.ParserType.QUERY,
						PropertyLoader.readString(response.data)).items;
				currentItem = quoteItems.size() > 0 ? quoteItems.get(0) : null;
				hideProgress();
				if (currentItem != null) {
					String flag = getStockProperty(currentItem, "I_2");
					boolean isStarItem = !TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("Y");
					// A product flagged "Y" in I_2 is asked for again with a star, and useStarCode
					// is set. The second reply then takes the else branch and moves on to prices
					// and subscription.
					if (!useStarCode && isStarItem) {
						requestQuote("*" + currentItem.code);
						useStarCode = true;
						requestQuoteDetail(0, productCode);
					} else {
						hideProgress();
						messageHandler.sendEmptyMessage(MSG_REFRESH_PRICE);
						// Subscription is delayed by one second, after the quote request has
						// settled.
						messageHandler.sendEmptyMessageDelayed(MSG_SUBSCRIBE, 1000L);
					}
				} else {
					hideProgress();
				}
				// Launch parameters are used once. After the first quote, later GETRANGE replies
				// pick the first month instead.
				orderParams = null;
				break;
			}
			default:
				break;
			}
		} else {
			if (response.message != null && response.message.length() > 0) {
				showAlert(response.message);
			}
			resetConfirmState();
		}
		hideProgress();
	}

	/**
	 * Option product lists, used by the product menu and selectProduct in mode 2.
	 */
	protected void loadMonthLists() {
		monthNames = sPreference.getProperty("04_Name").split(",");
		monthCodes = sPreference.getProperty("04_Code").split(",");
	}

	/**
	 * Colours the confirm row by side. A buy first leg with a sell second leg gets the dark colour
	 * instead. It also removes LinearLayout02 from the row.
	 */
	protected void styleRow(View row, TradeInfo tradeInfo) {
		TradeUtility.getInstance();
		if (tradeInfo.getBsFlag().trim().equals("B")) {
			row.setBackgroundColor(TradeUtility.getBuyColor());
		} else if (tradeInfo.getBsFlag().trim().equals("S")) {
			row.setBackgroundColor(TradeUtility.getSellColor());
		}
		if (tradeInfo.getBsFlag().trim().equals("B") && tradeInfo.getBsFlag2().trim().equals("S")) {
			row.setBackgroundColor(getResources().getColor(R.color.warrant_tablecolum_background_dark));
		}
		((TextView) row.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
		LinearLayout layout = (LinearLayout) row.findViewById(R.id.LinearLayout02);
		((ViewGroup) layout.getParent()).removeView(layout);
	}

	/**
	 * A timeout clears the progress dialog and reopens submission, so the user can try again.
	 */
	@Override
	public void onTimeout() {
		hideProgress();
		resetConfirmState();
		ToastUtil.show(activity, "callbackTimeout !! ");
	}

	/**
	 * True for order type "0", "1", "2" or "6". initViews then matches the launch code against
	 * productCodes; for other types it matches monthCodes and builds an option code.
	 */
	protected boolean isFixedPriceType(String type) {
		if (!type.equals("0") && !type.equals("1") && !type.equals("2") && !type.equals("6")) {
			if (!type.equals("3") && orderParams[0].equals("7")) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Labels and preferences are loaded here, before initViews reads "03_" and "04_" lists from
	 * sPreference.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		sLabels = PropertyLoader.loadLabels(activity);
		sPreference = PropertyLoader.loadPreference(activity);
	}

	/**
	 * Wires every view and listener, then chooses the first product. The seek bar is set up before
	 * the price field so that updatePriceDisplay has a bar to write to.
	 */
	protected View initViews(View view) {
		onInitViews();
		setupBestFive();
		setupPriceSeekBar();
		(typeLayout = (RelativeLayout) view.findViewById(R.id.fo_layout_type)).setOnClickListener(typeClick);
		((TextView) view.findViewById(R.id.fo_tv_type)).setText(typeNames[0]);
		((TextView) topView.findViewById(R.id.tv_function_title)).setText(ACCInfo.translate("FO_TRADE_STOP_TITLE"));
		itemView = (TextView) view.findViewById(R.id.tv_item);
		priceBuyText = (TextView) view.findViewById(R.id.TV_PriceBuy);
		priceSellText = (TextView) view.findViewById(R.id.TV_PriceSell);
		priceDealText = (TextView) view.findViewById(R.id.TV_PriceDeal);
		(selectButton = (ImageView) view.findViewById(R.id.btn_select)).setOnClickListener(productMenuClick);
		(monthText = (TextView) view.findViewById(R.id.tv_month)).setOnClickListener(monthClick);
		(monthText2 = (TextView) view.findViewById(R.id.tv_month2)).setOnClickListener(monthClick);
		((RadioGroup) view.findViewById(R.id.rg_bs)).setOnCheckedChangeListener(bsChangeListener);
		((RadioGroup) view.findViewById(R.id.rg_bs1)).setOnCheckedChangeListener(bs1ChangeListener);
		((RadioGroup) view.findViewById(R.id.rg_bs2)).setOnCheckedChangeListener(bs2ChangeListener);
		priceDealText = (TextView) view.findViewById(R.id.TV_PriceDeal);
		priceBuyText = (TextView) view.findViewById(R.id.TV_PriceBuy);
		priceSellText = (TextView) view.findViewById(R.id.TV_PriceSell);
		dateText = (TextView) view.findViewById(R.id.tv_date);
		strikeText = (TextView) view.findViewById(R.id.tv_stprice);
		cpText = (TextView) view.findViewById(R.id.tv_cp);
		bsText = (TextView) view.findViewById(R.id.tv_bs);
		orcnGroup = (RadioGroup) view.findViewById(R.id.rg_orcn);
		otradeGroup = (RadioGroup) view.findViewById(R.id.rg_otrade);
		otradeButtons[0] = (RadioButton) view.findViewById(R.id.f_rb_otrade1);
		otradeButtons[1] = (RadioButton) view.findViewById(R.id.f_rb_otrade2);
		otradeButtons[2] = (RadioButton) view.findViewById(R.id.f_rb_otrade3);
		otradeButtons[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade4);
		orderSetup.setTradeButtons(otradeButtons);
		orderSetup.setPageMode(getPageMode());
		otradeGroup2 = (RadioGroup) view.findViewById(R.id.rg_otrade2);
		otradeButtons2[0] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_1);
		otradeButtons2[1] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_2);
		otradeButtons2[2] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_3);
		otradeButtons2[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_4);
		orderSetup.setTradeButtons2(otradeButtons2);
		orderSetup.setPageMode2(6);
		(priceButton = (Button) view.findViewById(R.id.btn_price)).setOnClickListener(priceClick);
		(priceButton1 = (Button) view.findViewById(R.id.btn_price1)).setOnClickListener(priceType1Click);
		(priceButton2 = (Button) view.findViewById(R.id.btn_price2)).setOnClickListener(priceType2Click);
		(futurePriceEdit = (EditText) view.findViewById(R.id.ET_PRICE_FUTURE)).setText("");
		moveEdit = (EditText) view.findViewById(R.id.ET_PRICE_MOVE);
		(moveBaseEdit = (EditText) view.findViewById(R.id.ET_PRICE_MOVE_BASE)).setTag("M1");
		twoEdit1 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_1);
		twoEdit2 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_2);
		priceInput = (EditText) view.findViewById(R.id.ET_Price);
		// stkItems is set only by a GETRANGE reply, so on a fresh page this is skipped.
		if (stkItems != null) {
			priceInput.setText(stkItems.get(0).dealPrice);
			updatePriceDisplay();
			priceInput.addTextChangedListener(amountWatcher);
		}
		// Tapping the price field empties it so a new price can be typed without deleting.
		priceInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceInput.setText("");
			}
		});
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		(priceDecButton = (ImageButton) view.findViewById(R.id.Price_Dec)).setOnClickListener(priceDownClick);
		(priceIncButton = (ImageButton) view.findViewById(R.id.Price_In)).setOnClickListener(priceUpClick);
		view.findViewById(R.id.iv_fo_stop_add).setOnClickListener(stopAddClick);
		view.findViewById(R.id.iv_fo_stop_dec).setOnClickListener(stopDecClick);
		view.findViewById(R.id.iv_fo_stop_move_add).setOnClickListener(moveAddClick);
		view.findViewById(R.id.iv_fo_stop_move_dec).setOnClickListener(moveDecClick);
		(priceTypeButton = (Button) view.findViewById(R.id.btn_f_move_price)).setOnClickListener(movePriceClick);
		(basePriceIncButton = (ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_add)).setOnClickListener(baseAddClick);
		(basePriceDecButton = (ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_dec)).setOnClickListener(baseDecClick);
		(orderTypeGroup = (RadioGroup) view.findViewById(R.id.rg_order_type)).setOnCheckedChangeListener(typeChangeListener);
		(twoIncButton1 = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_add1)).setOnClickListener(twoAdd1Click);
		(twoDecButton1 = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_dec1)).setOnClickListener(twoDec1Click);
		(twoIncButton2 = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_add2)).setOnClickListener(twoAdd2Click);
		(twoDecButton2 = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_dec2)).setOnClickListener(twoDec2Click);
		setBsFromCode(accInfo.getBsState());
		volumeEdit = (EditText) view.findViewById(R.id.ET_VOL);
		volume2Edit = (EditText) view.findViewById(R.id.ET_VOL2);
		view.findViewById(R.id.IV_VOL_DEC).setOnClickListener(volumeDownClick);
		view.findViewById(R.id.IV_VOL_ADD).setOnClickListener(volumeUpClick);
		(volume2DecButton = (ImageButton) view.findViewById(R.id.IV_VOL_DEC2)).setOnClickListener(volume2DownClick);
		(volume2IncButton = (ImageButton) view.findViewById(R.id.IV_VOL_ADD2)).setOnClickListener(volume2UpClick);
		bindInfoButtons();
		TextView totalValue = (TextView) view.findViewById(R.id.order_amuount_vale);
		loadProductLists();
		loadMonthLists();
		// Launch parameters: orderParams[2] is the product code, [3] the month, [5] the strike,
		// [7] the side and [9] "C" for call.
		if (orderParams != null) {
			String queryCode = orderParams[2];
			if (isFixedPriceType(orderParams[0])) {
				for (int i = 0; i < productCodes.length; i++) {
					if (productCodes[i].equals(queryCode)) {
						selectProduct(i);
					}
				}
				return view;
			}
			for (int i = 0; i < monthCodes.length; i++) {
				if (monthCodes[i].equals(queryCode)) {
					selectProduct(i);
					String code = orderParams[2];
					// The strike is left-padded to five digits, so "950" becomes "00950", before
					// month and year codes are added.
					StringBuilder price = new StringBuilder(orderParams[5]);
					while (price.length() < 5) {
						price.insert(0, "0");
					}
					pendingCode = code + price.toString() + TradeUtility.getMonthCode(orderParams[3].substring(4, 6), orderParams[9].equals("C"))
							+ tradeUtility.getYearCode(orderParams[3].substring(0, 4));
					messageHandler.sendEmptyMessage(MSG_QUERY_QUOTE);
				}
			}
			return view;
		}
		// After a restore, onStatusChange selects the product once the connection is back, so it
		// is not done here.
		if (!isRestored) {
			selectProduct(0);
		}
		return view;
	}

	/**
	 * In mode 3 a row tap applies at once and closes the dialog. Other modes store the choice and
	 * wait for the confirm button in monthClick.
	 */
	@Override
	public void onSelect(int position, FutureDateAdapter.DateItem item, String flag) {
		setSelection(position, item.code, item.month, flag);
		if (orderMode == 3) {
			setMonthText(1);
			messageHandler.sendEmptyMessage(MSG_QUERY_MONTH_QUOTE);
			dialog.dismiss();
		}
	}

	/**
	 * Mode 2 lists option products (monthNames); other modes list futures. The form is cleared
	 * before the new product's queries start.
	 */
	protected void showProductMenu() {
		String[] names = orderMode == 2 ? monthNames : productNames;
		(dialog = DialogHelper.showListDialog(activity, names, ACCInfo.translate("FO_PRODUCTS_W"), false,
				new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				clearState();
				selectProduct(position);
				dialog.cancel();
			}
		})).show();
	}

	protected void refreshQuoteView() {
		refreshBestFive();
	}

	/**
	 * Runs the checks before the confirm dialog and stops at the first failure with canSubmit
	 * reopened: account, certificate, form input, side, volume limit, then CA code.
	 */
	protected void checkOrder() {
		if (!canSubmit) {
			return;
		}
		canSubmit = false;
		if ((userInfo = getCurrentUserInfo()).getFcUDI() == null) {
			showAlert(ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
			canSubmit = true;
			return;
		}
		boolean caRequired = userInfo.getFcUDI().isCaRequired();
		String caapplyURL = null;
		// A CA-required account without a valid certificate either starts the certificate
		// application flow, when REDIRECT_CAAPPLY is "Y", or is sent to the exit dialog.
		if (caRequired && !CertUtil.isCertValid(activity, accInfo.getBrokerId(), getCurrentUserInfo().getAccountId())) {
			if (libAdapter.manager.hasParameter("REDIRECT_CAAPPLY")) {
				caapplyURL = ((String[]) libAdapter.manager.getParameter("REDIRECT_CAAPPLY"))[0];
			}
			if (caapplyURL != null && caapplyURL.equals("Y")) {
				TPLoginInfo info = new TPLoginInfo();
				info.SN = "G:" + accInfo.getBrokerId() + GlobalConfig.getMarketCode();
				info.TimeMargin = PropertyLoader.getTimeMargin();
				info.PhoneModel = DeviceInfo.model;
				info.PhoneIMEI = DeviceInfo.imei;
				TPLibAdapter adapter = libAdapter;
				new LoginStepListener(adapter.manager, info, adapter.callback).start();
			} else {
				showExitDialog();
			}
			canSubmit = true;
			return;
		}
		StringBuffer errors = checkInput(view);
		if (errors.length() > 0) {
			canSubmit = true;
			showAlert(errors.toString());
			return;
		}
		tradeInfo = buildTradeInfo(view);
		if (tpParameters.isSmFlag()) {
			tradeInfo.setCaInfo(AccountStyle.resolveStyle(activity, userInfo));
		}
		tradeInfo.setCertCode(SecurityUtils.getCertCode(activity, accInfo.getBrokerId(), userInfo.getAccountId()));
		if (tradeInfo.getBsFlag().trim().equals("")) {
			canSubmit = true;
			showAlert("請選擇買賣別!!");
			return;
		}
		// A non-empty item identity uses the option volume limits (FO_O_); otherwise the futures
		// limits (FO_F_). Codes in the "OTHERID" list use the other limit. For example, volume 30
		// against a limit of 10 alerts with the limit and stops.
		if (tradeInfo.getItemIdentity() != null && !tradeInfo.getItemIdentity().equals("")) {
			int volume = Integer.parseInt(tradeInfo.getVolume().trim());
			int limit = Integer.parseInt(ACCInfo.translate("FO_O_LIMIT"));
			int limitOther = Integer.parseInt(ACCInfo.translate("FO_O_LIMIT_OTHER"));
			if (isInList(ACCInfo.translate("FO_O_LIMIT_OTHERID"), tradeInfo.getItemCode())) {
				limit = limitOther;
			}
			if (volume > limit) {
				canSubmit = true;
				showAlert(accInfo.buildRangeMessage("FO_O_OUT_OF_RANGE", "\n", String.valueOf(limit)));
				return;
			}
		} else {
			int volume = Integer.parseInt(tradeInfo.getVolume().trim());
			int limit = Integer.parseInt(ACCInfo.translate("FO_F_LIMIT"));
			int limitOther = Integer.parseInt(ACCInfo.translate("FO_F_LIMIT_OTHER"));
			if (isInList(ACCInfo.translate("FO_F_LIMIT_OTHERID"), tradeInfo.getItemCode())) {
				limit = limitOther;
			}
			if (volume > limit) {
				canSubmit = true;
				showAlert(accInfo.buildRangeMessage("FO_F_OUT_OF_RANGE", "\n", String.valueOf(limit)));
				return;
			}
		}
		if (getCurrentUserInfo().getFcUDI().isCaRequired() && accInfo.isCaRequired()
				&& (tradeInfo.getCaCode() == null || tradeInfo.getCaCode().equals(""))) {
			showAlert(ACCInfo.translate("SNP_CASIGN_MSG"));
			canSubmit = true;
			return;
		}
		// showConfirm fills checkStatus, which showConfirmDialog then uses as the dialog's title
		// view.
		showConfirm(checkStatus = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null), tradeInfo);
		if (secureMode) {
			// In secure mode a cancelable setup validates prices first. Mode 3 needs both stop
			// prices inside the limits and on the right side of the deal price.
			if (isCancelable) {
				if (orderMode == 3) {
					boolean check1 = validatePrice(twoEdit1.getText());
					boolean check2 = validatePrice(twoEdit2.getText());
					if (check1 && check2) {
						if (checkStopPrice(tradeInfo)) {
							showConfirmDialog(checkStatus);
						} else {
							canSubmit = true;
						}
					} else {
						canSubmit = true;
					}
				} else if (validatePrice(priceInput.getText())) {
					showConfirmDialog(checkStatus);
				} else {
					canSubmit = true;
				}
			} else if (!confirming) {
				confirming = true;
				if (TPParameters.getInstance().getLoginMode() == 1) {
					String key = AppUtils.getStoredValue("HideTradeDialog", userGroup.getCurrentUser().getAccountId());
					if (FileUtils.readFile(activity, key) != null) {
						byte[] data = FileUtils.readFile(activity,
								AppUtils.getStoredValue("TWPD", userGroup.getCurrentUser().getAccountId()));
						tradeInfo.setCertData(CryptoUtil.decode(data));
						placeOrder();
					} else {
						showTpwdInputDialog();
					}
				} else if (TPParameters.getInstance().getType() != 0) {
					showTransactionPwdDialog();
				} else {
					placeOrder();
				}
			}
		} else {
			showConfirmDialog(checkStatus);
		}
	}

	/**
	 * Loads order setup and strategies, reads the order-kind names and codes, and starts with the
	 * first code as orderMode.
	 */
	@Override
	public void onCreateState(Bundle savedInstanceState) {
		super.onCreateState(savedInstanceState);
		(orderSetup = OrderSetup.getInstance()).init(tpParameters);
		orderSetup.load();
		StrategyInfo.reset();
		byte[] strategy = CryptoUtil.loadFile(activity, "strategy.txt");
		if (strategy != null) {
			AppUtils.loadStrategy(CryptoUtil.decode(strategy).split("\r\n"), StrategyInfo.getList());
		}
		userInfo = getUserInfo(accountType, 1);
		typeNames = activity.getResources().getStringArray(R.array.fo_stop_menu_text);
		orderMode = (typeCodes = activity.getResources().getIntArray(R.array.fo_stop_menu_code))[0];
		String limitPrice = ACCInfo.translate("LIMIT_PRICE");
		String marketPrice = ACCInfo.translate("MARKET_PRICE");
		String rangePrice = ACCInfo.translate("RANGE_MARKET");
		String byUser = ACCInfo.translate("USER_SETUP");
		priceTypeLabels = new String[] { limitPrice, marketPrice, rangePrice };
		marketLabels = new String[] { marketPrice, rangePrice };
		bsLabels = new String[] { byUser, marketPrice };
		priceLabels = new String[] { limitPrice, marketPrice, rangePrice };
		marketLabels2 = new String[] { marketPrice, rangePrice };
		// A restore reads back the saved type index, mode and message flag and drops the launch
		// parameters. The mode is only applied later, in onStatusChange.
		if (savedInstanceState == null) {
			isRestored = false;
		} else {
			selectedTypeIndex = savedInstanceState.getInt("selectTypeIndex");
			savedMode = savedInstanceState.getInt("MODE");
			isRestored = true;
			disableMsgShown = savedInstanceState.getBoolean("hasShowDisableOrderMsg", false);
			orderParams = null;
		}
		updateModeFlag();
	}

	/**
	 * The star is added only when missing, because pendingCode may already carry one from
	 * requestQuote. The push listener is registered once.
	 */
	protected void subscribeQuote(String code) {
		String value = useStarCode && !code.startsWith("*") ? "*" + code : code;
		PublishTelegram.getInstance().register("P", value);
		if (!PushManager.getInstance().isSubscribed(quoteHandlerListener)) {
			PushManager.getInstance().subscribe(quoteHandlerListener);
		}
	}

	/**
	 * Modes 0, 1 and 3 take futures products and start MSG_QUERY_PRODUCT. Mode 2 takes option
	 * products and starts the option file chain. Other modes leave the product unchanged.
	 */
	protected void selectProduct(int index) {
		if (orderMode != 0 && orderMode != 1 && orderMode != 3) {
			if (orderMode == 2) {
				itemView.setText(monthNames[index]);
				itemView.setTag(monthCodes[index]);
				productName = monthNames[index];
				productCode = monthCodes[index];
				messageHandler.sendEmptyMessage(MSG_QUERY_OPTION_FILE);
			}
		} else {
			itemView.setText(productNames[index]);
			itemView.setTag(productCodes[index]);
			productName = productNames[index];
			productCode = productCodes[index];
			messageHandler.sendEmptyMessage(MSG_QUERY_PRODUCT);
		}
		// useStarCode is recomputed for each product, with the option or future quote type
		// depending on mode, and also decides whether the price bar is shown.
		boolean enabled = useStarCode = checkQuoteEnabled(productCode, orderMode == 2 ? BestFive.OPTION_TYPE : BestFive.FUTURE_TYPE);
		setPriceBarVisible(view, enabled);
	}

	/**
	 * Exact match against each comma-separated entry, with no trimming: "A,B" contains "B" but not
	 * " B".
	 */
	protected boolean isInList(String codes, String code) {
		String[] products = codes.split(",");
		boolean isInList = false;
		for (String str : products) {
			if (code.equals(str)) {
				isInList = true;
			}
		}
		return isInList;
	}

	/** setupBestFiveView under the name the stop-order page (v4) overrides. */
	public void setupBestFive() {
		setupBestFiveView();
	}

	/**
	 * Mode 3 hides the best-five widget. Other modes show it with fixed text sizes and let a
	 * tapped row fill the price.
	 */
	public void setupBestFiveView() {
		BestFiveOrderView bestFive = bestFiveView = (BestFiveOrderView) view.findViewById(R.id.BestFive);
		if (orderMode == 3) {
			((View) bestFiveWidget).setVisibility(View.GONE);
			return;
		}
		bestFive.setStageMode(3);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(ViewUtil.dpToPx(activity, 20));
		bestFiveView.setTopTextSize(ViewUtil.dpToPx(activity, 16));
		bestFiveView.setTopHeight(ViewUtil.dpToPx(activity, 20));
		bestFiveView.invalidate();
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.BuySellClickListener() {
			@Override
			public void onBuyClick(STKItem item, int tag, String priceStr) {
				// A tapped price fills ET_Price only in modes 0 and 2, while the price is a limit
				// and the price is not blank or "--".
				if (orderMode != 0 && orderMode != 2) {
					return;
				}
				if (priceMode == ORDERTYPE_LIMITPRICE && !TextUtils.isEmpty(priceStr) && !priceStr.equals("--")) {
					priceInput.setText(priceStr);
				}
			}

			@Override
			public void onSellClick(STKItem item, int tag, String priceStr) {
				if (orderMode != 0 && orderMode != 2) {
					return;
				}
				if (priceMode == ORDERTYPE_LIMITPRICE && !TextUtils.isEmpty(priceStr) && !priceStr.equals("--")) {
					priceInput.setText(priceStr);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return initViews(view);
	}

	@Override
	protected void resetConfirmState() {
		super.resetConfirmState();
		// The base reset does not know about canSubmit, so it is reopened here.
		canSubmit = true;
	}

	/**
	 * Signs the order before sending. CA or auto-sign accounts get certificates and a signature
	 * over the formatted raw data. The others get only signed data when a sign format exists.
	 */
	public void signOrder() {
		if (isReadOnly()) {
			return;
		}
		boolean caRequired = userInfo.getFcUDI().isCaRequired();
		boolean autoSign = accInfo.isAutoSign();
		if (autoSign || caRequired) {
			if (tpParameters.getSignFormat() != null) {
				String rawData = queryRawData(1, tpParameters.getSignFormat());
				tradeInfo.setCertA(CertUtil.getCertA(activity, brokerId, getCurrentUserInfo().getAccountId()));
				tradeInfo.setCertB(CertUtil.getCertB(activity, brokerId, getCurrentUserInfo().getAccountId()));
				tradeInfo.setCertCode(SecurityUtils.getCertCode(activity, brokerId, userInfo.getAccountId()));
				// A non-zero sign mode adds a NUL character to the end of the raw data before
				// hashing.
				String sMessage = tpParameters.getSignMode() != 0 ? rawData + '\0' : rawData;
				String hash = SignUtils.buildSignData(tradeInfo, sMessage);
				SecurityUtils.loadCert(activity, brokerId, getCurrentUserInfo().getAccountId());
				try {
					tradeInfo.setSignature(CertUtil.sign(activity, brokerId, getCurrentUserInfo().getAccountId(), hash,
							tpParameters.getProcedure() == 1));
				} catch (Exception e) {
					e.printStackTrace();
					// On a signing failure, confirming is cleared. placeOrder still calls
					// sendOrder, which then refuses and shows the certificate alert.
					confirming = false;
					showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
				}
			}
		} else if (tpParameters.getSignFormat() != null) {
			String rawData = queryRawData(1, tpParameters.getSignFormat());
			tradeInfo.setSignedData(SignUtils.buildSignedData(rawData));
		}
	}

	/**
	 * null resets the series labels to "--" in black. A quote sets date, strike, call or put (tag
	 * "C" or "P") and side (tag "B" or "S"). buildTradeInfo later reads these tags.
	 */
	protected void showOptionQuote(OptionQuote quote) {
		if (quote == null) {
			dateText.setText("--");
			strikeText.setText("--");
			cpText.setText("--");
			cpText.setTextColor(Color.BLACK);
			bsText.setText("--");
			bsText.setTextColor(Color.BLACK);
		} else {
			dateText.setText(quote.dateCode);
			strikeText.setText(quote.strikePrice);
			if (quote.isCall) {
				cpText.setText(getString(R.string.option_text_call));
				cpText.setTextColor(Color.RED);
				cpText.setTag("C");
			} else {
				cpText.setText(getString(R.string.option_text_put));
				cpText.setTextColor(Color.GREEN);
				cpText.setTag("P");
			}
			if (quote.isBuy) {
				bsText.setText(activity.getResources().getString(R.string.option_text_buy));
				bsText.setTextColor(Color.RED);
				bsText.setTag("B");
				view.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_BUY));
				priceSeekBar.setSideState(1, BaseTrade.BACKGROUND_BUY);
			} else {
				bsText.setText(activity.getResources().getString(R.string.option_text_sell));
				bsText.setTextColor(Color.GREEN);
				bsText.setTag("S");
				view.setBackgroundColor(getResources().getColor(BaseTrade.BACKGROUND_SELL));
				priceSeekBar.setSideState(2, BaseTrade.BACKGROUND_SELL);
			}
			view.invalidate();
		}
	}

	@Override
	protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fo_order_stop_v2, container, false);
	}

	/**
	 * Sends only when the account is in the order's account list, confirming is set and the volume
	 * is not empty.
	 */
	protected void sendOrder() {
		String accountNo = userInfo.getFcUDI().getAccountNo();
		boolean contains = tradeInfo.getAccountNoList().contains(accountNo);
		if (contains && confirming && !tradeInfo.getVolume().equals("")) {
			String orderData = TelegramBuilder2.buildOrderData(userInfo, tradeInfo, GlobalConfig.buildCacheKey(), DeviceInfo.imei,
					PropertyLoader.getTimeMargin(), "G:" + brokerId);
			// The volume is cleared after the data is built, so sending the same tradeInfo again
			// fails the check above.
			tradeInfo.setVolume("");
			telegramId = PublishTelegram.getInstance().sendOrder("p", "TP_SERVER", accInfo.getBrokerId(), orderData, this);
		} else {
			if (!contains) {
				showAlert("下單程序失敗,下單帳號[" + accountNo + "]");
			} else {
				showAlert("下單程序失敗,請確認您的憑證是否正常!!");
			}
			resetConfirmState();
			hideProgress();
		}
	}

	/**
	 * Applies a price mode to ET_Price. Limit mode prefills the deal price, shows ROD and checks
	 * it. Market ("市價", tag "M") and range market ("範圍市價", tag "N") lock the field, hide ROD and
	 * check IOC. The seek bar is enabled only in limit mode.
	 */
	protected void setPriceMode(int mode) {
		switch (mode) {
		case ORDERTYPE_LIMITPRICE: {
			priceMode = ORDERTYPE_LIMITPRICE;
			StringBuffer limitText = new StringBuffer("");
			if (currentItem != null && !TextUtils.isEmpty(currentItem.dealPrice)) {
				limitText.append(currentItem.dealPrice);
			}
			priceInput.setText(limitText, TextView.BufferType.EDITABLE);
			priceInput.setEnabled(true);
			priceInput.setInputType(NUMBER_INPUT);
			priceInput.postInvalidate();
			priceInput.setTag("M1");
			priceIncButton.setEnabled(true);
			priceDecButton.setEnabled(true);
			view.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
			orcnGroup.check(R.id.f_rb_rod);
			updatePriceField(priceInput);
			break;
		}
		case ORDERTYPE_MARKETPRICE: {
			priceMode = ORDERTYPE_MARKETPRICE;
			StringBuffer marketText = new StringBuffer("市價");
			priceInput.setText(marketText, TextView.BufferType.EDITABLE);
			priceInput.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, marketText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceInput.setEnabled(false);
			priceIncButton.setEnabled(false);
			priceDecButton.setEnabled(false);
			priceInput.setTag("M");
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.postInvalidate();
			view.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
			orcnGroup.check(R.id.f_rb_ioc);
			priceSeekBar.clearValue();
			break;
		}
		case ORDERTYPE_RANGEPRICE: {
			priceMode = ORDERTYPE_RANGEPRICE;
			StringBuffer rangeText = new StringBuffer("範圍市價");
			priceInput.setText(rangeText, TextView.BufferType.EDITABLE);
			priceInput.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, rangeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceInput.setEnabled(false);
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.postInvalidate();
			priceIncButton.setEnabled(false);
			priceDecButton.setEnabled(false);
			priceInput.setTag("N");
			view.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
			orcnGroup.check(R.id.f_rb_ioc);
			priceSeekBar.clearValue();
			break;
		}
		// An unknown mode falls back to an empty limit price and then restores the last
		// time-in-force in secure mode.
		default:
			priceMode = ORDERTYPE_LIMITPRICE;
			priceInput.setText("", TextView.BufferType.EDITABLE);
			priceInput.setEnabled(true);
			priceInput.setInputType(NUMBER_INPUT);
			priceInput.postInvalidate();
			view.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
			orcnGroup.check(R.id.f_rb_rod);
			checkRodRadio();
			break;
		}
		if (priceMode != ORDERTYPE_LIMITPRICE) {
			disablePriceBar();
		} else {
			priceSeekBar.setEnable(true);
		}
	}

	/**
	 * Applies a new quote: modes 1 and 3 use market price, the others limit. It then fills the
	 * quote labels and rebuilds the seek bar from the new limits.
	 */
	protected void refreshPrices() {
		if (currentItem != null) {
			if (orderMode != 1 && orderMode != 3) {
				setPriceMode(ORDERTYPE_LIMITPRICE);
			} else {
				setPriceMode(ORDERTYPE_MARKETPRICE);
			}
			priceDealText.setText(currentItem.dealPrice);
			priceDealText.setOnClickListener(priceValueClick);
			priceBuyText.setText(currentItem.buyPrice);
			priceBuyText.setOnClickListener(priceValueClick);
			priceSellText.setText(currentItem.sellPrice);
			priceSellText.setOnClickListener(priceValueClick);
			((TextView) view.findViewById(R.id.tv_buy_vol)).setText(currentItem.buyVolume);
			((TextView) view.findViewById(R.id.tv_sell_vol)).setText(currentItem.sellVolume);
			refreshBestFive();
			setupPriceSeekBar();
			updatePriceDisplay();
		}
	}

	/**
	 * The bar gets its listeners and price range only when a quote is loaded; without a quote it
	 * is cleared and locked.
	 */
	protected void setupPriceSeekBar() {
		(priceSeekBar = (PriceSeekBar) view.findViewById(R.id.SeekBar)).setTickSize(1);
		if (priceSeekBar != null) {
			priceSeekBar.clearValue();
		}
		if (currentItem != null && priceSeekBar != null) {
			priceSeekBar.setOrderADDListener(priceUpListener);
			priceSeekBar.setOrderDECListener(priceDownListener);
			priceSeekBar.setOrderSeekListener(seekBarListener);
			priceSeekBar.setPriceRange(currentItem.marketType, currentItem.productType, currentItem.refPrice,
					currentItem.upLimit, currentItem.downLimit, productCode);
			return;
		}
		if (currentItem == null) {
			disablePriceBar();
		}
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
	}

	/**
	 * Needs a quote. Star-code products may first ask for extra product information ("04"). The
	 * comma-separated reply goes into selectedCode, and success, failure and timeout all continue
	 * with MSG_ORDER_CHECK.
	 */
	@Override
	@SuppressLint("InflateParams")
	public void onConfirmClick() {
		if (currentItem == null) {
			return;
		}
		super.onConfirmClick();
		selectedCode = null;
		if (!Properties.getInstance().isSkipQuoteQuery && useStarCode) {
			showProgress("");
			STKItem item = currentItem;
			requestProductInfo(item, item.code, "04", new TelegramCallback() {
				@Override
				public void onTelegramResult(TelegramResponse response) {
					hideProgress();
					if (response.isSuccess()) {
						String code = ParserTelegram.parseText(response.data);
						if (!TextUtils.isEmpty(code)) {
							selectedCode = code.split(",");
						}
					} else {
						showToastMessage(response.message);
					}
					messageHandler.sendEmptyMessage(MSG_ORDER_CHECK);
				}

				@Override
				public void onTimeout() {
					hideProgress();
					showToastMessage("查詢商品盤別逾時");
					messageHandler.sendEmptyMessage(MSG_ORDER_CHECK);
				}
			});
		} else {
			messageHandler.sendEmptyMessage(MSG_ORDER_CHECK);
		}
	}

	/**
	 * Mode 2 keeps no month rows, so only selection is updated there.
	 */
	protected void setBsType(String bsflag) {
		if (selection != null) {
			selection.bs = bsflag;
			if (orderMode != 2) {
				selectionList.get(selection.index).bs = bsflag;
			}
		}
	}

	/**
	 * Mode 3 uses the numbered first-leg titles at size 16; the other modes use plain titles at
	 * 20.
	 */
	protected void setTitleSize(boolean isSmaller) {
		TextView bs = (TextView) view.findViewById(R.id.tv_title_bs1);
		TextView otrade = (TextView) view.findViewById(R.id.tv_title_otrade1);
		TextView condition = (TextView) view.findViewById(R.id.tv_title_condition1);
		TextView vol = (TextView) view.findViewById(R.id.tv_title_vol1);
		TextView price = (TextView) view.findViewById(R.id.tv_title_price1);
		if (isSmaller) {
			bs.setText(activity.getResources().getString(R.string.fo_stop_title_bs1));
			otrade.setText(activity.getResources().getString(R.string.fo_stop_title_otrade1));
			condition.setText(activity.getResources().getString(R.string.fo_stop_title_orcn1));
			vol.setText(activity.getResources().getString(R.string.fo_stop_title_vol1));
			price.setText(activity.getResources().getString(R.string.fo_stop_title_price1));
			bs.setTextSize(16.0F);
			otrade.setTextSize(16.0F);
			condition.setTextSize(16.0F);
			vol.setTextSize(16.0F);
			price.setTextSize(16.0F);
		} else {
			bs.setText(activity.getResources().getString(R.string.fo_stop_title_bs));
			otrade.setText(activity.getResources().getString(R.string.fo_stop_title_otrade));
			condition.setText(activity.getResources().getString(R.string.fo_stop_title_orcn));
			vol.setText(activity.getResources().getString(R.string.fo_stop_title_vol));
			price.setText(activity.getResources().getString(R.string.fo_stop_title_price));
			bs.setTextSize(20.0F);
			otrade.setTextSize(20.0F);
			condition.setTextSize(20.0F);
			vol.setTextSize(20.0F);
			price.setTextSize(20.0F);
		}
	}

	/**
	 * TradeUtility computes the next or previous tick from the current quote.
	 */
	protected void changePrice(EditText priceEdit, TradeUtility.PriceChangeType type) {
		priceEdit.setText(TradeUtility.changePrice(priceEdit.getText().toString(), currentItem, type));
	}

	/**
	 * The row is styled, the detail text is built and then set on checkStatus's TV_Data, with
	 * extra fields applied last.
	 */
	protected View showConfirm(View confirmView, TradeInfo tradeInfo) {
		styleRow(confirmView, tradeInfo);
		String orderDetail = buildConfirmText(tradeInfo);
		bindExtras(confirmView, tradeInfo);
		((TextView) checkStatus.findViewById(R.id.TV_Data)).setText(orderDetail);
		applyExtraFields(confirmView, tradeInfo);
		return confirmView;
	}

	@Override
	public BaseTrade.PageOrderType getDefaultOrderType() {
		return BaseTrade.PageOrderType.FuturesOptions;
	}

	/**
	 * Saves the values that onCreateState reads back; the price mode is stored too.
	 */
	@Override
	public void onSaveState(Bundle state) {
		super.onSaveState(state);
		state.putInt("selectTypeIndex", selectedTypeIndex);
		state.putInt("MODE", orderMode);
		state.putInt("PRICE", priceMode);
		state.putBoolean("hasShowDisableOrderMsg", disableMsgShown);
	}

	/**
	 * Shows the rows for the current mode. Second-leg rows start hidden, and the main side radios
	 * are hidden in mode 2, where the side comes from the option series.
	 */
	protected void updateLayoutByMode() {
		LinearLayout touchPrice = (LinearLayout) view.findViewById(R.id.layout_touch_price_fo);
		LinearLayout movePrice = (LinearLayout) view.findViewById(R.id.layout_touch_price_move);
		LinearLayout optionStPrice = (LinearLayout) view.findViewById(R.id.layout_stprice);
		LinearLayout month = (LinearLayout) view.findViewById(R.id.layout_month);
		LinearLayout withinLimitBar = (LinearLayout) view.findViewById(R.id.layout_priceseekbar);
		if (priceSeekBar.isRangeVisible()) {
			withinLimitBar.setVisibility(View.VISIBLE);
		} else {
			withinLimitBar.setVisibility(View.GONE);
		}
		RadioButton rodMode = (RadioButton) view.findViewById(R.id.f_rb_rod);
		priceSeekBar.setEnable(true);
		LinearLayout nowPriceInside = (LinearLayout) view.findViewById(R.id.layout_nowpriceinside);
		LinearLayout orderType = (LinearLayout) view.findViewById(R.id.layout_ordertype);
		LinearLayout month2 = (LinearLayout) view.findViewById(R.id.layout_month2);
		LinearLayout bs1 = (LinearLayout) view.findViewById(R.id.layout_bs1);
		LinearLayout touchPriceTwo = (LinearLayout) view.findViewById(R.id.layout_touch_price_two);
		LinearLayout price = (LinearLayout) view.findViewById(R.id.layout_price);
		LinearLayout price1 = (LinearLayout) view.findViewById(R.id.layout_price1);
		view.findViewById(R.id.layout_bs2).setVisibility(View.GONE);
		((View) view.findViewById(R.id.rg_bs).getParent()).setVisibility(orderMode == 2 ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.layout_otrade2).setVisibility(View.GONE);
		view.findViewById(R.id.layout_orcn2).setVisibility(View.GONE);
		view.findViewById(R.id.layout_vol2).setVisibility(View.GONE);
		view.findViewById(R.id.layout_price2).setVisibility(View.GONE);
		orderSetup.setPageMode(getPageMode());
		if (orderMode == 0) {
			touchPrice.setVisibility(View.VISIBLE);
			movePrice.setVisibility(View.GONE);
			optionStPrice.setVisibility(View.GONE);
			month.setVisibility(View.VISIBLE);
			month2.setVisibility(View.GONE);
			nowPriceInside.setVisibility(View.VISIBLE);
			orderType.setVisibility(View.GONE);
			bs1.setVisibility(View.GONE);
			price.setVisibility(View.VISIBLE);
			price1.setVisibility(View.GONE);
			touchPriceTwo.setVisibility(View.GONE);
			rodMode.setVisibility(View.VISIBLE);
			rodMode.setChecked(true);
			setTitleSize(false);
		} else if (orderMode == 1) {
			touchPrice.setVisibility(View.GONE);
			movePrice.setVisibility(View.VISIBLE);
			optionStPrice.setVisibility(View.GONE);
			month.setVisibility(View.VISIBLE);
			month2.setVisibility(View.GONE);
			nowPriceInside.setVisibility(View.VISIBLE);
			orderType.setVisibility(View.GONE);
			bs1.setVisibility(View.GONE);
			price.setVisibility(View.VISIBLE);
			price1.setVisibility(View.GONE);
			touchPriceTwo.setVisibility(View.GONE);
			rodMode.setVisibility(View.GONE);
			((RadioButton) view.findViewById(R.id.f_rb_ioc)).setChecked(true);
			setTitleSize(false);
			disablePriceBar();
		} else if (orderMode == 2) {
			touchPrice.setVisibility(View.VISIBLE);
			movePrice.setVisibility(View.GONE);
			optionStPrice.setVisibility(View.VISIBLE);
			month.setVisibility(View.GONE);
			month2.setVisibility(View.GONE);
			nowPriceInside.setVisibility(View.VISIBLE);
			orderType.setVisibility(View.GONE);
			bs1.setVisibility(View.GONE);
			price.setVisibility(View.VISIBLE);
			price1.setVisibility(View.GONE);
			touchPriceTwo.setVisibility(View.GONE);
			((TableRow) view.findViewById(R.id.option_tr_item1)).setOnClickListener(optionClick);
			rodMode.setVisibility(View.VISIBLE);
			rodMode.setChecked(true);
			setTitleSize(false);
			disablePriceBar();
		} else if (orderMode == 3) {
			touchPrice.setVisibility(View.GONE);
			movePrice.setVisibility(View.GONE);
			optionStPrice.setVisibility(View.GONE);
			month.setVisibility(View.GONE);
			month2.setVisibility(View.VISIBLE);
			if (priceSeekBar.isRangeVisible()) {
				withinLimitBar.setVisibility(View.GONE);
			}
			nowPriceInside.setVisibility(View.GONE);
			orderType.setVisibility(View.VISIBLE);
			bs1.setVisibility(View.VISIBLE);
			price.setVisibility(View.GONE);
			price1.setVisibility(View.VISIBLE);
			touchPriceTwo.setVisibility(View.VISIBLE);
			rodMode.setVisibility(View.GONE);
			((RadioButton) view.findViewById(R.id.f_rb_ioc)).setChecked(true);
			setTitleSize(true);
			((RadioGroup) view.findViewById(R.id.rg_order_type)).check(R.id.rb_same);
			updateStopLabels();
		}
	}

	@Override
	public void onPageShow() {
		super.onPageShow();
		showDisableMsg();
	}

	/**
	 * Without a quote, or for empty, non-numeric, limit-up or limit-down text, the price is
	 * accepted. Only numeric text is checked against the product's limits.
	 */
	protected boolean checkPriceRange(String priceStr) {
		if (currentItem == null) {
			return true;
		}
		if (!priceStr.equals("") && priceStr.matches(PRICE_PATTERN) && !priceStr.contains("漲停")
				&& !priceStr.contains("跌停")) {
			return isPriceInLimit(priceStr, productCode, currentItem.marketType);
		}
		return true;
	}

	/**
	 * Alerts when the price is outside the limits and returns the result, so callers only need to
	 * test the boolean.
	 */
	protected boolean validatePrice(CharSequence price) {
		boolean isInLimit = checkPriceRange(price.toString());
		if (!isInLimit) {
			showAlert(accInfo.buildMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
		}
		return isInLimit;
	}

	/**
	 * Checks the form for the current mode. Missing product, month or stop price returns a single
	 * message at once. Empty price and empty volume messages are joined with "\n". Mode 3 then
	 * checks the first side and, for rb_diff, the second side and volume, where zero or less gives
	 * FO_Q_IS_ZERO.
	 */
	protected StringBuffer checkInput(View form) {
		StringBuffer msg = new StringBuffer();
		if (itemView.getText().toString().equals("")) {
			return msg.append(ACCInfo.translate("FO_PRODUCTS_W"));
		}
		if (orderMode == 0) {
			if (monthText.getText().toString().equals("")) {
				return msg.append(ACCInfo.translate("FO_PRODUCTS_W"));
			}
			if (futurePriceEdit == null || futurePriceEdit.getText().toString().equals("")) {
				return msg.append(ACCInfo.translate("FO_STOP_W"));
			}
		} else if (orderMode == 1) {
			if (monthText.getText().toString().equals("")) {
				return msg.append(ACCInfo.translate("FO_PRODUCTS_W"));
			}
			if (moveEdit == null || moveEdit.getText().toString().equals("")) {
				return msg.append(ACCInfo.translate("FO_STOP_W"));
			}
		} else if (orderMode == 2) {
			if (dateText == null || dateText.getText().toString().equals("--")) {
				return msg.append(ACCInfo.translate("FO_PRODUCTS_W"));
			}
			if (futurePriceEdit == null || futurePriceEdit.getText().toString().equals("")) {
				return msg.append(ACCInfo.translate("FO_STOP_W"));
			}
		} else if (orderMode == 3) {
			if (twoEdit1 == null || twoEdit2 == null) {
				return msg.append(ACCInfo.translate("FO_STOP_W"));
			}
			if (twoEdit1.getText().toString().equals("")) {
				return msg.append(ACCInfo.translate("FO_STOP_W"));
			}
			if (twoEdit2.getText().toString().equals("")) {
				return msg.append(ACCInfo.translate("FO_STOP_W"));
			}
		}
		if (orderMode != 2 && !((RadioButton) form.findViewById(R.id.f_rb_buy)).isChecked()
				&& !((RadioButton) form.findViewById(R.id.f_rb_sell)).isChecked()) {
			return msg.append(ACCInfo.translate("FO_BS_W"));
		}
		if (priceInput.getText().toString().equals("")) {
			msg.append(ACCInfo.translate("FO_P_EMPTY"));
		}
		if (((TextView) form.findViewById(R.id.ET_VOL)).getText().toString().equals("")) {
			if (msg.length() > 0) {
				msg.append("\n");
			}
			msg.append(ACCInfo.translate("FO_Q_EMPTY"));
		}
		if (orderMode == 3) {
			if (!((RadioButton) form.findViewById(R.id.f_rb_buy1)).isChecked()
					&& !((RadioButton) form.findViewById(R.id.f_rb_sell1)).isChecked()) {
				return msg.append(ACCInfo.translate("FO_BS_W"));
			}
			// True only when rb_diff is checked.
			if (orderTypeGroup.getCheckedRadioButtonId() != R.id.rb_same && orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
				if (!((RadioButton) form.findViewById(R.id.f_rb_buy2)).isChecked()
						&& !((RadioButton) form.findViewById(R.id.f_rb_sell2)).isChecked()) {
					return msg.append(ACCInfo.translate("FO_BS_W"));
				}
				String volume2Text = volume2Edit.getText().toString();
				if (!volume2Text.equals("")) {
					if (Integer.parseInt(volume2Text) <= 0) {
						if (msg.length() > 0) {
							msg.append("\n");
						}
						msg.append(ACCInfo.translate("FO_Q_IS_ZERO"));
					}
				} else {
					if (msg.length() > 0) {
						msg.append("\n");
					}
					msg.append(ACCInfo.translate("FO_Q_EMPTY"));
				}
			}
		}
		return msg;
	}

	/**
	 * Disables the send button and shows progress, then signs. An empty user password stops here
	 * with a toast and reopens submission.
	 */
	@Override
	public void placeOrder() {
		sendButton.setEnabled(false);
		showProgress(ACCInfo.translate("ORDER_PROCESSING"));
		signOrder();
		if (userInfo.getPassword().equals("")) {
			ToastUtil.show(activity, ACCInfo.translate("O_USERPWD_W"));
			resetConfirmState();
			hideProgress();
			return;
		}
		sendOrder();
	}

	/**
	 * Resets every field of the form. The push listener is removed first so that a late update
	 * cannot merge into a quote that is being discarded.
	 */
	protected void clearState() {
		if (PushManager.getInstance().isSubscribed(quoteHandlerListener)) {
			PushManager.getInstance().unsubscribe(quoteHandlerListener);
		}
		itemView.setText("");
		currentItem = null;
		priceInput.setText("");
		volumeEdit.setText("1");
		monthText.setText("");
		selection = null;
		priceDealText.setText("");
		priceBuyText.setText("");
		priceSellText.setText("");
		((TextView) view.findViewById(R.id.tv_buy_vol)).setText("");
		((TextView) view.findViewById(R.id.tv_sell_vol)).setText("");
		// Modes 2, 6 and 7 also reset the option series labels to "--".
		if (orderMode == 2 || orderMode == 6 || orderMode == 7) {
			if (dateText != null) {
				dateText.setText("--");
			}
			strikeText.setText("--");
			bsText.setText("--");
			bsText.setTextColor(Color.BLACK);
			cpText.setText("--");
			cpText.setTextColor(Color.BLACK);
		}
		clearBestFiveView();
		moveEdit.setText("");
		moveBaseEdit.setText("");
		futurePriceEdit.setText("");
		twoEdit1.setText("");
		twoEdit2.setText("");
		clearExtraInputs();
		// Radio defaults are restored only on groups currently shown, so hidden groups of other
		// modes keep their state.
		if (otradeGroup != null && otradeGroup.isShown()) {
			otradeGroup.check(R.id.f_rb_otrade1);
		}
		if (orcnGroup != null && orcnGroup.isShown()) {
			orcnGroup.check(R.id.f_rb_rod);
		}
		RadioGroup bsGroup = (RadioGroup) view.findViewById(R.id.rg_bs);
		if (bsGroup != null && bsGroup.isShown()) {
			bsGroup.check(R.id.f_rb_buy);
		}
		if (orderMode == 3) {
			RadioGroup bsGroup1 = (RadioGroup) view.findViewById(R.id.rg_bs1);
			if (bsGroup1 != null && bsGroup1.isShown()) {
				bsGroup1.check(R.id.f_rb_buy1);
			}
			if (orderTypeGroup != null && orderTypeGroup.isShown()) {
				if (orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
					RadioGroup bsGroup2 = (RadioGroup) view.findViewById(R.id.rg_bs2);
					if (bsGroup2 != null && bsGroup2.isShown()) {
						bsGroup2.check(R.id.f_rb_buy2);
					}
					RadioGroup otradeGroupSecond = (RadioGroup) view.findViewById(R.id.rg_otrade2);
					if (otradeGroupSecond != null && otradeGroupSecond.isShown()) {
						otradeGroupSecond.check(R.id.f_rb_otrade2_1);
					}
					RadioGroup orcnGroup2 = (RadioGroup) view.findViewById(R.id.rg_orcn2);
					if (orcnGroup2 != null && orcnGroup2.isShown()) {
						orcnGroup2.check(R.id.f_rb_ioc2);
					}
				}
				orderTypeGroup.check(R.id.rb_same);
			}
		}
		disablePriceBar();
	}

	@Override
	public void updatePriceDisplay() {
		updatePriceField(priceInput);
	}

	/**
	 * Builds the confirm text for the current mode, with a closing note: a buy trigger must be
	 * above market and a sell trigger below, otherwise the order is sent at once.
	 */
	protected String buildConfirmText(TradeInfo tradeInfo) {
		prepareConfirmView(checkStatus);
		String orderDetail;
		if (orderMode == 0) {
			orderDetail = "商品：" + tradeInfo.getItemName() + "\n月份：" + tradeInfo.getMonthName() + "\n買賣："
					+ tradeInfo.getBsText() + "\n條件：" + tradeInfo.getConditionText() + "\n倉別：" + tradeInfo.getPosition()
					+ "\n價格：" + tradeInfo.getPriceText()
					+ LINE + "觸發價格：" + tradeInfo.getTriggerPrice()
					+ LINE + "數量：" + tradeInfo.getVolume() + "\u3000口";
		} else if (orderMode == 1) {
			String priceBase = tradeInfo.getMoveBase();
			// The move-stop base tags "M" and "N" are shown as the market labels; a typed base is
			// shown as it is.
			if (tradeInfo.getMoveBase().equals("M")) {
				priceBase = "市價";
			} else if (tradeInfo.getMoveBase().equals("N")) {
				priceBase = "範圍市價";
			}
			orderDetail = "商品：" + tradeInfo.getItemName() + "\n買賣：" + tradeInfo.getBsText() + "\n月份："
					+ tradeInfo.getMonthName() + "\n條件：" + tradeInfo.getConditionText() + "\n倉別：" + tradeInfo.getPosition()
					+ "\n價格：" + tradeInfo.getPriceText()
					+ LINE + "移動停損點：" + tradeInfo.getMoveStopValue()
					+ "\n觸價基準價：" + priceBase
					+ LINE + "數量：" + tradeInfo.getVolume() + "\u3000口";
		} else if (orderMode == 2) {
			orderDetail = "商品：" + tradeInfo.getItemName() + LINE + "買賣："
					+ tradeInfo.getBsText() + "\n月份：" + tradeInfo.getMonthName() + "(履約價格:" + tradeInfo.getDealPrice()
					+ ")\nC／P：" + tradeInfo.getCpText() + "\n條件：" + tradeInfo.getConditionText() + "\n倉別："
					+ tradeInfo.getPosition() + "\n價格：" + tradeInfo.getPriceText()
					+ LINE + "觸發價格：" + tradeInfo.getTriggerPrice()
					+ LINE + "數量：" + tradeInfo.getVolume() + "\u3000口";
		} else if (orderMode == 3) {
			String textStopLoss = ((TextView) view.findViewById(R.id.fo_order_stop_textview_stoploss)).getText().toString();
			String textTakeProfit = ((TextView) view.findViewById(R.id.fo_order_stop_textview_takeprofit)).getText().toString();
			orderDetail = "商品：" + tradeInfo.getItemName() + "\n月份：" + tradeInfo.getMonthName()
					+ LINE + "買賣1：" + padRight6(tradeInfo.getBsText()) + "買賣2："
					+ padRight6(tradeInfo.getBsText2()) + "\n條件1：" + padRight6(tradeInfo.getConditionText()) + "條件2："
					+ padRight6(tradeInfo.getConditionText2())
					+ "\n倉別1：" + padRight6(tradeInfo.getPosition()) + "倉別2：" + padRight6(tradeInfo.getPosition2())
					+ "\n價格1：" + padRight6(tradeInfo.getPriceText()) + "價格2：" + padRight6(tradeInfo.getPriceText2())
					+ LINE + textStopLoss + "：" + tradeInfo.getStopLoss() + "\n" + textTakeProfit + "："
					+ tradeInfo.getTakeProfit() + LINE + "數量1：" + tradeInfo.getVolume()
					+ "\u3000口  數量2：" + tradeInfo.getVolume2() + "\u3000口";
		} else {
			orderDetail = "";
		}
		return orderDetail + "\n註：買進觸發價須高於市價，賣出觸發價須低於市價，否則立即送出。";
	}

	/**
	 * Builds the order from the form. Order kinds are "0" for mode 0, "1" for 1, "3" for 2 and "2"
	 * for 3. Precondition: currentItem is not null, which onConfirmClick ensures before checkOrder
	 * runs.
	 */
	protected TradeInfo buildTradeInfo(View form) {
		TradeInfo tradeInfo = new TradeInfo();
		if (orderMode == 0) {
			if (!monthText.getText().toString().equals("")) {
				tradeInfo.setMonth(monthText.getText().toString());
				tradeInfo.setMonthName(monthText.getText().toString());
				tradeInfo.setItemCode(getProductCode());
			}
			if (futurePriceEdit != null && !futurePriceEdit.getText().toString().equals("")) {
				String priceStr = futurePriceEdit.getText().toString();
				if (!priceStr.equals("--")) {
					tradeInfo.setTriggerPrice(priceStr);
				}
				tradeInfo.setOrderKind("0");
			}
		} else if (orderMode == 1) {
			if (!monthText.getText().toString().equals("")) {
				tradeInfo.setMonth(monthText.getText().toString());
				tradeInfo.setMonthName(monthText.getText().toString());
				tradeInfo.setItemCode(getProductCode());
			}
			if (moveEdit != null && !moveEdit.getText().toString().equals("")) {
				String priceStr = moveEdit.getText().toString();
				// Tag "M1" means a typed base, so the text is sent. Otherwise the tag ("M") is
				// sent as the base.
				String baseStr = moveBaseEdit.getTag().toString();
				if (moveBaseEdit.getTag().toString().equals("M1")) {
					baseStr = moveBaseEdit.getText().toString();
				}
				if (!priceStr.equals("--")) {
					tradeInfo.setMoveStopValue(priceStr);
					tradeInfo.setMoveBase(baseStr);
				}
			}
			tradeInfo.setOrderKind("1");
		} else if (orderMode == 2) {
			if (dateText != null && !dateText.getText().toString().equals("--")) {
				tradeInfo.setMonth(dateText.getText().toString());
				tradeInfo.setMonthName(dateText.getText().toString());
				tradeInfo.setDealPrice(strikeText.getText().toString());
				tradeInfo.setDealPriceText(strikeText.getText().toString());
				tradeInfo.setCpType(cpText.getTag().toString());
				tradeInfo.setCpText(cpText.getText().toString());
			}
			tradeInfo.setItemCode(itemView.getTag().toString());
			if (futurePriceEdit != null && !futurePriceEdit.getText().toString().equals("")) {
				String priceStr = futurePriceEdit.getText().toString();
				if (!priceStr.equals("--")) {
					tradeInfo.setTriggerPrice(priceStr);
				}
			}
			tradeInfo.setOrderKind("3");
		} else if (orderMode == 3) {
			tradeInfo.setItemCode(getProductCode());
			if (!twoEdit1.getText().toString().equals("")) {
				String priceStr = twoEdit1.getText().toString();
				if (!priceStr.equals("--")) {
					tradeInfo.setStopPrice1(priceStr);
				}
			}
			if (!twoEdit2.getText().toString().equals("")) {
				String priceStr = twoEdit2.getText().toString();
				if (!priceStr.equals("--")) {
					tradeInfo.setStopPrice2(priceStr);
				}
			}
			tradeInfo.setMonth(monthText.getText().toString());
			tradeInfo.setMonthName(monthText.getText().toString());
			tradeInfo.setOrderKind("2");
		}
		// Mode 2 takes the side from bsText's tag, set by showOptionQuote; "--" or no tag leaves
		// the side empty, which checkOrder rejects.
		if (orderMode != 2) {
			if (((RadioButton) form.findViewById(R.id.f_rb_buy)).isChecked()) {
				tradeInfo.setBsFlag("B");
				tradeInfo.setBsText("買");
			} else if (((RadioButton) form.findViewById(R.id.f_rb_sell)).isChecked()) {
				tradeInfo.setBsFlag("S");
				tradeInfo.setBsText("賣");
			}
		} else {
			String buyOrSell = (String) bsText.getTag();
			if (!TextUtils.isEmpty(buyOrSell) && !buyOrSell.equals("--")) {
				tradeInfo.setBsFlag((String) bsText.getTag());
				tradeInfo.setBsText(tradeInfo.getBsFlag().equals("B") ? "買" : "賣");
			} else {
				tradeInfo.setBsFlag("");
				tradeInfo.setBsText("");
			}
		}
		tradeInfo.setTimeInForce("");
		String rodText;
		// Time-in-force codes: IOC is "2", FOK is "1", and ROD stays "".
		if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_ioc) {
			tradeInfo.setTimeInForce("2");
			rodText = "IOC";
		} else if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_fok) {
			tradeInfo.setTimeInForce("1");
			rodText = "FOK";
		} else {
			rodText = "ROD";
		}
		String otradeText = getOtradeType();
		tradeInfo.setTradeType(orderSetup.getTradeTypeCode(otradeGroup));
		if (otradeText.equals("當沖")) {
			tradeInfo.setDayTrade("Y");
		}
		// "市價" becomes flag "M" and "範圍市價" flag "N"; any other non-empty text is sent as both flag
		// and price.
		String priceText = priceInput.getText().toString();
		if (!priceText.equals("")) {
			if (priceText.equals("市價")) {
				tradeInfo.setPriceFlag("M");
			} else if (priceText.equals("範圍市價")) {
				tradeInfo.setPriceFlag("N");
			} else {
				tradeInfo.setPriceFlag(priceText);
				tradeInfo.setPriceValue(priceText);
			}
		}
		String quantity = ((TextView) form.findViewById(R.id.ET_VOL)).getText().toString();
		// Only a positive volume is set, so "0" leaves it unset.
		if (!quantity.equals("") && Integer.parseInt(quantity) > 0) {
			tradeInfo.setVolume(quantity);
		}
		tradeInfo.setOrderMemo(orderMemoEdit.getText().toString());
		tradeInfo.setItemName(itemView.getText().toString());
		tradeInfo.setConditionText(rodText);
		tradeInfo.setPosition(otradeText);
		if (otradeText.equals("當沖")) {
			tradeInfo.setDayTrade("Y");
		} else {
			tradeInfo.setDayTrade("");
		}
		tradeInfo.setPriceText(priceText);
		// Mode 3 overrides the side from rg_bs1 and the month from monthText2.
		if (orderMode == 3) {
			if (((RadioButton) form.findViewById(R.id.f_rb_buy1)).isChecked()) {
				tradeInfo.setBsFlag("B");
				tradeInfo.setBsText("買");
			} else if (((RadioButton) form.findViewById(R.id.f_rb_sell1)).isChecked()) {
				tradeInfo.setBsFlag("S");
				tradeInfo.setBsText("賣");
			}
			tradeInfo.setMonth(monthText2.getText().toString());
			tradeInfo.setMonthName(monthText2.getText().toString());
			Button price1Button = (Button) form.findViewById(R.id.btn_price1);
			Button price2Button = (Button) form.findViewById(R.id.btn_price2);
			// rb_same copies every first-leg value into the second leg.
			if (orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_same) {
				if (price1Button.getText().toString().equals("市價")) {
					tradeInfo.setPriceFlag("M");
				} else if (price1Button.getText().toString().equals("範圍市價")) {
					tradeInfo.setPriceFlag("N");
				}
				tradeInfo.setPriceText(price1Button.getText().toString());
				tradeInfo.setTradeType2(tradeInfo.getTradeType());
				tradeInfo.setBsFlag2(tradeInfo.getBsFlag());
				tradeInfo.setVolume2(tradeInfo.getVolume());
				tradeInfo.setPriceFlag2(tradeInfo.getPriceFlag());
				tradeInfo.setTimeInForce2(tradeInfo.getTimeInForce());
				tradeInfo.setDayTrade2(tradeInfo.getDayTrade());
				tradeInfo.setBsText2(tradeInfo.getBsText());
				tradeInfo.setConditionText2(tradeInfo.getConditionText());
				tradeInfo.setPosition2(tradeInfo.getPosition());
				tradeInfo.setPriceText2(tradeInfo.getPriceText());
			} else if (orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
				String otradeText2 = getOtradeType2();
				tradeInfo.setTradeType2(orderSetup.getTradeTypeCode(otradeGroup2));
				if (((RadioButton) form.findViewById(R.id.f_rb_buy2)).isChecked()) {
					tradeInfo.setBsFlag2("B");
					tradeInfo.setBsText2("買");
				} else if (((RadioButton) form.findViewById(R.id.f_rb_sell2)).isChecked()) {
					tradeInfo.setBsFlag2("S");
					tradeInfo.setBsText2("賣");
				}
				String quantity2 = volume2Edit.getText().toString();
				if (!quantity2.equals("") && Integer.parseInt(quantity2) > 0) {
					tradeInfo.setVolume2(quantity2);
				}
				String priceText1 = price1Button.getText().toString();
				if (!priceText1.equals("")) {
					if (priceText1.equals("市價")) {
						tradeInfo.setPriceFlag("M");
					} else if (priceText1.equals("範圍市價")) {
						tradeInfo.setPriceFlag("N");
					}
				}
				tradeInfo.setPriceText(priceText1);
				String priceText2 = price2Button.getText().toString();
				if (!priceText2.equals("")) {
					if (priceText2.equals("市價")) {
						tradeInfo.setPriceFlag2("M");
					} else if (priceText2.equals("範圍市價")) {
						tradeInfo.setPriceFlag2("N");
					}
				}
				tradeInfo.setPriceText2(priceText2);
				tradeInfo.setTimeInForce2("");
				RadioGroup orcnGroup2 = (RadioGroup) form.findViewById(R.id.rg_orcn2);
				String rodText2;
				if (orcnGroup2.getCheckedRadioButtonId() == R.id.f_rb_ioc2) {
					tradeInfo.setTimeInForce2("2");
					rodText2 = "IOC";
				} else if (orcnGroup2.getCheckedRadioButtonId() == R.id.f_rb_fok2) {
					tradeInfo.setTimeInForce2("1");
					rodText2 = "FOK";
				} else {
					rodText2 = "ROD";
				}
				tradeInfo.setConditionText2(rodText2);
				tradeInfo.setPosition2(otradeText2);
				if (otradeText2.equals("當沖")) {
					tradeInfo.setDayTrade2("Y");
				}
			}
		}
		applyExtraInfo(form, tradeInfo);
		String dealPrice = currentItem.dealPrice;
		tradeInfo.priceCode = dealPrice != null ? dealPrice : "";
		return tradeInfo;
	}

	@Override
	public void onInitViews() {
		super.onInitViews();
		setPriceBarVisible(view, false);
	}

	/**
	 * Clears and locks the seek bar. Modes without a typed limit price use this.
	 */
	protected void disablePriceBar() {
		priceSeekBar.clearValue();
		priceSeekBar.setEnable(false);
	}

	protected String getOtradeType() {
		return orderSetup.getTradeTypeName(otradeGroup);
	}

	protected String getOtradeType2() {
		return orderSetup.getTradeTypeName(otradeGroup2);
	}

	/**
	 * After a restore, the first state-0 event on channel "S" reapplies the saved mode and selects
	 * the first product. isRestored is cleared first so later events skip this.
	 */
	@Override
	protected void onStatusChange(TelegramEvent event) {
		if (event.state == 0 && event.type.equals("S") && isRestored) {
			isRestored = false;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					orderMode = savedMode;
					((TextView) view.findViewById(R.id.fo_tv_type)).setText(typeNames[selectedTypeIndex]);
					clearState();
					updateLayoutByMode();
					selectProduct(0);
				}
			});
		}
	}

	/**
	 * Label sets by type: 0 is price types, 1 market labels, 2 price labels and 3 the second
	 * market labels; any other type gives null.
	 */
	public String[] getLabels(int type) {
		return type == 0 ? priceTypeLabels : type == 1 ? marketLabels : type == 2 ? priceLabels : type == 3 ? marketLabels2 : null;
	}

	@Override
	protected void onDataChanged(int type) {
		// The old user is kept so that the disable message is shown again only after a switch to
		// another account.
		UserInfo old = this.userInfo;
		super.onDataChanged(type);
		if (!this.userInfo.isSameAccount(old)) {
			showDisableMsg();
		}
	}

	/**
	 * Turns the quote code into the product code by dropping any leading "*" and the month suffix;
	 * with no quote it returns "".
	 */
	protected String getProductCode() {
		String code;
		if (currentItem != null) {
			String itemCode = currentItem.code;
			if (itemCode.startsWith("*")) {
				itemCode = itemCode.substring(1);
			}
			// a month text containing "W" drops three trailing characters, otherwise two
			code = (orderMode == 3 ? monthText2 : monthText).getText().toString().contains("W")
					? itemCode.substring(0, itemCode.length() - 3) : itemCode.substring(0, itemCode.length() - 2);
		} else {
			code = "";
		}
		return code;
	}

	@Override
	public int getTradeTypeIndex() {
		return 1;
	}

	/**
	 * The chosen month; bs is "B", "S" or "".
	 */
	public class SelectedItem {
		public int index = 0;
		public String code = "";
		public String name = "";
		public String bs = "";
	}

	class ProductMenuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showProductMenu();
		}
	}

	/**
	 * Seek bar button: it records the step direction, lets applyPriceStep move the price, and
	 * shows the result in white.
	 */
	private class PriceStepClick implements View.OnClickListener {
		TradeUtility.PriceChangeType changeType;

		public PriceStepClick(TradeUtility.PriceChangeType type) {
			changeType = type;
		}

		@Override
		public void onClick(View v) {
			// Without a quote there are no limits or ticks to step by, so the press is ignored.
			if (currentItem == null) {
				return;
			}
			pendingStep = changeType == TradeUtility.PriceChangeType.increase ? 1 : 2;
			priceInput.setText(applyPriceStep(priceInput.getText().toString()));
			priceInput.setTextColor(Color.WHITE);
			updatePriceDisplay();
		}
	}
}
