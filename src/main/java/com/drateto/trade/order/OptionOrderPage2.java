/*
 * Runs the options order-entry page, for both single-leg orders and two-leg spreads, from choosing
 * the underlying item to sending the signed order. Choosing an item queues uiHandler message 4,
 * which requests the option file. The GETFILE reply fills the strike tables and queues message 0,
 * which requests the item quote. The GETSTK reply queues message 3 to fill the form and message 8,
 * one second later, to subscribe to pushes. A submit click goes through message 10, then
 * onSubmitRequest, the confirm dialog or password steps, submitOrderFlow, signAndSend and
 * sendOrder. These methods share currentItem, pendingItem, orderKey, orderKey2, multiLeg, and the
 * prefill state inputLocked and accountLabels, and the flags submitReady and confirming stop a
 * second submit.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.base.R;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.model.OptionListModel;
import com.drateto.securities.model.OptionTableModel;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderRequest;
import com.drateto.securities.object.OrderSigner;
import com.drateto.securities.object.OrderTelegram;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStepListener;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppLog;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.CaStore;
import com.drateto.securities.utility.CertUtility;
import com.drateto.securities.utility.SecureStorage;
import com.drateto.securities.utility.SignEncoder;
import com.drateto.securities.utility.SignUtility;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.setup.OrderSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.OptionPriceView;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.dialog.DialogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OptionOrderPage2 extends BaseTrade2 implements TelegramCallback {

	/**
	 * The text shows the chosen item's display name and the tag holds its code; selectItem sets
	 * both, and requestStockQuote reads the tag.
	 */
	private TextView itemIdView;// 商品
	private TextView dateView;// 月份
	private TextView strikeView;// 行使價
	private TextView callPutView;// Call/Put

	/**
	 * The eight leg views of a spread are assigned by bindLegViews only while multiLeg is true, so
	 * they stay null until spread mode has been selected once.
	 */
	private TextView firstLegDateView;// 月份
	private TextView secondLegDateView;// 月份
	private TextView firstLegStrikeView;// 行使價
	private TextView secondLegStrikeView;// 行使價
	private TextView firstLegCallPutView;// Call/Put
	private TextView secondLegCallPutView;// Call/Put
	/**
	 * In spread mode the side text of each leg is the only record of buy or sell; buildTradeInfo,
	 * validateOrder and refreshBestFive all compare it against the buy and sell labels.
	 */
	private TextView firstLegSideView;
	private TextView secondLegSideView;

	/**
	 * Group of position (order type) buttons; getOrderTypeKey passes it to
	 * tradeSetup.getPositionType to get the key that picks the order type from tpParameters.
	 */
	private RadioGroup tradeTypeGroup;

	/**
	 * Shared OrderSetup instance holding the page mode (2 for single leg, 3 for spread), the
	 * position buttons and the selection that fillPopOptionArgs prepares for PopOption.
	 */
	private OrderSetup tradeSetup;

	/**
	 * Group of ROD, IOC and FOK buttons; getValidityFlag turns the checked one into "", "2" or "1"
	 * and getValidityName into its label.
	 */
	private RadioGroup validityGroup;

	/**
	 * Holds the three o_rb_otrade buttons, which belong to the position group; applyOptionArgs
	 * matches their tags against accountLabels[0] to restore a prefilled position.
	 */
	private RadioButton[] validityButtons = new RadioButton[3];

	/**
	 * Created on the first item click and reused after that, so its select listener is attached
	 * only once.
	 */
	private ViewPagerPopWindow itemPopup;

	/**
	 * Display names parallel to itemCodes: loadItemTables splits both from configuration, and the
	 * same index pairs a name with its code in selectItem and selectItemIndex.
	 */
	private String[] itemNames;

	private String[] itemCodes;

	/**
	 * Strike list parsed from the option file; it stays null until a GETFILE reply arrives, and
	 * optionPickClick does nothing while it is null.
	 */
	private String[] optionList;

	/**
	 * Items parsed from the GETSTK reply: index 0 becomes currentItem (first leg) and index 1,
	 * when present, becomes pendingItem (second leg).
	 */
	private ArrayList<STKItem> stockItems;

	/** The second leg's item of a spread (null for one leg). */
	private STKItem pendingItem;

	/**
	 * Replaced in loadPriceTable with the parsed option file's price table and handed to PopOption
	 * through fillPopOptionArgs.
	 */
	private LinkedHashMap<String, BigDecimal[]> priceTable = new LinkedHashMap<String, BigDecimal[]>();

	/**
	 * Replaced in loadPriceTable with the parsed option table, and passed to the popup alongside
	 * priceTable.
	 */
	private LinkedHashMap<String, String[]> optionTable = new LinkedHashMap<String, String[]>();
	/**
	 * Parsed from a GETOPTEX reply; fillPopOptionArgs needs it for the popup's default month and
	 * returns early while it is null.
	 */
	private OptionData optionData;

	/**
	 * Its text is also the price mode that other code checks: the best-five taps,
	 * validateLimitPrice and applyStockItem compare it with the limit-price label.
	 */
	private Button priceTypeButton;

	/**
	 * Read from tpParameters; a value of 1 disables the spread radio button in onCreateView and
	 * fillFromArgs.
	 */
	int accountType = 0;

	/**
	 * Limit, market and range-market names in that order, so a list index equals the priceMode
	 * value that setPriceMode sets.
	 */
	private String[] allPriceTypeNames;

	/**
	 * Offered alone when the item's configuration restricts it to limit orders (flagYN is "Y").
	 */
	private String[] limitOnlyPriceTypeNames;

	/**
	 * Offered for spreads and for items with no limit-only restriction when range market is
	 * disabled.
	 */
	private String[] limitAndMarketPriceTypeNames;

	private SegmentedRadioGroup sideGroup;// 買賣別

	/**
	 * Code from the STKITEM argument with a leading "*" removed; when set, buildOrderKeys uses it
	 * as orderKey instead of composing one from accountLabels.
	 */
	private String targetIdCode;
	protected boolean multiLeg = false;

	/**
	 * Re-entry guard for onSubmitRequest: it is cleared when a submit starts and set again on each
	 * early exit and when the confirm dialog is answered or dismissed with back.
	 */
	private boolean submitReady = true;

	/**
	 * Entries of the form key=value that mapDisplayName searches; signAndSend consults it only
	 * when it is not null.
	 */
	private String[] codeNameMap = null;

	/**
	 * Lines of the POPU_O file; null means not loaded yet, which makes a GETSTK reply send message
	 * 6 (load) instead of 7 (apply).
	 */
	private String[] popConfig = null;

	/**
	 * Maps an item code to a comma-separated flag string; loadOptionFlags reads its second field
	 * and falls back to the "FITEM" entry.
	 */
	private LinkedHashMap<String, String> configMap = new LinkedHashMap<String, String>();

	/**
	 * Extra argument appended to the stock query built in requestStockQuote.
	 */
	protected String queryExtra = "";

	/**
	 * Code of the selected underlying, set by selectItem; it prefixes orderKey in quoteHandler and
	 * names the option file in requestOptionData.
	 */
	private String currentCode = "";

	private String currentName = "";

	/**
	 * Subscription codes for the first and second leg, built by quoteHandler or buildOrderKeys and
	 * joined by buildOrderCode.
	 */
	private String orderKey = "";

	private String orderKey2 = "";

	/**
	 * Strategy id taken from a spread quote in quoteHandler and written to the order by
	 * buildTradeInfo as its strategy id.
	 */
	private String bankSignData = "";

	/**
	 * Bound only when spread mode is selected; until then it is null, so code that reads it runs
	 * only in spread mode.
	 */
	protected OptionPriceView priceOrderView = null;

	/**
	 * Set by updateCurrencyLabel when the item has a foreign-currency label; it makes buildSummary
	 * append the currency name and buildTradeInfo copy the currency code tag.
	 */
	private boolean hasCurrencyLabel = false;

	protected PriceDetailView priceDetailView = null;

	/**
	 * Writes the limit-up placeholder into the price field and moves the bar to its top;
	 * buildTradeInfo and validateOrder later replace the placeholder with
	 * currentItem.upLimitPrice.
	 */
	private View.OnClickListener limitUpClick = new View.OnClickListener() {

		public void onClick(View v) {
			showLimitUpPrice();
			priceSeekBar.selectLimitUp();
		}
	};

	/**
	 * Mirror of limitUpClick for the limit-down placeholder, resolved later to
	 * currentItem.downLimitPrice.
	 */
	private View.OnClickListener limitDownClick = new View.OnClickListener() {

		public void onClick(View v) {
			showLimitDownPrice();
			priceSeekBar.selectLimitDown();
		}
	};

	/**
	 * While the user drags, the price derived from the bar's progress is written into ET_Price;
	 * when the drag stops, the bar snaps to whatever text ended up there and the display is
	 * refreshed.
	 */
	private SeekBar.OnSeekBarChangeListener seekChange = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			priceSeekBar.setPrice(priceInput.getText().toString());
			refreshPriceDisplay();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress changes made by code (setPrice, resetProgress) are ignored here, so
			// refreshing the bar does not feed back into the price text.
			if (fromUser) {
				EditText priceDataView = (EditText) pageView.findViewById(R.id.ET_Price);
				priceSeekBar.updateFromProgress(priceDataView);
			}
		}
	};

	/**
	 * Receives PopOption's selection as message 1 with an OptionQuote, shows it, and builds the
	 * subscription codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler quoteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				OptionQuote quote = (OptionQuote) msg.obj;

				showQuote(quote);

				String code1 = currentCode;

				// Weekly contracts have an eight-character month containing W after the first
				// position; the eighth character then replaces "O" in the code, so a code ABO with
				// month yyyyMMW2 becomes AB2.
				if ((quote.firstMonth.indexOf("W") > 0) && (quote.firstMonth.length() == 8)) {
					code1 = currentCode.replace("O", quote.firstMonth.substring(7, 8));
				}

				// The key is the code, the strike code, the month code (characters 4 to 5 of the
				// month, together with call or put), then the year code from the first four
				// characters.
				orderKey = code1 + quote.firstStrikeCode + TradeUtility.getMonthCode(quote.firstMonth.substring(4, 6),
						quote.firstCall) + tradeUtility.getYearCode(quote.firstMonth.substring(0, 4));

				// The message is only queued and is handled after this method returns, so the
				// orderKey2 set below is already in place when message 1 calls buildOrderCode.
				uiHandler.sendEmptyMessage(1);

				if (multiLeg) {
					bankSignData = quote.strategyId;

					code1 = currentCode;

					if ((quote.secondMonth.indexOf("W") > 0) && (quote.secondMonth.length() == 8)) {
						code1 = currentCode.replace("O", quote.secondMonth.substring(7, 8));
					}

					orderKey2 = code1 + quote.secondStrikeCode + TradeUtility.getMonthCode(quote.secondMonth.substring(4, 6),
							quote.secondCall) + tradeUtility.getYearCode(quote.secondMonth.substring(0, 4));
				}
			}
		}
	};
	PopOption optionPopup;
	/**
	 * "Y" limits the single-leg price type list to limit orders unless range market is enabled;
	 * loadOptionFlags sets it.
	 */
	private String flagYN = "N";
	/**
	 * Current price mode: 0 limit, 1 market, 2 range market, -1 before any mode is set;
	 * priceItemClick copies tapped prices only in modes 0 and -1.
	 */
	private int priceMode = -1;

	/**
	 * Step direction for nextTickPrice: 1 takes the next higher ladder entry, 2 the next lower
	 * one, and 0 describes the step size; nextTickPrice resets it to 0 after each call.
	 */
	private int priceAdjustMode = 0;

	/**
	 * Opens the strike picker with the current selection prefilled and quoteHandler as the target
	 * of the result.
	 */
	private View.OnClickListener optionPickClick = new View.OnClickListener() {
		public void onClick(View v) {

			if (optionList == null) {
				return;
			}

			fillPopOptionArgs();

			optionPopup =
				new PopOption(
					activity,
					optionList,
					tradeSetup.getSelection(),
					quoteHandler,
					false,
					multiLeg);
			optionPopup.show(v);
		}
	};

	/**
	 * Picking an item clears the whole form first, so nothing from the previous item is left when
	 * selectItem starts the new load.
	 */
	private View.OnClickListener itemPopClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (itemPopup == null) {
				itemPopup = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Option);
				itemPopup.setOnItemSelectListener(new ViewPagerPopWindow.OnItemSelectListener() {
					@Override
					public void onItemSelect(String item) {
						resetForm();
						selectItem(0, item);
					}
				});
			}
			itemPopup.show(v);
		}

	};

	private View.OnClickListener priceItemClick = new View.OnClickListener() {
		public void onClick(View v) {

			TextView item = (TextView) v;

			String price = item.getText().toString();

			// Skips the placeholders "-", "" and "--" that the price rows show when there is no
			// quote.
			if (!price.equals("-") && !price.equals("") && !price.equals("--")) {
				if ((priceMode == 0) || (priceMode == -1)) {
					priceInput.setText(price);
				}
			}
		}
	};

	private View.OnClickListener setPriceClick = new View.OnClickListener() {
		public void onClick(View args0) {

			// A spread always gets limit and market; a single leg gets all three types when range
			// market is enabled, otherwise limit only when flagYN is "Y", otherwise limit and
			// market.
			final String[] modeTypes =
				((multiLeg) ? limitAndMarketPriceTypeNames : ((tpParameters.isRangeMarketEnabled()) ? allPriceTypeNames
						: ((flagYN.equals("Y")) ? limitOnlyPriceTypeNames : limitAndMarketPriceTypeNames)));

			actionDialog =
				DialogHelper.createListDialog(
					activity,
					modeTypes,
					ACCInfo.translate("MSG_FUNC"),
					false,
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
							// The chosen index is passed straight to setPriceMode and
							// setValidityMode, which relies on every name array listing limit,
							// market and range market in that order.
							setPriceMode(index);
							setValidityMode(index);
							priceTypeButton.setText(modeTypes[index]);

							actionDialog.dismiss();
						}
					});
			actionDialog.show();
		}
	};

	/**
	 * Switches the layout between a single leg (mode 2: best five, seek bar, buy and sell buttons)
	 * and a spread (mode 3: spread price view and two leg rows), then resets price and selection
	 * state.
	 */
	private RadioGroup.OnCheckedChangeListener tradeModeChanged = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			LinearLayout orderLayout =
				(LinearLayout) pageView.findViewById(R.id.layout_option_best5);

			LinearLayout mOrderLayout =
				(LinearLayout) pageView.findViewById(R.id.layout_option_price);

			RadioGroup ot = (SegmentedRadioGroup) pageView.findViewById(R.id.o_rg_otrade);

			RadioGroup orcn = (SegmentedRadioGroup) pageView.findViewById(R.id.o_rg_orcn);

			RadioButton o_rb_otrade1 = (RadioButton) pageView.findViewById(R.id.o_rb_otrade1);
			RadioButton o_rb_rod = (RadioButton) pageView.findViewById(R.id.o_rb_rod);

			LinearLayout seekBar =
				(LinearLayout) pageView.findViewById(R.id.layout_priceseekbar);
			LinearLayout buy_sell =
				(LinearLayout) pageView.findViewById(R.id.layout_option_bs);

			LinearLayout buy_sell1 =
				(LinearLayout) pageView.findViewById(R.id.layout_stprice1);
			LinearLayout buy_sell2 =
				(LinearLayout) pageView.findViewById(R.id.layout_stprice2);

			// Clears the previous selection before the mode changes, so a single-leg pick is not
			// reused as a spread or the reverse.
			tradeSetup.clear();

			if (checkedId == R.id.o_rb_single) {

				tradeSetup.setMode(2);

				orderLayout.setVisibility(View.VISIBLE);

				mOrderLayout.setVisibility(View.GONE);

				o_rb_rod.setVisibility(View.VISIBLE);

				o_rb_otrade1.setEnabled(true);
				o_rb_rod.setEnabled(true);

				ot.check(R.id.o_rb_otrade1);
				orcn.check(R.id.o_rb_rod);

				seekBar.setVisibility(View.VISIBLE);

				multiLeg = false;

				if (priceInput != null) {
					priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}

				pageView.findViewById(R.id.layout_option_best5).setVisibility(View.VISIBLE);
				pageView.findViewById(R.id.so_layout_PriceView).setVisibility(View.VISIBLE);

				buy_sell.setVisibility(View.VISIBLE);
				buy_sell1.setVisibility(View.VISIBLE);
				buy_sell2.setVisibility(View.GONE);

				// The listener is removed while the check is cleared, so sideChanged's unchecked
				// branch does not run; it is attached again right after.
				sideGroup.setOnCheckedChangeListener(null);
				sideGroup.clearCheck();
				sideGroup.setOnCheckedChangeListener(sideChanged);

				if (priceOrderView != null)
					priceOrderView.setOrderPriceListener(null);

				refreshLayoutState();

			} else if (checkedId == R.id.o_rb_mult) {

				tradeSetup.setMode(3);

				orderLayout.setVisibility(View.GONE);

				mOrderLayout.setVisibility(View.VISIBLE);

				seekBar.setVisibility(View.GONE);

				buy_sell.setVisibility(View.GONE);
				buy_sell1.setVisibility(View.GONE);
				buy_sell2.setVisibility(View.VISIBLE);

				priceOrderView =
					(OptionPriceView) pageView
						.findViewById(R.id.OptionPriceView);

				ot.check(R.id.o_rb_otrade1);
				o_rb_rod.setVisibility(View.GONE);
				// Spreads hide ROD and preselect IOC, the same rule applyStockItem and
				// setValidityMode follow for spreads.
				orcn.check(R.id.o_rb_ioc);

				multiLeg = true;

				if (priceInput != null) {
					// Spread prices can be negative, because setPriceFromSides subtracts one leg's
					// price from the other, hence the signed input type.
					priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_SIGNED
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}

				pageView.findViewById(R.id.layout_option_best5).setVisibility(View.GONE);
				pageView.findViewById(R.id.so_layout_PriceView).setVisibility(View.GONE);

				priceOrderView.setOrderPriceListener(priceItemClick);

				refreshLayoutState();
			}
			// Rebinds the leg view fields for the newly chosen mode before anything below reads
			// them.
			bindLegViews();

			priceSeekBar.setBarBackground(0, BaseTrade.NONE_BACKGROUND);
			pageView.setBackgroundColor(getResources().getColor(BaseTrade.NONE_BACKGROUND));
			priceSeekBar.resetProgress();

			bindLegViews();

			// Resets to limit pricing; with a spread and an item loaded this fills in the derived
			// spread price.
			setPriceMode(0);

			tradeSetup.reset();

			// When arguments are pending (inputLocked), only the loaded items are dropped and the
			// form is not cleared, so applyOptionArgs can still fill the fields from
			// accountLabels.
			if (!inputLocked) {
				resetForm();
			} else {
				if (stockItems != null)
					stockItems.clear();

				currentItem = null;
				pendingItem = null;
			}
		}
	};

	/**
	 * Sets up the price bar for a tab: tab 0 wires the limit-up and limit-down buttons and other
	 * tabs wire the step touch listeners. The bar is coloured by the checked side, and the item's
	 * reference and limit prices are loaded only when currentItem exists.
	 */
	private void setupPriceBar(int tab) {

		priceSeekBar = (PriceSeekBar) pageView.findViewById(R.id.SeekBar);
		priceSeekBar.setMode(tab);
		priceSeekBar.resetProgress();

		if (priceSeekBar != null) {
			priceSeekBar.resetProgress();
			if (sideGroup != null) {
				if (sideGroup.getCheckedRadioButtonId() == R.id.rb_buy) {
					priceSeekBar.setBarBackground(1, BaseTrade.BUY_BACKGROUND);
				}
				else if (sideGroup.getCheckedRadioButtonId() == R.id.rb_sell) {
					priceSeekBar.setBarBackground(2, BaseTrade.SELL_BACKGROUND);
				}
			}
		}

		if ((currentItem != null) && (priceSeekBar != null)) {

			if (tab == 0) {
				priceSeekBar.setOrderUPListener(limitUpClick);
				priceSeekBar.setOrderDNListener(limitDownClick);
			}
			else {
				priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.IncreaseTouchListener());
				priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.DecreaseTouchListener());
			}

			priceSeekBar.setOrderSeekListener(seekChange);

			priceSeekBar.setPriceData(currentItem.marketType, currentItem.marketType, currentItem.refPrice,
					currentItem.upLimitPrice, currentItem.downLimitPrice, currentCode);

		}
		else if (currentItem == null) {
			priceSeekBar.setBarBackground(0, BaseTrade.NONE_BACKGROUND);
		}
	}

	/**
	 * Returns an empty buffer when the order is valid, otherwise the translated messages joined by
	 * newlines. A missing side or call/put returns at once with a single message, and the later
	 * checks collect every message that applies.
	 */
	protected StringBuffer validateOrder(View viewPager) {
		StringBuffer result = new StringBuffer();

		if (!multiLeg) {
			if (((sideGroup.getCheckedRadioButtonId() != R.id.rb_buy)
					&& (sideGroup.getCheckedRadioButtonId() != R.id.rb_sell))
					|| (callPutView.getTag() == null)) {
				return result.append(ACCInfo.translate("FO_PRODUCTS_W"));
			}
		}
		else if (!firstLegSideView.getText().toString().equals("買進")
				&& !firstLegSideView.getText().toString().equals("賣出")) {
			return result.append(ACCInfo.translate("FO_PRODUCTS_W"));
		}

		if (currentCode.equals("")) {
			appendMessage(result, "OPTIONS_IDCODE_EMPTY");
		}

		// Placeholders resolve to the item's limit prices, so a limit-up selection is checked as
		// the real up-limit price.
		String priceText =
			(priceInput.getText().toString().equals("漲停價")) ?
				currentItem.upLimitPrice : ((priceInput.getText().toString()
					.equals("跌停價")) ? currentItem.downLimitPrice :
						priceInput.getText().toString());

		if (priceText.equals("")) {
			appendMessage(result, "FO_P_EMPTY");
		}
		else {
			// The pattern matches only all-zero prices: "0" and "0.00" are rejected for a single
			// leg, "0.05" is not, and spreads skip this check.
			if (priceText.matches("^[0]+(\\.[0]+)?$") && !multiLeg) {// 0.00規則，雙腳單不驗價格
				appendMessage(result, "FO_P_IS_ZERO");
			}
		}

		String volStr =
			((TextView) viewPager.findViewById(R.id.ET_VOL))
				.getText().toString();

		if (!volStr.equals("")) {
			if (Integer.parseInt(volStr) <= 0) {
				appendMessage(result, "FO_Q_IS_ZERO");
			}
		}
		else {
			appendMessage(result, "FO_Q_EMPTY");
		}
		return result;
	}

	/**
	 * Copies the current item, the tables and the legs already picked into tradeSetup's selection,
	 * so the popup opens on the existing choice. It returns early while the option data or a leg's
	 * month is missing, leaving the later fields unset.
	 */
	private void fillPopOptionArgs() {

		if ((optionList == null) || (optionData == null)) {
			return;
		}

		OptionSelection options = tradeSetup.getSelection();

		options.options = optionList;
		options.priceTable = priceTable;
		options.optionTable = optionTable;

		options.itemCode = currentCode;
		options.itemName = currentName;

		if (multiLeg) {
			options.styleType = PopOption.StyleType.Multi;
		}
		else {
			options.styleType = PopOption.StyleType.Single;
		}

		String date = optionData.getSelectedItem().month;
		// Uses the selected item's display month when it has one, otherwise the raw month.
		options.defaultMonth =
			(optionData.getSelectedItem().displayMonth != null) ?
				optionData.getSelectedItem().displayMonth : date;

		if (multiLeg) {

			// In spread mode the legs are copied only after the first leg's side has been chosen,
			// because "--" and "" mark an unset label.
			if (firstLegSideView.getText().toString().equals("--")
					|| firstLegSideView.getText().toString().equals("")) {
				return;
			}

			date = firstLegDateView.getText().toString();
			if (date.equals("") || date.equals("--")) {
				return;
			}

			options.firstMonth = date;
			options.firstStrike = firstLegStrikeView.getText().toString();
			options.firstCall = firstLegCallPutView.getText().toString().equals(getString(R.string.option_text_call));
			options.firstBuy = firstLegSideView.getText().toString().equals("買進");

			date = secondLegDateView.getText().toString();
			if (date.equals("") || date.equals("--")) {
				return;
			}

			options.secondMonth = date;
			options.secondStrike = secondLegStrikeView.getText().toString();
			options.secondCall = secondLegCallPutView.getText().toString().equals(getString(R.string.option_text_call));
			options.secondBuy = secondLegSideView.getText().toString().equals("買進");

		}
		else {

			date = dateView.getText().toString();

			if (date.equals("") || date.equals("--")) {
				return;
			}

			options.firstMonth = date;
			options.firstStrike = strikeView.getText().toString();
			options.firstCall = callPutView.getText().toString().equals(getString(R.string.option_text_call));
			options.firstBuy =
				sideGroup.getCheckedRadioButtonId() == R.id.rb_buy;
		}

		tradeSetup.setSelection(options);
	}

	/**
	 * Wires the info button to show the order-condition explanation from resources.
	 */
	private void bindInfoButton() {
		ImageButton Info = (ImageButton) pageView.findViewById(R.id.ib_info);

		Info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showAlert(message);
			}
		});
	}

	/**
	 * Looks name up as the key of a key=value entry in codeNameMap and returns the value, so an
	 * entry "A=B" turns "A" into "B". With no match the name is returned unchanged, and a null
	 * name shows an alert and returns null.
	 */
	private String mapDisplayName(String name) {

		if (name == null) {
			showAlert(ACCInfo.translate("FO_NO_DATA"));

		}
		else {
			for (String temp : codeNameMap) {

				if (temp.substring(0, temp.indexOf("=")).equals(name)) {
					return temp.substring(temp.indexOf("=") + 1, temp.length());
				}
			}
		}
		return name;
	}

	/**
	 * Alerts when the typed price is not a valid tick price and returns the result; used when
	 * editing ends and when the field loses focus.
	 */
	private boolean checkPriceInput(CharSequence s) {
		boolean validPrice = isValidPrice(s.toString());
		if (!validPrice) {
			showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
		}
		return validPrice;
	}

	/**
	 * Adds a newline only between messages, so two keys give "first\nsecond" with no leading or
	 * trailing break.
	 */
	private StringBuffer appendMessage(StringBuffer buffer, String key) {
		if (buffer.length() > 0) {
			buffer.append("\n");
		}
		buffer.append(ACCInfo.translate(key));
		return buffer;
	}

	/**
	 * Exact match against a comma-separated list: "X,Y" contains "Y", but not "XY" and not "X,".
	 */
	private boolean containsItem(String items, String itemId) {
		String[] ids = items.split(",");
		boolean result = false;
		for (String id : ids) {
			if (itemId.equals(id)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Shows the currency label when the item's flag bit is set and both currency fields are
	 * non-empty, and hides it only when the bit is clear and the label is visible. With the bit
	 * set but a field empty, the label and hasCurrencyLabel keep their previous state.
	 */
	private void updateCurrencyLabel() {
		TextView txtCurr =
			(TextView) pageView.findViewById(R.id.tv_curr);
		if ((txtCurr != null) &&
				(currentItem != null) &&
				(!TextUtils.isEmpty(currentItem.flags))) {
			// 0x400 marks an item quoted in a foreign currency
			boolean isMultiCurr =
				(Long.parseLong(currentItem.flags) & 0x400L) > 0L;
			if (isMultiCurr) {
				String currVal = currentItem.orderCurrency;
				String currName = currentItem.currencyName;
				if ((currVal != null) && (currName != null) &&
						(!currVal.equals("")) && (!currName.equals(""))) {
					txtCurr.setVisibility(View.VISIBLE);
					txtCurr.setText("(" + currName + ")");
					txtCurr.setTag(currVal);
					hasCurrencyLabel = true;
				}
				else {
					return;
				}

			}
			else if (txtCurr.getVisibility() == View.VISIBLE) {
				txtCurr.setVisibility(View.GONE);
				hasCurrencyLabel = false;
			}

		}
	}

	/**
	 * Applies the limit-only flag for the current item. A config string like "X,Y" gives tmp[1]
	 * "Y", which sets flagYN and forces limit price with the default validity; spreads always
	 * reset to limit.
	 */
	private void loadOptionFlags() {

		String config =
			configMap.get(currentCode);

		// Items without their own entry use the "FITEM" default entry.
		if (config == null) {
			config = configMap.get("FITEM");
		}

		if (!multiLeg) {

			String[] tmp = config.split(",");
			String v1dig = tmp[1];

			if (v1dig.equals("Y")) {

				flagYN = "Y";
				setPriceMode(0);
				setValidityMode(0);
			}
			else {
				flagYN = "N";
			}
		}
		else {
			setPriceMode(0);
			setValidityMode(0);
		}
	}

	/**
	 * Checks a typed number against the tick ladder: the lower prices reversed, then the reference
	 * price, then the upper prices. With lower [99, 98], reference 100 and upper [101, 102] the
	 * ladder is 98 to 102. Non-numeric text, including the market placeholders, and a missing item
	 * are accepted.
	 */
	private boolean isValidPrice(String customPrice) {

		if (currentItem == null) {
			return true;
		}

		if (!customPrice.equals("") &&
				customPrice.matches("^[-]?\\d+(\\.\\d+)?$") &&
				(!customPrice.equals("市價")) &&
				(!customPrice.equals("範圍市價"))) {

			List<String> normalPriceList = new ArrayList<String>();// 一般價格
			// With getLimitUpDown true the match is numeric, so "100" equals "100.0"; otherwise
			// the match is exact string equality.
			if (priceSeekBar.getLimitUpDown()) {
				if ((priceSeekBar.upperPrices != null) && (priceSeekBar.lowerPrices != null)) {

					for (int i = 0; i < priceSeekBar.lowerPrices.size(); i++) {
						normalPriceList.add(priceSeekBar.lowerPrices.get(priceSeekBar.lowerPrices.size() - 1 - i));
					}
					normalPriceList.add(currentItem.refPrice);
					normalPriceList.addAll(priceSeekBar.upperPrices);

					for (int i = 0; i < normalPriceList.size(); i++) {
						if (Double.parseDouble(normalPriceList.get(i)) ==
								Double.parseDouble(customPrice)) {
							return true;
						}
					}
					// A numeric price not on the ladder is rejected; this method's last line also
					// rejects it when the ladder lists are null.
					return false;
				}
			}
			else {
				if ((priceSeekBar.upperPrices != null) && (priceSeekBar.lowerPrices != null)) {

					for (int i = 0; i < priceSeekBar.lowerPrices.size(); i++) {
						normalPriceList.add(priceSeekBar.lowerPrices.get(priceSeekBar.lowerPrices.size() - 1 - i));
					}
					normalPriceList.add(currentItem.refPrice);
					normalPriceList.addAll(priceSeekBar.upperPrices);

					for (int i = 0; i < normalPriceList.size(); i++) {
						if (normalPriceList.get(i).equals(customPrice)) {
							return true;
						}
					}
				}
			}
		}
		else {
			return true;
		}
		return false;
	}

	// 委託確認
	private void showConfirmDialog(View orderData) {

		// Builds the confirm dialog around the order summary view; it cannot be cancelled by
		// tapping outside it, so every exit goes through OK, Cancel or the back key.
		ActionDialog.FinanceDialogBuilder builder =
			DialogHelper.createBuilder(activity);

		builder.setView(orderData);
		builder.setTitle("委託確認");

		builder.setCancelable(false);

		builder.setPositiveButton(ACCInfo.translate("OK"),
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
					int which) {
					// The guard is lifted as soon as the user answers, so a later submit can run
					// even while this one is still being sent.
					submitReady = true;

					if (TradeUtility
						.getInstance()
						.isPreviewMode()) {
						resetConfirmState();
						return;
					}
					// confirming stops a second tap from starting a second order; it is cleared by
					// resetConfirmState or by a signing failure.
					if (!confirming) {
						confirming = true;
						// Password mode 1 with the stored hide-dialog flag reuses the stored trade
						// password; without the flag the user is asked for it. Otherwise a
						// non-zero password type asks through showTpwdDialog, and type 0 submits
						// straight away.
						if (tpParameters
							.getPasswordMode() ==
								1) {
							String spKey =
								AppUtils
									.buildKey(
										"HideTradeDialog",
										userGroup.getUser()
											.getAccountId());
							if (SecureStorage
								.read(
									activity,
									spKey) != null) {
								byte[] enc =
									SecureStorage
										.read(
											activity,
											AppUtils.buildKey(
												"TWPD",
												userGroup.getUser()
													.getAccountId()));
								tradeInfo
									.setTradePassword(CryptoUtil
										.bytesToString(enc));
								submitOrderFlow();
							}
							else {
								showTpwdInputDialog();
							}
						}
						else if (tpParameters
							.getTradePasswordType() !=
								0) {
							showTpwdDialog();
						}
						else {
							submitOrderFlow();
						}

					}
				}
			});

		builder.setNegativeButton(labelProperties.getProperty("CANCEL",
			""), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					resetConfirmState();
					submitReady = true;
				}
			});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(
				DialogInterface dialog,
				int keyCode,
				KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					resetConfirmState();
					submitReady = true;
				}
				// Returns false so the dialog still handles the back key after the state is reset.
				return false;
			}
		});
		actionDialog = (ActionDialog) builder.create();
		actionDialog.show();
	}

	/**
	 * Publishes a subscription for the given code, which may join both legs with a comma, and
	 * registers the push listener once.
	 */
	private void sendPublishRequest(String orderKey) {
		PublishTelegram pub =
			PublishTelegram.getInstance();
		String funcName =
			pub.getServerName(orderKey, false);
		pub.publish(funcName, orderKey);

		if (!PushManager.getInstance().isRegistered(quoteHandlerListener)) {
			PushManager.getInstance().register(
				quoteHandlerListener);
		}
	}

	/**
	 * True only when an item is loaded, the mode is limit and the price text is a number or a
	 * limit placeholder. Bad text is cleared with a toast, and in any other mode it returns false,
	 * so onPriceUp and onPriceDown do nothing.
	 */
	private boolean validateLimitPrice() {

		if ((currentItem != null) &&
				priceTypeButton.getText().toString().equals("限價")) {
			String str =
				priceInput.getText().toString();
			if (str.matches("^[-]?\\d+(\\.\\d+)?$") ||
					str.contains("漲停") ||
					str.contains("跌停")) {
				return true;
			}
			else {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT)
					.show();
				priceInput.setText("");
				return false;
			}
		}
		return false;
	}

	/**
	 * Resets the leg labels to "--", the mark that fillPopOptionArgs treats as unset, clears the
	 * side choice without running sideChanged, and blanks the quote views.
	 */
	private void clearInputs() {
		priceInput.setText("");
		if (multiLeg) {
			resetPriceView(firstLegDateView);
			resetPriceView(firstLegStrikeView);
			resetPriceView(firstLegCallPutView);
			resetPriceView(firstLegSideView);
			resetPriceView(secondLegDateView);
			resetPriceView(secondLegStrikeView);
			resetPriceView(secondLegCallPutView);
			resetPriceView(secondLegSideView);
			priceOrderView.clear();
		}
		else {
			resetPriceView(dateView);
			resetPriceView(strikeView);
			resetPriceView(callPutView);
			sideGroup.setOnCheckedChangeListener(null);
			sideGroup.clearCheck();
			sideGroup.setOnCheckedChangeListener(sideChanged);
			priceSeekBar.setBarBackground(0, BaseTrade.NONE_BACKGROUND);
		}

		pageView.setBackgroundColor(getResources().getColor(
				BaseTrade.NONE_BACKGROUND));
		priceDetailView.clear();
		bestFiveView.setItemData(new STKItem());
		bestFiveView.invalidate();
	}

	/**
	 * Sends only when the built order content contains the account number, a confirmation is in
	 * progress and a quantity is set. The quantity is cleared after the telegram is built, so a
	 * second call for the same order takes the failure branch.
	 */
	private void sendOrder() {
		String accountNo = userInfo.getFcUDI().getAccountNo();
		boolean contains = tradeInfo.getOrderContent().contains(accountNo);

		if (contains && confirming && !tradeInfo.getQuantity().equals("")) {
			String telegram =
				OrderTelegram.build(userInfo, tradeInfo,
					"G:" + accInfo.getBrokerId() + GlobalConfig.getSerialSuffix(),
					DeviceInfo.imei, PropertyLoader.getTimeMargin(), "G:" + brokerId);
			tradeInfo.setQuantity("");
			telegramId = PublishTelegram.getInstance().sendTrade("p", "TP_SERVER", accInfo.getBrokerId(), telegram, this);
		}
		else {
			// The message separates an account mismatch from other failures, such as a missing
			// quantity or no confirmation in progress.
			if (!contains) {
				showAlert("下單程序失敗,下單帳號[" + accountNo + "]");
			}
			else {
				showAlert("下單程序失敗,請確認您的憑證是否正常!!");
			}
			resetConfirmState();
			hideProgress();
		}
	}

	private void resetPriceView(TextView view) {
		view.setText("--");
		view.setTextColor(Color.BLACK);
		view.setTag("");
	}

	/**
	 * Fills the confirm view: styleRow colours it and removes LinearLayout02, buildSummary writes
	 * the account header and returns the text, and the text goes into the TV_Data of headerView.
	 * onSubmitRequest assigns headerView to this same view first.
	 */
	protected View buildConfirmView(View pageView, TradeInfo trdInfo) {
		styleRow(pageView, trdInfo);
		String context = buildSummary(trdInfo);

		addExtraConfirmInfo(pageView, trdInfo);

		TextView dataView = (TextView) headerView.findViewById(R.id.TV_Data);
		dataView.setText(context);

		onAccountSelectCheck(pageView, trdInfo);

		return pageView;
	}

	/**
	 * Writes one line per field for a single leg; spreads put both legs and then condition with
	 * position, and price with quantity, on shared lines.
	 */
	protected String buildSummary(TradeInfo tradeInfo) {

		showAccountInfo(headerView);

		StringBuilder builder = new StringBuilder();

		if (!multiLeg) {

			builder.append("商品：" + tradeInfo.getStockName() + "\n"
					+ "---------------------------------" + "\n");

			builder.append("買賣：" + tradeInfo.getBuySellName1() + "\n" + "月份："
					+ tradeInfo.getMonthText1() + "(履約價格:" + tradeInfo.getStrikePriceText1() + ")" + "\n");
			builder.append("C／P：" + tradeInfo.getCallPutName1() + "\n"
					+ "---------------------------------" + "\n" + "條件："
					+ tradeInfo.getConditionName() + "\n");

			builder.append("倉別：" + tradeInfo.getPositionName() + "\n");

			if (hasCurrencyLabel) {// 幣別區塊

				builder.append("價格：");
				builder.append(tradeInfo.getPriceText());
				builder.append("(");
				builder.append(currentItem.currencyName);
				builder.append(")");
				builder.append('\n');

			}
			else {// 非外幣

				builder.append("價格：");
				builder.append(tradeInfo.getPriceText());
				builder.append('\n');
			}

			builder.append("數量：" + tradeInfo.getQuantity() + "　口");

		}
		else {

			builder.append("商品：" + tradeInfo.getStockName() + "\n"
					+ "---------------------------------" + "\n");

			builder.append("買賣1：" + tradeInfo.getBuySellName1() + "\n");

			builder.append("月份1：" + tradeInfo.getMonthText1() + " (履約價格:" + tradeInfo.getStrikePriceText1()
					+ ")" + "\n");

			builder.append("C／P1：" + tradeInfo.getCallPutName1() + "\n");

			builder.append("買賣2：" + tradeInfo.getBuySellName2() + "\n");

			builder.append("月份2：" + tradeInfo.getMonthText2() + " (履約價格:" + tradeInfo.getStrikePriceText2()
					+ ")" + "\n");

			builder.append("C／P2：" + tradeInfo.getCallPutName2() + "\n"
					+ "---------------------------------" + "\n");
			builder.append("條件：" + tradeInfo.getConditionName()
					+ "   倉別：" + tradeInfo.getPositionName() + "\n");

			if (hasCurrencyLabel) {// 幣別區塊

				builder.append("價格：");
				builder.append(tradeInfo.getPriceText());
				builder.append("(");
				builder.append(currentItem.currencyName);
				builder.append(")");
				builder.append("   數量：" + tradeInfo.getQuantity() + "口");

			}
			else {// 非外幣

				builder.append("價格：" + tradeInfo.getPriceText()
						+ "   數量：" + tradeInfo.getQuantity() + "口");
			}
		}

		return builder.toString();
	}

	@Override
	protected void bindItemView() {
		itemIdView = (AutoResizeTextView) pageView.findViewById(R.id.ET_ITEMID_INPUT);
		itemIdView.setOnClickListener(itemPopClick);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result for request 100 carries new prefill arguments; inputLocked makes the following
		// load apply them.
		if ((requestCode == 100) && (data != null)) {

			accountLabels = data
				.getStringArrayExtra("optionData");
			inputLocked = true;
		}
	}

	@Override
	protected void bindPriceView() {
		priceDetailView = (PriceDetailView) pageView.findViewById(R.id.PriceView);
		priceDetailView.clear();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the focus listener so that losing focus while the view is torn down does not run
		// checkPriceInput and show an alert.
		priceInput.setOnFocusChangeListener(null);
	}

	@Override
	public void onTimeout() {
		resetConfirmState();
		hideProgress();
		showAlert("伺服器回應逾時,請重新確認您設定的選擇權商品。");
	}

	/**
	 * Steps the price down one tick. A limit placeholder is replaced by that limit's actual price
	 * instead of being stepped. A spread subtracts the tick from getTickInfo, and a single leg
	 * moves along the ladder with nextTickPrice.
	 */
	@Override
	public void onPriceDown() {
		String str =
			priceInput.getText().toString();

		if (validateLimitPrice()) {

			if (str.contains("漲停")) {
				str = currentItem.upLimitPrice;
			}
			else if (str.contains("跌停")) {
				str = currentItem.downLimitPrice;
			}
			else {
				if (multiLeg) {

					TickInfo tickInfo =
						priceSeekBar.getTickInfo(currentItem.marketType,
							priceSeekBar.getKey(), str, false);

					if (tickInfo == null) {
						return;
					}

					String currentPrice = tickInfo.tick;
					// The subtraction is applied only while its result stays above -99999.
					if (Float.valueOf(NumberUtils.subtract(str,
						currentPrice)) > -99999.0F) {
						str =
							NumberUtils.subtract(str, currentPrice);
					}
				}
				else {
					// For a negative single-leg price, stepping the value down means growing its
					// magnitude: "-5" steps up from "5" on the ladder and the sign is added back.
					// A positive "100" on a ladder 98 to 102 becomes "99".
					if (NumberUtils.sign(str) ==
							-1) {
						priceAdjustMode = 1;
						str =
							"-"
									+ nextTickPrice(NumberUtils.abs(str));
					}
					else {
						priceAdjustMode = 2;
						str = nextTickPrice(str);
					}

				}

			}
			priceInput.setText(str);
			priceInput.setTextColor(Color.WHITE);
			refreshPriceDisplay();

		}
	}

	/**
	 * Steps the price up one tick, the mirror of onPriceDown: a spread adds the tick, and a single
	 * leg takes the next ladder entry, so "100" becomes "101". For a negative price the magnitude
	 * steps down.
	 */
	@Override
	public void onPriceUp() {
		String str =
			priceInput.getText().toString();

		if (validateLimitPrice()) {

			if (str.contains("漲停")) {
				str = currentItem.upLimitPrice;
			}
			else if (str.contains("跌停")) {
				str = currentItem.downLimitPrice;
			}
			else {

				if (multiLeg) {

					TickInfo tickInfo =
						priceSeekBar.getTickInfo(currentItem.marketType,
							priceSeekBar.getKey(), str, true);

					if (tickInfo == null) {
						return;
					}

					str =
						NumberUtils.add(str, tickInfo.tick);
				}
				else {

					if (NumberUtils.sign(str) ==
							-1) {
						priceAdjustMode = 2;
						str =
							"-"
									+ nextTickPrice(NumberUtils.abs(str));
					}
					else {
						priceAdjustMode = 1;
						str = nextTickPrice(str);
					}
				}

			}

			priceInput.setText(str);
			priceInput.setTextColor(Color.WHITE);
			refreshPriceDisplay();

		}
	}

	/**
	 * An empty field becomes "1"; otherwise the quantity goes down by one but never below 1, so
	 * "1" stays "1".
	 */
	@Override
	public void onVolumeDown() {
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			}
			else {
				int value =
					Integer.parseInt(quantityInput.getText().toString());

				if (value <= 1) {
					quantityInput.setText("1");
				}
				else {
					quantityInput.setText(String.valueOf(value - 1));
				}

			}
		}
	}

	/**
	 * An empty field or a value below 1 becomes "1"; otherwise the quantity goes up by one.
	 */
	@Override
	public void onVolumeUp() {
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			}
			else {
				int value =
					Integer.parseInt(quantityInput.getText().toString());

				if (value < 1) {
					quantityInput.setText("1");
				}
				else {
					quantityInput.setText(String.valueOf(value + 1));
				}
			}
		}
	}

	/**
	 * Resets shared state, builds the price type name arrays, loads the strategy tables and reads
	 * the launch arguments before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tradeSetup = OrderSetup.getInstance();
		tradeSetup.reset();
		tradeSetup.setParameters(tpParameters);

		userInfo = initUserAccount(
			initUserFlag,
			1);

		String limitPriceName = ACCInfo.translate("LIMIT_PRICE");

		String marketPriceName = ACCInfo.translate("MARKET_PRICE");

		allPriceTypeNames =
			new String[] {
				limitPriceName,
				marketPriceName,
				ACCInfo.translate("RANGE_MARKET")
			};

		limitOnlyPriceTypeNames =
			new String[] {
				limitPriceName
			};

		limitAndMarketPriceTypeNames =
			new String[] {
				limitPriceName,
				marketPriceName
			};

		// Both asset files are split on CRLF; the first fills the strategy list and the second
		// adds details to the same list, so they load in that order.
		StrategyInfo.reset();
		byte[] mb1 = CryptoUtil.readAsset(activity,
			"strategy.txt");
		if (mb1 != null) {

			String str =
				CryptoUtil.bytesToString(mb1);
			String[] arr = str.split("\r\n");
			AppUtils.loadStrategies(arr,
				StrategyInfo.getStrategies());

		}

		byte[] mb2 = CryptoUtil.readAsset(activity,
			"strat_detail.txt");
		if (mb2 != null) {

			String str =
				CryptoUtil.bytesToString(mb2);
			String[] arr = str.split("\r\n");
			AppUtils.loadStrategyDetails(arr,
				StrategyInfo.getStrategies());

		}

		if (getArguments() != null) {
			// Index use across the page: 0 position tag, 1 item code, 2 and 3 leg months (a
			// non-empty 3 means a spread), 4 and 5 strikes, 6 and 7 sides B or S, 8 and 9 C or P,
			// 10 quantity.
			accountLabels = getArguments().getStringArray("FODATA");
			if (accountLabels != null) {
				AppLog.debug("===== DATA BEGIN =====");

				for (int i = 0; i < accountLabels.length; i++) {
					AppLog.debug(
						"["
								+ i + "]=" + accountLabels[i]);
					// Only the item code at index 1 loses a leading "*", so it can match itemCodes
					// in selectItemIndex.
					if ((i == 1) && accountLabels[i].startsWith("*")) {
						accountLabels[i] = accountLabels[i].substring(1);
					}
				}

				AppLog.debug("===== DATA END=====");
				inputLocked = true;

				tradeLocked = getArguments().getBoolean("ACCOUNTS",
					false);
			}
			STKItem item =
				(STKItem) getArguments()
					.getParcelable("STKITEM");
			if (item != null) {
				targetIdCode = item.code;

				if (targetIdCode.startsWith("*")) {
					targetIdCode = targetIdCode.substring(1);
				}
				AppLog.debug("targetIdCode = " + targetIdCode);
			}
		}

		// Drops a push listener left registered from an earlier instance before the new quote
		// chain starts.
		if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
			PushManager.getInstance().unregister(quoteHandlerListener);
		}
		if (savedInstanceState == null) {
			isRestored = false;

			previousText = "";
		}
		else {
			// The saved code becomes previousText, which onPushResult uses to re-request quotes
			// after a restore.
			previousText = savedInstanceState.getString("IDCODE");
			isRestored = true;
		}
	}

	/**
	 * Binds the views, chooses the mode from the arguments, sets the default side, quantity and
	 * validity, and, unless restored, selects the first item to start the load chain.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		onInitViews();

		// 最優先價
		bindBestFive();
		bindPriceView();

		// 委託價列表
		setupPriceBar(1);

		tradeTypeGroup = (RadioGroup) pageView.findViewById(
			R.id.o_rg_otrade);

		validityButtons[0] = (RadioButton) pageView.findViewById(
			R.id.o_rb_otrade1);
		validityButtons[1] = (RadioButton) pageView.findViewById(
			R.id.o_rb_otrade2);
		validityButtons[2] = (RadioButton) pageView.findViewById(
			R.id.o_rb_otrade3);

		// Each button is 1.5/7 of the screen width, 231 px on a 1080 px screen (1080 × 1.5 / 7 =
		// 231.4, truncated).
		validityButtons[0].getLayoutParams().width =
			(int) ((ViewUtil.getScreenWidth(getContext()) * 1.5 / 7));
		validityButtons[1].getLayoutParams().width =
			(int) ((ViewUtil.getScreenWidth(getContext()) * 1.5 / 7));
		validityButtons[2].getLayoutParams().width =
			(int) ((ViewUtil.getScreenWidth(getContext()) * 1.5 / 7));

		tradeSetup.setPositionButtons(validityButtons);
		tradeSetup.setMode(2);

		sideGroup = (SegmentedRadioGroup) pageView.findViewById(
			R.id.RadioGroup_BS);
		sideGroup.setOnCheckedChangeListener(sideChanged);

		TextView title =
			(TextView) actionBarView.findViewById(
				R.id.tv_function_title);

		title.setText(ACCInfo.translate("FO_TRADE_OPTION_TITLE"));

		RadioGroup mode =
			(RadioGroup) pageView.findViewById(
				R.id.o_rg_mode);
		mode.setOnCheckedChangeListener(tradeModeChanged);

		bindLegViews();

		priceTypeButton =
			(Button) pageView.findViewById(
				R.id.btn_o_setprice);
		priceTypeButton.setOnClickListener(setPriceClick);

		priceInput =
			(EditText) pageView.findViewById(
				R.id.ET_Price);

		// Checking the spread radio runs tradeModeChanged at once; because inputLocked is set,
		// that listener keeps accountLabels for applyOptionArgs.
		if (inputLocked &&
				(!accountLabels[3].equals(""))) {
			multiLeg = true;
			mode.check(R.id.o_rb_mult);
		}

		accountType = tpParameters.getAccountType();

		if (accountType == 1) {
			pageView.findViewById(R.id.o_rb_mult).setEnabled(false);
		}

		validityGroup =
			(RadioGroup) pageView.findViewById(
				R.id.o_rg_orcn);

		((RadioButton) pageView.findViewById(R.id.o_rb_rod)).getLayoutParams().width =
			(int) ((ViewUtil.getScreenWidth(getContext()) * 1.5 / 7));
		((RadioButton) pageView.findViewById(R.id.o_rb_ioc)).getLayoutParams().width =
			(int) ((ViewUtil.getScreenWidth(getContext()) * 1.5 / 7));
		((RadioButton) pageView.findViewById(R.id.o_rb_fok)).getLayoutParams().width =
			(int) ((ViewUtil.getScreenWidth(getContext()) * 1.5 / 7));
		((ImageButton) pageView.findViewById(R.id.ib_info)).getLayoutParams().width =
			(int) ((ViewUtil.getScreenWidth(getContext()) * 1.5 / 7));

		applyDefaultValidity();

		if (stockItems != null) {

			if ((!multiLeg) &&
					(stockItems.size() > 0)) {
				priceInput.setText(stockItems.get(0).dealPrice);
			}

			refreshPriceDisplay();
			priceInput.addTextChangedListener(amountWatcher);
		}

		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		BaseTrade.StepButtonListener priceBtnListener =
			new BaseTrade.StepButtonListener();

		((ImageButton) pageView.findViewById(
			R.id.Price_In)).setOnTouchListener(priceBtnListener);

		((ImageButton) pageView.findViewById(
			R.id.Price_Dec)).setOnTouchListener(priceBtnListener);

		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (isBackPressed()) {
					return false;
				}

				CharSequence s =
					priceInput.getText();
				checkPriceInput(s);
				return false;
			}
		});

		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (isBackPressed()) {
					return;
				}

				if (!hasFocus) {
					checkPriceInput(priceInput.getText());
				}
			}
		});

		// Without arguments, the password policy's default side applies (2 buy, 3 sell); with
		// arguments, accInfo's default side applies ("1" buy, "2" sell); any other value leaves
		// both buttons unchecked.
		if (!inputLocked) {

			if (passwordPolicy.isEnabled(0)) {
				if (passwordPolicy.getDefaultSide() == 2) {
					sideGroup.check(R.id.rb_buy);
				}
				else if (passwordPolicy.getDefaultSide() == 3) {
					sideGroup.check(R.id.rb_sell);
				}
			}

		}
		else {
			if (!TextUtils.isEmpty(accInfo.getDefaultSide()) &&
					TextUtils.equals(accInfo.getDefaultSide(), "1")) {
				sideGroup.check(R.id.rb_buy);
			}
			else if (!TextUtils.isEmpty(accInfo.getDefaultSide()) &&
					TextUtils.equals(accInfo.getDefaultSide(), "2")) {
				sideGroup.check(R.id.rb_sell);
			}
		}

		quantityInput =
			(EditText) pageView.findViewById(R.id.ET_VOL);

		quantityInput.setText((secureMode) ? passwordPolicy.getDefaultQuantity() : "1");

		((ImageButton) pageView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(priceBtnListener);

		((ImageButton) pageView.findViewById(
			R.id.IV_VOL_DEC)).setOnTouchListener(priceBtnListener);

		initLayoutState();

		bindInfoButton();

		loadItemTables();

		bindOrderButtons();

		// A fresh page selects the first item; after a restore the quote chain is restarted from
		// onPushResult instead.
		if (!isRestored) {
			selectItemIndex(0);
		}
		return pageView;
	}

	/**
	 * Returns the page to an empty order: it unsubscribes pushes, drops the loaded items, resets
	 * price, quantity, position and validity, clears the leg labels and the selection, and resets
	 * the extra views.
	 */
	private void resetForm() {

		// 清除行情id
		if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
			PushManager.getInstance().unregister(quoteHandlerListener);
		}

		if (stockItems != null) {
			stockItems.clear();
		}

		currentItem = null;
		pendingItem = null;

		// 預設清空價格
		priceInput.setText("");
		quantityInput.setText("1");

		// In secure mode the policy's default validity and quantity replace the plain defaults set
		// just above.
		if (secureMode) {
			applyDefaultValidity();

			if (secureMode) {
				quantityInput.setText(passwordPolicy.getDefaultQuantity());
			}

		}

		tradeTypeGroup.check(R.id.o_rb_otrade1);

		if (multiLeg) {
			validityGroup.check(R.id.o_rb_ioc);
		}
		else {
			validityGroup.check(R.id.o_rb_rod);
		}

		// -1 takes the default branch of both mode setters, clearing the price and applying the
		// default validity.
		setPriceMode(-1);
		setValidityMode(-1);

		clearInputs();

		tradeSetup.clear();

		resetExtraViews();

	}

	/**
	 * Secure mode follows the policy's default validity: 0 depends on the mode (ROD single, IOC
	 * spread), 1 is IOC and 2 is FOK; any other value leaves the group unchanged. Without secure
	 * mode the mode decides.
	 */
	private void applyDefaultValidity() {
		if (secureMode) {
			int ipd = passwordPolicy.getDefaultValidity();
			if (ipd == 0) {
				if (multiLeg) {
					validityGroup.check(R.id.o_rb_ioc);
				}
				else {
					validityGroup.check(R.id.o_rb_rod);
				}
			}
			else if (ipd == 1) {
				validityGroup.check(R.id.o_rb_ioc);
			}
			else if (ipd == 2) {
				validityGroup.check(R.id.o_rb_fok);
			}
		}
		else {
			if (multiLeg) {
				validityGroup.check(R.id.o_rb_ioc);
			}
			else {
				validityGroup.check(R.id.o_rb_rod);
			}
		}
	}

	@Override
	protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fo_order_option_v3, container,
				false);
	}

	/**
	 * Dispatches successful replies by function id; any failure shows the server message and ends
	 * the pending confirmation. Progress is hidden in both branches.
	 */
	@Override
	public void onResponse(TelegramResponse e) {
		if (e.resultCode == 0 && e.statusCode == 0) {

			TPTelegramData telegramData = TelegramDataFactory.createTelegram(
					activity, e);
			String funcID = telegramData.funcID;

			switch (funcID) {

				// Order result: with the accounts view enabled it is posted there, otherwise a
				// message is shown. A special account then resets the whole form through message
				// 9; others only end the confirmation.
				case "W1011": {

					AccountsObject accounts =
						(AccountsObject) telegramData.tp;

					if (accInfo.isShowAccounts()) {
						postAccountsResult(accounts);
					}
					else if (accounts != null && accounts.getMsg() != null) {
						showAlert(accounts.getMsg());
					}
					else {
						showAlert(ACCInfo.translate("FO_DONE"));
					}

					if (isSpecialAccountA()) {
						uiHandler.sendEmptyMessage(9);
					}
					else {
						resetConfirmState();
					}

					break;
				}
				case "GETSTK": {

					stockItems =
						ParserTelegram.parse(
							ParserTelegram.ParserType.QUERY,
							PropertyLoader.readString(e.content)).items;

					// Index 0 is the first leg and, for spreads, index 1 the second; an error on
					// either item is shown and stops the rest.
					currentItem = stockItems.get(0);

					if (stockItems.size() > 1) {

						pendingItem = stockItems.get(1);
					}

					if ((currentItem.errorMessage != null) &&
							(!currentItem.errorMessage.equals(""))) {
						showAlert(currentItem.errorMessage);
					}
					else if ((pendingItem != null) &&
							(pendingItem.errorMessage != null) &&
							(!pendingItem.errorMessage.equals(""))) {
						showAlert(pendingItem.errorMessage);
					}
					else {
						if (stockItems != null) {

							String check =
								getItemFlag(currentItem, "I_2");
							boolean isQMKT =
								!(TextUtils.isEmpty(check)) ? check
									.equalsIgnoreCase("Y") : false;

							// An item flagged I_2 = "Y" is requested again with a "*" prefix,
							// once, since useStarCode is set here and blocks a repeat.
							if (!useStarCode && isQMKT) {
								String item =
									currentItem.code;
								requestQuotes("*" + item);
								useStarCode = true;
								reloadItem(
									0,
									currentCode);
							}
							else {

								// Fills the form now and subscribes to pushes one second later
								// through message 8; the popup config is loaded first (6) or, once
								// loaded, applied (7).
								uiHandler.sendEmptyMessage(3);
								uiHandler.sendEmptyMessageDelayed(8, 1000L);

								if (accInfo.hasPopConfig()) {
									if (popConfig == null) {
										uiHandler.sendEmptyMessage(6);

									}
									else {
										uiHandler.sendEmptyMessage(7);
									}

								}
							}
						}
					}
					break;
				}
				case "GETFILE": {

					Bundle bundle = ParserTelegram.parseFile(e.content);

					if (bundle != null) {

						byte[] data = bundle.getByteArray("DATA");

						String optionStr =
							PropertyLoader.decodeString(data);

						loadPriceTable(optionStr);
					}
					// The stock quote is requested through message 0 even when the file could not
					// be parsed.
					uiHandler.sendEmptyMessage(0);
					break;
				}
				case "GETOPTEX": {

					String option =
						PropertyLoader.readString(e.content);

					optionData = ParserTelegram.parseOptionData(option);

					if (optionData != null) {
						if (useStarCode) {
							updateOptionData(optionData);
						}

						// With pending arguments the subscription codes are built from them.
						if (inputLocked) {
							buildOrderKeys();
						}

					}
					else {
						ToastUtil.show(activity,
							e.message);
					}
					break;
				}
				default:
					break;
			}

			hideProgress();
		}
		else {
			if (e.message != null && e.message.length() > 0) {
				showAlert(e.message);
			}
			hideProgress();

			if (isSpecialAccountA()) {
				uiHandler.sendEmptyMessage(9);
			}
			else {
				resetConfirmState();
			}
		}
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		// Clears earlier publications on the P server when the page is shown again.
		PublishTelegram.getInstance().clear("P");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onPagePause() {
		super.onPagePause();
	}

	@Override
	public void onInitViews() {
		super.onInitViews();

		setStarMode(pageView, false);
	}

	@Override
	public void onItemUpdate(STKItem item) {

		if ((currentItem != null) && currentItem.code.equals(item.code)) {
			StockItemUtil.merge(
				currentItem, item);
		}

		if (multiLeg && (pendingItem != null) && pendingItem.code.equals(item.code)) {
			StockItemUtil.merge(pendingItem,
				item);
		}

		uiHandler.sendEmptyMessage(2);
	}

	@Override
	protected void fillFromArgs(String[] accountLabels) {
		resetForm();
		currentItem = null;
		this.accountLabels = accountLabels.clone();
		inputLocked = true;
		tradeLocked = true;
		quantityInput.setText(this.accountLabels[10]);

		if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
			PushManager.getInstance().unregister(quoteHandlerListener);
		}

		// Checking a mode radio runs tradeModeChanged, which keeps the arguments because
		// inputLocked is already set.
		if (!this.accountLabels[3].equals("")) {
			multiLeg = true;
			((RadioGroup) pageView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_mult);
		}
		else {
			multiLeg = false;
			((RadioGroup) pageView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_single);
		}

		accountType = tpParameters.getAccountType();
		if (accountType == 1) {
			pageView.findViewById(R.id.o_rb_mult).setEnabled(false);
		}

		// buildOrderKeys must run before applyOptionArgs, which sets accountLabels to null; the
		// message 1 that buildOrderKeys queues then finds inputLocked false and only re-requests
		// quotes.
		selectItemIndex(0);
		buildOrderKeys();

		if (inputLocked) {
			applyOptionArgs();
		}
		requestQuotes(buildOrderCode());
	}

	/**
	 * Colours the confirm view by side: a spread that buys first and sells second gets the sell
	 * colour, and the reverse gets the buy colour. It then removes LinearLayout02 from its parent.
	 */
	protected void styleRow(View pageView, TradeInfo trdInfo) {

		TradeUtility.getInstance();

		if (!multiLeg) {
			if (trdInfo.getBuySell1().trim().equals("B")) {
				pageView.setBackgroundColor(TradeUtility.getBuyBackgroundColor());
			}
			else if (trdInfo.getBuySell1().trim().equals("S")) {
				pageView.setBackgroundColor(TradeUtility.getSellBackgroundColor());
			}
		}
		else {
			if ((trdInfo.getBuySell1().trim().equals("B")) &&
					(trdInfo.getBuySell2().trim().equals("S"))) {
				pageView.setBackgroundColor(TradeUtility.getSellBackgroundColor());
			}
			else if ((trdInfo.getBuySell1().trim().equals("S")) &&
					(trdInfo.getBuySell2().trim().equals("B"))) {
				pageView.setBackgroundColor(TradeUtility.getBuyBackgroundColor());
			}
		}

		TextView tvData =
			(TextView) pageView.findViewById(
				R.id.TV_Data);
		tvData.setTextColor(Color.BLACK);

		LinearLayout lnData =
			(LinearLayout) pageView.findViewById(
				R.id.LinearLayout02);
		ViewGroup vg = (ViewGroup) lnData.getParent();
		vg.removeView(lnData);

	}

	/**
	 * Derives the spread price from the quotes: a buying leg takes its item's sellPrice and a
	 * selling leg its buyPrice. Equal sides add the two, opposite sides give leg 2 minus leg 1.
	 * Buying leg 1 at a sellPrice of 10 and selling leg 2 at a buyPrice of 12 gives 12 − 10 = 2.
	 */
	private void setPriceFromSides(boolean leg1Buy, boolean leg2Buy) {
		String price;
		if ((currentItem == null) ||
				(pendingItem == null)) {
			price = "";
		}
		else {
			String leg1Price =
				(!leg1Buy) ? currentItem.buyPrice :
					currentItem.sellPrice;
			String leg2Price =
				(!leg2Buy) ? pendingItem.buyPrice :
					pendingItem.sellPrice;

			if (leg1Buy == leg2Buy) {
				price =
					NumberUtils.add(leg2Price, leg1Price);
			}
			else {
				price =
					NumberUtils.subtract(leg2Price, leg1Price);
			}
		}
		priceInput.setText(price);
	}

	/**
	 * Called by tradeModeChanged after each switch; it does nothing in this class.
	 */
	protected void refreshLayoutState() {

	}

	/**
	 * 組織下單字串
	 */
	protected TradeInfo buildTradeInfo(View pageView) {

		TradeInfo tradeInfo =
			new TradeInfo();

		// An unchecked side falls back to "B" with an empty name; validateOrder has already
		// rejected that case before this runs on submit.
		if (!multiLeg) {

			String bsType = "S";
			String firstLegScan = "賣出";

			if (sideGroup.getCheckedRadioButtonId() == R.id.rb_buy) {
				bsType = "B";
				firstLegScan = "買進";
			}
			else if (sideGroup.getCheckedRadioButtonId() != R.id.rb_sell) {
				bsType = "B";
				firstLegScan = "";
			}

			tradeInfo.setBuySell1(bsType);
			tradeInfo.setBuySellName1(firstLegScan);
			tradeInfo.setMonth1(dateView.getText().toString());
			tradeInfo.setStrikePrice1(strikeView.getText().toString());
			tradeInfo.setStrikePriceName1(strikeView.getText().toString());
			tradeInfo.setCallPut1(callPutView.getTag().toString());
			tradeInfo.setCallPutName1(callPutView.getText().toString());
			tradeInfo.setMonthName1(tradeInfo.getMonth1());
			tradeInfo.setStockId(currentCode);
			tradeInfo.setCondition(getValidityFlag());

		}
		else {

			String firstLegStyle;
			String firstScan;

			if (firstLegSideView.getText().toString().equals("買進")) {
				firstLegStyle = "B";
				firstScan = "買進";
			}
			else if (firstLegSideView.getText().toString().equals("賣出")) {
				firstLegStyle = "S";
				firstScan = "賣出";
			}
			else {
				firstLegStyle = "B";
				firstScan = "";
			}

			// The second leg is sell only when its label says so; any other text that is not buy
			// gives "B" with an empty name.
			String secondLegStyle = "S";
			String secondScan = "賣出";

			if (secondLegSideView.getText().toString().equals("買進")) {
				secondLegStyle = "B";
				secondScan = "買進";
			}
			else if (!secondLegSideView.getText().toString().equals("賣出")) {
				secondLegStyle = "B";
				secondScan = "";
			}

			tradeInfo.setBuySell1(firstLegStyle);
			tradeInfo.setBuySellName1(firstScan);

			tradeInfo.setBuySell2(secondLegStyle);
			tradeInfo.setBuySellName2(secondScan);
			tradeInfo.setStrategyId(bankSignData);
			tradeInfo.setMonth1(firstLegDateView.getText().toString());
			tradeInfo.setMonthName1(tradeInfo.getMonth1());
			tradeInfo.setMonth2(secondLegDateView.getText().toString());
			tradeInfo.setMonthName2(tradeInfo.getMonth2());
			tradeInfo.setStrikePrice1(firstLegStrikeView.getText().toString());
			tradeInfo.setStrikePriceName1(firstLegStrikeView.getText().toString());
			tradeInfo.setCallPut1(firstLegCallPutView.getTag().toString());
			tradeInfo.setCallPutName1(firstLegCallPutView.getText().toString());
			tradeInfo.setStrikePrice2(secondLegStrikeView.getText().toString());
			tradeInfo.setStrikePriceName2(secondLegStrikeView.getText().toString());
			tradeInfo.setCallPut2(secondLegCallPutView.getTag().toString());
			tradeInfo.setCallPutName2(secondLegCallPutView.getText().toString());
			tradeInfo.setStockId(currentCode);
			tradeInfo.setCondition(getValidityFlag());

		}

		// The order type comes from the single-leg or spread table keyed by the position key; a
		// failed lookup is printed and leaves the order type unset.
		try {
			if (multiLeg) {
				tradeInfo.setOrderType(
					(String) tpParameters.getMultiOrderTypes()
						.get(getOrderTypeKey()));
			}
			else {
				tradeInfo.setOrderType(
					(String) tpParameters.getSingleOrderTypes()
						.get(getOrderTypeKey()));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		tradeInfo.getStockId();
		String priceStr;

		if (priceInput.getText().toString().equals("漲停價")) {
			priceStr = currentItem.upLimitPrice;
		}
		else if (priceInput.getText().toString().equals("跌停價")) {
			priceStr = currentItem.downLimitPrice;
		}
		else {
			priceStr = priceInput.getText().toString();
		}

		// Market becomes "M" and range market "N"; an all-zero number like "0.00" is normalised to
		// "0" before it is stored as both price and order price.
		if (!priceStr.equals("")) {
			if (priceStr.equals("市價")) {
				tradeInfo.setPrice("M");
			}
			else if (priceStr.equals("範圍市價")) {
				tradeInfo.setPrice("N");
			}
			else {
				if (priceStr.matches("^[0]+(\\.[0]+)?$")) {// 0.00規則
					priceStr = "0";
				}
				tradeInfo.setPrice(priceStr);
				tradeInfo.setOrderPrice(priceStr);

			}
		}

		String volStr =
			((TextView) pageView.findViewById(R.id.ET_VOL))
				.getText().toString();

		// The quantity is set only when it is positive, so sendOrder refuses an order whose
		// quantity stayed empty.
		if (!volStr.equals("")) {
			if (Integer.parseInt(volStr) > 0) {
				tradeInfo.setQuantity(volStr);
			}
		}

		if (hasCurrencyLabel) {// 幣別

			TextView txtCurr =
				(TextView) pageView.findViewById(R.id.tv_curr);
			if ((txtCurr != null) &&
					(txtCurr.getTag() != null)) {
				tradeInfo.currencyCode = (String) txtCurr.getTag();
			}
		}

		tradeInfo.setAccountName(accountText.getText().toString());
		tradeInfo.setStockName(currentName);// 商品名稱
		tradeInfo.setConditionName(getValidityName());
		tradeInfo.setPositionType(getOrderTypeKey());
		tradeInfo.setPriceName(priceStr);
		styleRowPlaceholder(pageView, tradeInfo);

		return tradeInfo;
	}

	/**
	 * 確認下單資料
	 */
	@Override
	@SuppressLint("InflateParams")
	public void onSubmitClick() {

		if (currentItem == null) {
			DialogHelper.createAlert(
				activity,
				ACCInfo.translate("OPTIONS_IDCODE_EMPTY")).show();
			return;
		}

		if ((priceMode == 0) &&
				(!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))) {
			DialogHelper.createAlert(activity, ACCInfo.translate("FO_P_EMPTY"))
				.show();
			return;
		}

		selectedCode = null;

		if ((!Properties.getInstance().isSkipQuoteQuery) &&
				useStarCode) {
			showProgress("");

			queryMarketType(currentItem,
				currentItem.code, "04",
				new TelegramCallback() {
					@Override
					public void onResponse(TelegramResponse response1) {
						hideProgress();

						if (response1.isSuccess()) {

							String result =
								ParserTelegram.parseText(response1.content);

							if (!TextUtils
								.isEmpty(result)) {

								selectedCode =
									result.split(",");
							}

						}
						else {
							showToastMessage(response1.message);
						}

						uiHandler.sendEmptyMessage(10);
					}

					@Override
					public void onTimeout() {
						hideProgress();
						showToastMessage("查詢商品盤別逾時");
						uiHandler.sendEmptyMessage(10);
					}
				});
		}
		else {
			uiHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * Runs the checks before confirmation: account, certificate, form, side and quantity caps. It
	 * then builds the order and the confirm view and either shows the dialog or, in secure mode
	 * with the dialog disabled, goes straight to the password steps.
	 */
	protected void onSubmitRequest() {

		if (!submitReady) {
			return;
		}

		submitReady = false;

		userInfo = getUserInfo();

		if (userInfo.getFcUDI() == null) {
			showAlert(
				ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
			submitReady = true;
			return;
		}

		boolean caPlugged =
			userInfo.getFcUDI().isCaEnabled();

		String resultCAApply = null;

		// With CA enabled but no certificate stored, the user is sent either to the CA apply
		// screen or, when REDIRECT_CAAPPLY is "Y", through a login step; the submit ends here in
		// both cases.
		if (caPlugged &&
				(!CertUtility.hasCertificate(
					activity,
					accInfo.getBrokerId(),
					getUserInfo().getAccountId()))) {

			if (tpLibAdapter.tpConfig.hasKey("REDIRECT_CAAPPLY")) {
				resultCAApply =
					((String[]) tpLibAdapter.tpConfig.getValue("REDIRECT_CAAPPLY"))[0];
			}

			if ((resultCAApply == null) ||
					(!resultCAApply.equals("Y"))) {
				showCaApply();
			}
			else {
				TPLoginInfo info =
					new TPLoginInfo();
				info.SN =
					"G:" + accInfo.getBrokerId() + GlobalConfig.getSerialSuffix();
				info.TimeMargin = PropertyLoader.getTimeMargin();
				info.PhoneModel = DeviceInfo.phoneModel;
				info.PhoneIMEI = DeviceInfo.imei;

				new LoginStepListener(tpLibAdapter.tpConfig, info, tpLibAdapter.loginCallback).start();
			}

			submitReady = true;
			return;
		}

		StringBuffer result =
			validateOrder(pageView);

		if (result.length() > 0) {
			submitReady = true;
			showAlert(result.toString());
			return;
		}

		tradeInfo = buildTradeInfo(pageView);

		if (tpParameters.usesAccountStyle()) {
			tradeInfo.setAccountStyle(AccountStyle.build(activity,
				userInfo));
		}

		tradeInfo.setCaInfo(
			CaStore.getCaInfo(
				activity,
				accInfo.getBrokerId(),
				userInfo.getAccountId()));

		if (tradeInfo
			.getBuySell1()
			.trim()
			.equals("")) {
			submitReady = true;
			showAlert("請選擇買賣別!!");
			return;
		}

		// For this broker id, an order with no strike counts as futures, capped at 100 lots, and
		// options are capped at 200 lots.
		if (accInfo.getBrokerId().equals("PLS")) {
			if ((tradeInfo.getStrikePrice1() == null) ||
					tradeInfo.getStrikePrice1().equals("")) {
				if (Integer.parseInt(
					tradeInfo.getQuantity()) > 100) {
					showAlert("期貨委託數量不可大於100口");
					submitReady = true;
					return;
				}
			}
			else {
				if (Integer.parseInt(
					tradeInfo.getQuantity()) > 200) {
					showAlert("選擇權委託數量不可大於200口");
					submitReady = true;
					return;
				}
			}
		}
		else {

			// Items listed in FO_O_LIMIT_OTHERID use the FO_O_LIMIT_OTHER cap and the rest use
			// FO_O_LIMIT. With caps 100 and 50 and the list "A,B", 60 lots of B exceeds 50 and is
			// rejected.
			int quantity =
				Integer.parseInt(
					tradeInfo.getQuantity().trim());
			int defaultNum =
				Integer.parseInt(
					ACCInfo.translate("FO_O_LIMIT"));
			int removeNum =
				Integer.parseInt(
					ACCInfo.translate("FO_O_LIMIT_OTHER"));
			String removeID =
				ACCInfo.translate("FO_O_LIMIT_OTHERID");

			String err = "";
			int ruleNumber = defaultNum;

			if (containsItem(removeID, tradeInfo.getStockId())) {
				err = "FO_O_OUT_OF_RANGE_NEW";
				ruleNumber = removeNum;
			}
			else {
				err = "FO_O_OUT_OF_RANGE_NEW2";
			}

			String ruleErr =
				accInfo.formatMessage(err, "\n", String.valueOf(ruleNumber));

			if (quantity > ruleNumber) {
				submitReady = true;
				showAlert(ruleErr);
				return;
			}
		}

		headerView =
			activity.getLayoutInflater().inflate(
				R.layout.accounts_check, null, false);
		buildConfirmView(headerView, tradeInfo);

		// Without secure mode the confirm dialog is always shown; with it, the policy decides
		// whether to skip the dialog.
		if (secureMode) {
			if (passwordPolicy.isConfirmDialogEnabled()) {
				showConfirmDialog(headerView);
			}
			else {
				if (!confirming) {
					confirming = true;
					if (tpParameters.getPasswordMode() ==
							1) {

						String spKey =
							AppUtils.buildKey(
								"HideTradeDialog",
								userGroup.getUser()
									.getAccountId());

						if (SecureStorage
							.read(
								activity,
								spKey) != null) {

							byte[] enc =
								SecureStorage
									.read(
										activity,
										AppUtils.buildKey(
											"TWPD",
											userGroup.getUser()
												.getAccountId()));
							tradeInfo
								.setTradePassword(CryptoUtil
									.bytesToString(enc));
							submitOrderFlow();
						}
						else {
							showTpwdInputDialog();
							submitReady = true;
						}

					}
					else if (tpParameters
						.getTradePasswordType() !=
							0) {

						// The password prompt is skipped when the CA password is saved and the
						// user's CA password field is non-empty.
						if (tradeUtility
							.isCaPasswordSaved() &&
								!getUserInfo()
									.getCaMp()
									.equals("")) {
							submitOrderFlow();
						}
						else {
							showTpwdDialog();
							submitReady = true;
						}
					}
					else {
						submitOrderFlow();
					}
				}
			}
		}
		else {
			showConfirmDialog(headerView);

		}
	}

	/**
	 * Signs the built order in place: the signature, certificate fields and raw sign data go into
	 * tradeInfo. A signing failure clears confirming and shows an alert, leaving the signature
	 * empty for submitOrderFlow to catch.
	 */
	public void signAndSend() {

		if (isReadOnly()) {
			return;
		}

		boolean caPlugged =
			userInfo.getFcUDI().isCaEnabled();
		boolean hasFced =
			accInfo.isCaRequired();

		if (hasFced || caPlugged) {
			if (tpParameters.getSignFields() != null) {

				String signData = queryRawData(1,
					tpParameters.getSignFields());
				tradeInfo.setCertSerial(CertUtility.getCertSerial(activity,
					brokerId, getUserInfo().getAccountId()));
				tradeInfo.setCertSubject(CertUtility.getCertSubject(activity,
					brokerId, getUserInfo().getAccountId()));
				tradeInfo.setCaInfo(CaStore.getCaInfo(
					activity, brokerId, userInfo.getAccountId()));

				String charAtFY1 =
					signData;

				// A non-zero terminator setting appends a NUL character to the raw data before it
				// is signed.
				if (tpParameters.getSignTerminator() != 0) {
					charAtFY1 = signData + '\0';

				}
				String query =
					SignUtility.buildSignData(tradeInfo,
						charAtFY1);
				CaStore.refresh(activity,
					brokerId, getUserInfo().getAccountId());

				try {
					boolean isShortSign = tpParameters.getSignMode() == 1;
					tradeInfo.setSignature(
						CertUtility.sign(
							activity,
							brokerId,
							getUserInfo()
								.getAccountId(),
							query, isShortSign));
				}
				catch (Exception ex) {
					confirming = false;
					showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");

				}

			}
			else {

				// Without sign fields, an OrderRequest is filled from the account and order and
				// handed to OrderSigner, whose result array carries the data to sign.
				OrderRequest get =
					new OrderRequest();
				get.setBranchCode(userInfo.getFcUDI().getBranchCode());
				get.setBrokerCode(userInfo.getFcUDI().getBrokerCode());
				get.setAccountNo(userInfo.getFcUDI().getAccountNo());
				get.setAccountId(userInfo.getAccountId());
				get.setAccountName(userInfo.getFcUDI().getAccountName());
				get.setIp(userInfo.getIp());
				get.setSource(1);

				// For this broker id and an order with no strike, the stock id is replaced through
				// codeNameMap, in both the request and tradeInfo.
				if (brokerId.equals("CSC") &&
						((tradeInfo.getStrikePrice1() == null) || tradeInfo.getStrikePrice1().equals(""))) {
					if (codeNameMap != null) {
						String mappedName =
							mapDisplayName(tradeInfo.getStockId());
						tradeInfo.setStockId(mappedName);
						get.setStockId(mappedName);

					}
					else {
						get.setStockId(tradeInfo.getStockId());
					}
				}
				else {
					get.setStockId(tradeInfo.getStockId());
				}

				get.setBuySell1(tradeInfo.getBuySell1());
				get.setMonth1(tradeInfo.getMonth1());
				get.setStrikePrice1(tradeInfo.getStrikePrice1());
				get.setCallPut1(tradeInfo.getCallPut1());
				get.setBuySell2(tradeInfo.getBuySell2());
				get.setMonth2(tradeInfo.getMonth2());
				get.setStrikePrice2(tradeInfo.getStrikePrice2());
				get.setCallPut2(tradeInfo.getCallPut2());
				get.setPrice(tradeInfo.getPrice());
				get.setQuantity(tradeInfo.getQuantity());
				get.setCondition(tradeInfo.getCondition());
				get.setPositionType(getOrderTypeKey());
				get.setTime(
					NetworkUtil.formatNow("yyyyMMddHHmmss"));

				// Kind "2" marks a two-leg order in the request.
				if (multiLeg) {
					get.setOrderKind("2");
				}

				if (brokerId.equals("TCS")) {
					get.setTraderId(userInfo.getFcUDI().getTraderId());
				}

				if (brokerId.equals("MLS")) {
					if (multiLeg) {
						get.setMultiLeg(true);
					}
					get.setPassword(userInfo.getMP());
				}

				// OrderSigner.current is assigned before OrderSigner.build is called with the
				// broker id.
				OrderSigner.current = get;

				String[] signArr =
					OrderSigner.build(
						getContext(),
						brokerId, "4",
						PropertyLoader.getTimeMargin());
				SignEncoder encoder =
					new SignEncoder();

				// This broker id signs signArr[0] with sign mode forced to 0 and carries
				// signArr[1], encoded, as raw sign data; its serial and issuer fields are filled
				// as the code shows.
				if (brokerId.equals("DCN")) {

					tpParameters.setSignMode(0);
					tradeInfo.setCertSerial(CertUtility.getCertSubject(activity,
						brokerId, getUserInfo().getAccountId()));
					tradeInfo.setCertIssuer(CertUtility.getCertSerial(activity,
						brokerId, getUserInfo().getAccountId()));
					tradeInfo.setCertSubject(CertUtility.getCertSubject(activity,
						brokerId, getUserInfo().getAccountId()));
					tradeInfo.setCaInfo(CaStore.getCaInfo(
						activity, brokerId, userInfo.getAccountId()));
					tradeInfo.setRawSignData(
						encoder.encode(
							CryptoUtil.stringToBytes(signArr[1])));
					CaStore.refresh(activity,
						brokerId, getUserInfo().getAccountId());

					try {
						boolean isShortSign = tpParameters.getSignMode() == 1;
						tradeInfo.setSignature(
							CertUtility.sign(
								activity,
								brokerId,
								getUserInfo()
									.getAccountId(),
								signArr[0], isShortSign));
					}
					catch (Exception e) {
						confirming = false;
						showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
					}

				}
				else {

					tradeInfo.setCertSerial(CertUtility.getCertSerial(activity,
						brokerId, getUserInfo().getAccountId()));

					tradeInfo.setCertSubject(CertUtility.getCertSubject(activity,
						brokerId, getUserInfo().getAccountId()));

					tradeInfo.setCaInfo(CaStore.getCaInfo(
						activity, brokerId, userInfo.getAccountId()));

					// Other broker ids rebuild signArr[0] from the order with
					// SignUtility.buildSignArray before signing it.
					signArr[0] =
						SignUtility.buildSignArray(tradeInfo, signArr);

					CaStore.refresh(activity,
						brokerId, getUserInfo().getAccountId());

					try {
						boolean isShortSign =
							(tpParameters.getSignMode() == 1) ? true : false;

						String signData =
							CertUtility.sign(
								activity,
								brokerId,
								getUserInfo()
									.getAccountId(),
								signArr[0], isShortSign);
						tradeInfo.setSignature(signData);
					}
					catch (Exception ex) {
						confirming = false;
						showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");

					}

				}

			}
		}
		else {

			// Without any CA requirement only raw sign data is attached, and only when sign fields
			// are configured.
			if (tpParameters.getSignFields() != null) {
				String CaxSignData = queryRawData(1,
					tpParameters.getSignFields());
				tradeInfo.setRawSignData(
					SignUtility.encodeRaw(
						CaxSignData));
			}
		}
	}

	@Override
	public void refreshBestFive() {

		try {
			if (!multiLeg) {

				if (currentItem == null) {
					return;
				}

				if (bestFiveView != null) {
					bestFiveView.setVisibility(View.VISIBLE);
					bestFiveView.setItemData(currentItem);
					// Market type "03" switches the best-five view to its virtual display.
					bestFiveView.setVirtual((currentItem != null) && (currentItem.marketType != null) && (currentItem.marketType.equals("03")));
					bestFiveView.invalidate();
				}
			}
			else {

				if ((currentItem == null) ||
						(pendingItem == null)) {
					return;
				}

				priceOrderView.clear();

				// An unset first-leg side counts as buy, the same rule updatePriceFromSides uses.
				boolean leg1Buy =
					firstLegSideView.getText().toString().equals("買進") ?
							true : firstLegSideView.getText().toString()
								.equals("賣出") ? false : true;
				boolean leg2Buy =
					secondLegSideView.getText().toString().equals("買進");

				Bundle data = new Bundle();

				String date1 = firstLegDateView.getText().toString();
				String date2 = secondLegDateView.getText().toString();
				String strike1 =
					firstLegStrikeView.getText().toString();
				String strike2 =
					secondLegStrikeView.getText().toString();
				String callPut1 =
					firstLegCallPutView.getTag().toString();
				String callPut2 =
					secondLegCallPutView.getTag().toString();

				// Months are sent without their first four characters.
				data.putString("MONTH",
					date1.substring(4, date1.length()));
				data.putString("MONTH2",
					date2.substring(4, date2.length()));
				data.putString("STPRICE", strike1);
				data.putString("STPRICE2", strike2);
				data.putString("CP", callPut1);
				data.putString("CP2", callPut2);
				data.putBoolean("BS", leg1Buy);
				data.putBoolean("BS2", leg2Buy);
				priceOrderView.setItems(currentItem, pendingItem, data);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 報價
	public void requestQuotes(String orderCode) {

		if (PushManager.getInstance().isRegistered(quoteHandlerListener)) {
			PushManager.getInstance().unregister(quoteHandlerListener);
		}

		PublishTelegram publish =
			PublishTelegram.getInstance();
		String id = publish.getServerName(orderCode, true);
		String query =
			RequestBuilder.getInstance().buildQuoteQuery(orderCode);
		telegramId = publish.send(id, query, this);
		previousText = orderCode;
	}

	/**
	 * Requests the quote for the code in itemIdView's tag, the start of the GETSTK reply handling.
	 */
	private void requestStockQuote() {
		String requestCode =
			itemIdView.getTag().toString();

		String query =
			RequestBuilder.getInstance().buildStockQuery(requestCode,
				0, 100, queryExtra);

		telegramId = PublishTelegram.getInstance().send("S", query, this);

	}

	/**
	 * Requests the option file named after the current code plus "OPT"; the reply is handled in
	 * onResponse.
	 */
	private void requestOptionData() {
		String timeKey = AppUtils.getTimeKey();
		String query =
			RequestBuilder.getInstance().buildFileQuery(currentCode + "OPT", "00000000000000", timeKey, "");
		telegramId = PublishTelegram.getInstance().send("S", query, this);
	}

	private UserInfo getUserInfo() {
		return userGroup.getUser();
	}

	private String getOrderTypeKey() {
		return tradeSetup.getPositionType(tradeTypeGroup);
	}

	/**
	 * Writes the pending arguments into the leg labels, side, quantity and position. It clears
	 * inputLocked at the start and accountLabels at the end, so each set of arguments is applied
	 * once.
	 */
	public void applyOptionArgs() {

		inputLocked = false;

		if (multiLeg) {

			firstLegDateView.setText(accountLabels[2]);
			firstLegStrikeView.setText(accountLabels[4]);

			if (!accountLabels[8].equals("")) {
				if (accountLabels[8].equals("C")) {

					firstLegCallPutView.setText(getString(R.string.option_text_call));

					firstLegCallPutView.setTag("C");

					firstLegCallPutView.setTextColor(Color.RED);

				}
				else {
					firstLegCallPutView.setText(getString(R.string.option_text_put));

					firstLegCallPutView.setTag("P");

					firstLegCallPutView.setTextColor(Color.GREEN);
				}
			}

			// The page background follows the side, and the second leg's side, set below, decides
			// the final colour.
			if (!accountLabels[6].equals("")) {
				if (accountLabels[6].equals("B")) {
					firstLegSideView.setText(activity.getResources().getString(R.string.option_text_buy));

					firstLegSideView.setTextColor(Color.RED);
					pageView.setBackgroundColor(getResources().getColor(
							BaseTrade.BUY_BACKGROUND));
				}
				else if (accountLabels[6].equals("S")) {
					firstLegSideView.setText(activity.getResources().getString(R.string.option_text_sell));

					firstLegSideView.setTextColor(Color.GREEN);
					pageView.setBackgroundColor(getResources().getColor(
							BaseTrade.SELL_BACKGROUND));
				}
			}

			if (!accountLabels[10].equals("")) {
				quantityInput.setText(accountLabels[10]);
			}

			secondLegDateView.setText(accountLabels[3]);
			secondLegStrikeView.setText(accountLabels[5]);

			if (!accountLabels[9].equals("")) {
				if (accountLabels[9].equals("C")) {
					secondLegCallPutView.setText(getString(R.string.option_text_call));

					secondLegCallPutView.setTag("C");

					secondLegCallPutView.setTextColor(Color.RED);
				}
				else {
					secondLegCallPutView.setText(getString(R.string.option_text_put));

					secondLegCallPutView.setTag("P");

					secondLegCallPutView.setTextColor(Color.GREEN);
				}
			}

			if (!accountLabels[7].equals("")) {
				if (accountLabels[7].equals("B")) {
					secondLegSideView.setText(activity.getResources().getString(R.string.option_text_buy));

					secondLegSideView.setTextColor(Color.RED);

					pageView.setBackgroundColor(getResources().getColor(
							BaseTrade.BUY_BACKGROUND));
				}
				else if (accountLabels[7].equals("S")) {
					secondLegSideView.setText(activity.getResources().getString(R.string.option_text_sell));

					secondLegSideView.setTextColor(Color.GREEN);

					pageView.setBackgroundColor(getResources().getColor(
							BaseTrade.SELL_BACKGROUND));
				}
			}
		}
		else {

			dateView.setText(accountLabels[2]);

			strikeView.setText(accountLabels[4]);

			// Empty month or strike arguments show the "--" placeholder.
			if (accountLabels[2].equals("")) {
				dateView.setText("--");
			}

			if (accountLabels[4].equals("")) {
				strikeView.setText("--");
			}

			if (!accountLabels[8].equals("")) {
				if (accountLabels[8].equals("C")) {

					callPutView.setText(getString(R.string.option_text_call));

					callPutView.setTag("C");

					callPutView.setTextColor(Color.RED);
				}
				else {
					callPutView.setText(getString(R.string.option_text_put));

					callPutView.setTag("P");

					callPutView.setTextColor(Color.GREEN);
				}
			}

			if (!accountLabels[6].equals("")) {
				if (accountLabels[6].equals("B")) {
					((RadioButton) pageView.findViewById(R.id.rb_buy)).setChecked(true);
					priceSeekBar.setBarBackground(1, BaseTrade.BUY_BACKGROUND);
				}
				else if (accountLabels[6].equals("S")) {
					((RadioButton) pageView.findViewById(R.id.rb_sell)).setChecked(true);
					priceSeekBar.setBarBackground(2, BaseTrade.SELL_BACKGROUND);
				}
			}
			else {
				priceSeekBar.setBarBackground(0, BaseTrade.NONE_BACKGROUND);
			}

			if (!accountLabels[10].equals("")) {
				quantityInput.setText(accountLabels[10]);
			}

		}

		if (!TextUtils.isEmpty(accountLabels[0]) && !accountLabels[0].equals("null")) {
			String o = accountLabels[0];

			boolean mathch = false;

			// The position tag is matched only against buttons that tradeSetup enables; with no
			// match the first button is chosen and the user is warned.
			for (int i = 0; i < validityButtons.length; i++) {
				RadioButton btn = validityButtons[i];
				if ((btn != null) && tradeSetup.isPositionEnabled(i)) {
					if (btn.getTag() != null && btn.getTag().equals(o)) {
						btn.setChecked(true);
						mathch = true;
					}
				}
			}

			if (!mathch) {
				ToastUtil.show(getActivity(),
					"無法判斷選擇權下單倉別");
				validityButtons[0].setChecked(true);
			}
		}

		accountLabels = null;
	}

	// 委託價格
	private void setPriceMode(int tab) {

		switch (tab) {

			case 1: {

				priceMode = 1;

				StringBuffer strBuffer = new StringBuffer("市價");
				priceInput.setText(strBuffer,
					TextView.BufferType.EDITABLE);
				Spannable spanRef =
					priceInput.getEditableText();

				ForegroundColorSpan colorSpan =
					new ForegroundColorSpan(
						Color.WHITE);
				spanRef.setSpan(colorSpan, 0,
					strBuffer.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				priceInput.setEnabled(false);
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();
				((ImageButton) pageView
					.findViewById(R.id.Price_Dec))
						.setEnabled(false);
				((ImageButton) pageView
					.findViewById(R.id.Price_In))
						.setEnabled(false);

				break;
			}
			case 2: {

				priceMode = 2;

				StringBuffer strBuffer = new StringBuffer("範圍市價");
				priceInput.setText(strBuffer,
					TextView.BufferType.EDITABLE);
				Spannable spanRef =
					priceInput.getEditableText();

				ForegroundColorSpan colorSpan =
					new ForegroundColorSpan(
						Color.WHITE);
				spanRef.setSpan(colorSpan, 0,
					strBuffer.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				priceInput.setEnabled(false);
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();
				((ImageButton) pageView
					.findViewById(R.id.Price_Dec))
						.setEnabled(false);
				((ImageButton) pageView
					.findViewById(R.id.Price_In))
						.setEnabled(false);

				break;
			}
			case 0: {
				priceMode = 0;
				priceTypeButton
					.setText("限價");

				// A spread's limit price is derived from both legs' quotes; a single leg starts
				// from the first item's deal price.
				if (multiLeg) {
					if (currentItem != null) {
						updatePriceFromSides();
					}
					else {
						priceInput.setText("",
							TextView.BufferType.EDITABLE);
					}

				}
				else {

					StringBuffer strBuffer = new StringBuffer("");

					if ((stockItems != null) &&
							(stockItems.size() > 0)) {
						strBuffer.append(stockItems.get(0).dealPrice);
					}

					priceInput.setText(strBuffer,
						TextView.BufferType.EDITABLE);
				}
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceInput.postInvalidate();
				((ImageButton) pageView
					.findViewById(R.id.Price_Dec))
						.setEnabled(true);
				((ImageButton) pageView
					.findViewById(R.id.Price_In))
						.setEnabled(true);
				break;
			}
			default: {
				priceMode = 0;
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceInput.postInvalidate();
			}
		}

		// The seek bar is usable only for limit orders.
		if (priceMode != 0) {
			priceSeekBar.setEnable(false);
		}
		else {
			priceSeekBar.setEnable(true);
		}
	}

	/**
	 * Uses the same indices as setPriceMode: limit follows the leg mode (ROD single, IOC spread),
	 * and market or range market forces IOC with ROD hidden. The default branch also applies the
	 * configured default validity.
	 */
	private void setValidityMode(int tab) {
		switch (tab) {

			case 0: {
				if (!multiLeg) {
					pageView.findViewById(R.id.o_rb_rod)
						.setVisibility(View.VISIBLE);
					validityGroup.check(R.id.o_rb_rod);
				}
				else {
					pageView.findViewById(R.id.o_rb_rod)
						.setVisibility(View.GONE);
					validityGroup.check(R.id.o_rb_ioc);
				}
				break;
			}
			case 1: {
				pageView.findViewById(R.id.o_rb_rod)
					.setVisibility(View.GONE);
				validityGroup.check(R.id.o_rb_ioc);
				break;
			}
			case 2: {

				pageView.findViewById(R.id.o_rb_rod)
					.setVisibility(View.GONE);
				validityGroup.check(R.id.o_rb_ioc);

				break;
			}
			default: {

				if (!multiLeg) {
					pageView.findViewById(R.id.o_rb_rod)
						.setVisibility(View.VISIBLE);
					validityGroup.check(R.id.o_rb_rod);
				}
				else {
					pageView.findViewById(R.id.o_rb_rod)
						.setVisibility(View.GONE);
					validityGroup.check(R.id.o_rb_ioc);
				}

				applyDefaultValidity();
			}
		}
	}

	/**
	 * ROD maps to the empty flag, IOC to "2" and FOK to "1"; an unchecked group also gives "".
	 */
	private String getValidityFlag() {
		String o = "";

		if (validityGroup.getCheckedRadioButtonId() != R.id.o_rb_rod) {
			if (validityGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
				o = "2";
			}
			else if (validityGroup
				.getCheckedRadioButtonId() ==
					R.id.o_rb_fok) {
				o = "1";
			}
		}
		return o;
	}

	private String getValidityName() {

		String o =
			(validityGroup.getCheckedRadioButtonId() == R.id.o_rb_rod) ?
				"ROD" :
				(validityGroup
					.getCheckedRadioButtonId() == R.id.o_rb_ioc) ?
						"IOC" :
						(validityGroup
							.getCheckedRadioButtonId() ==
								R.id.o_rb_fok) ?
							"FOK" : "";
		return o;
	}

	@Override
	public void refreshPriceDisplay() {
		String seekBarKey =
			priceInput.getText().toString();

		if (seekBarKey.contains("市價")) {
			priceSeekBar.resetProgress();
		}
		else {

			if (!TextUtils.isEmpty(seekBarKey)) {

				if ((stockItems != null) &&
						(stockItems.size() > 0)) {
					if (seekBarKey.equals(stockItems.get(0).refPrice) &&
							seekBarKey.equals(stockItems.get(0).downLimitPrice)) {
						priceSeekBar.setSeerBarProgress(0);
					}
					else {
						priceSeekBar.setPrice(seekBarKey);
					}
				}
			}
		}
	}

	@Override
	public int getLayoutType() {
		return 1;
	}

	private void initLayoutState() {

	}

	@Override
	public PageOrderType getPageOrderType() {
		return PageOrderType.Options;
	}

	/**
	 * Rebinds the view fields and row clicks for the current mode, since single and spread layouts
	 * use different views.
	 */
	private void bindLegViews() {
		if (multiLeg) {
			((TableRow) pageView.findViewById(R.id.option_tr_item1)).setOnClickListener(optionPickClick);
			((TableRow) pageView.findViewById(R.id.option_tr_item2)).setOnClickListener(optionPickClick);

			firstLegDateView = (TextView) pageView.findViewById(R.id.tv_date1);
			secondLegDateView = (TextView) pageView.findViewById(R.id.tv_date2);
			firstLegStrikeView = (TextView) pageView.findViewById(R.id.tv_stprice1);
			secondLegStrikeView = (TextView) pageView.findViewById(R.id.tv_stprice2);
			firstLegCallPutView = (TextView) pageView.findViewById(R.id.tv_cp1);
			secondLegCallPutView = (TextView) pageView.findViewById(R.id.tv_cp2);
			firstLegSideView = (TextView) pageView.findViewById(R.id.tv_bs1);
			secondLegSideView = (TextView) pageView.findViewById(R.id.tv_bs2);
		}
		else {
			((TableRow) pageView.findViewById(R.id.option_tr_item)).setOnClickListener(optionPickClick);

			dateView = (TextView) pageView.findViewById(R.id.tv_date);
			strikeView = (TextView) pageView.findViewById(R.id.tv_stprice);
			callPutView = (TextView) pageView.findViewById(R.id.tv_cp);
		}
	}

	/**
	 * Colours the page and seek bar by side and whitens the chosen button's text; -1, after
	 * clearCheck, returns both to neutral.
	 */
	private RadioGroup.OnCheckedChangeListener sideChanged = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			((RadioButton) pageView.findViewById(R.id.rb_sell)).setTextColor(-6050126);
			((RadioButton) pageView.findViewById(R.id.rb_buy)).setTextColor(-6050126);

			if (checkedId == R.id.rb_buy) {

				pageView.setBackgroundColor(getResources().getColor(
						BaseTrade.BUY_BACKGROUND));
				priceSeekBar.setBarBackground(1, BaseTrade.BUY_BACKGROUND);
				((RadioButton) pageView.findViewById(R.id.rb_buy)).setChecked(true);
				((RadioButton) pageView.findViewById(R.id.rb_buy)).setTextColor(Color.WHITE);
			}
			else if (checkedId == R.id.rb_sell) {
				pageView.setBackgroundColor(getResources().getColor(
						BaseTrade.SELL_BACKGROUND));
				priceSeekBar.setBarBackground(2, BaseTrade.SELL_BACKGROUND);
				((RadioButton) pageView.findViewById(R.id.rb_sell)).setChecked(true);
				((RadioButton) pageView.findViewById(R.id.rb_sell)).setTextColor(Color.WHITE);
			}
			else if (checkedId == -1) {

				priceSeekBar.setBarBackground(0, BaseTrade.NONE_BACKGROUND);

				((RadioButton) pageView.findViewById(R.id.rb_buy)).setChecked(false);
				((RadioButton) pageView.findViewById(R.id.rb_sell)).setChecked(false);

				pageView.setBackgroundColor(getResources().getColor(
						BaseTrade.NONE_BACKGROUND));

			}
		}
	};

	/**
	 * Reads both sides from the labels (an unset first leg counts as buy, the second is buy only
	 * when labelled so) and sets the spread price from them.
	 */
	private void updatePriceFromSides() {
		boolean f1Buy = firstLegSideView.getText().toString().equals("買進") ?
				true : firstLegSideView.getText().toString().equals("賣出") ? false
						: true;
		boolean f2Buy =
			secondLegSideView.getText().toString().equals("買進");
		setPriceFromSides(f1Buy, f2Buy);
	}

	/**
	 * Loads the POPU_O file into popConfig and configMap, one "item=value" per CRLF line. Only a
	 * later GETSTK reply, which then finds popConfig set, sends message 7 to apply these flags.
	 */
	private void loadPopConfig() {

		String telegram =
			RequestBuilder.getInstance().buildFileQuery("POPU_O", "00000000000000", "", "");
		int result =
			PublishTelegram.getInstance().send("S", telegram, new TelegramCallback() {
				@Override
				public void onResponse(TelegramResponse e) {
					Bundle data =
						ParserTelegram.parseFile(e.content);

					if (data != null) {
						byte[] cont = data.getByteArray("DATA");

						String str =
							PropertyLoader.decodeString(cont);
						popConfig = str.split("\r\n");

						for (String config : popConfig) {
							String[] arr = config.split("=");
							String item = arr[0];
							String value = arr[1];
							configMap.put(item, value);
						}
					}
					hideProgress();
				}

				@Override
				public void onTimeout() {
					hideProgress();
				}
			});

		if (result < 0) {
			ToastUtil.show(activity, "stockPackageNo : " + telegramId);
		}
	}

	/* 組成訂閱的期貨選擇權訂閱格式 */
	private String buildOrderCode() {
		String orderCode = orderKey;

		if (multiLeg) {

			String orderCode2 =
				(useStarCode) ? "*" + orderKey2 : orderKey2;
			orderCode = orderKey + "," + orderCode2;
		}

		return (useStarCode) ? "*" + orderCode : orderCode;
	}

	/**
	 * Moving focus to quantity runs the price field's focus check on the placeholder text, which
	 * isValidPrice accepts because it is not numeric.
	 */
	private void showLimitDownPrice() {
		priceInput.setText("跌停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(-16751104);
	}

	private void showLimitUpPrice() {
		priceInput.setText("漲停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(Color.RED);
	}

	/**
	 * Waits until both the S and P push connections report state 0 before re-requesting
	 * previousText, then resets both flags for the next reconnect; an S connection with no saved
	 * code reselects the first item.
	 */
	@Override
	protected void onPushResult(TelegramEvent e) {
		if (e.state == 0) {
			if (e.serverType.equals("S")) {
				if (TextUtils.isEmpty(previousText)) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (priceInput != null) {
								priceInput.setText("");
							}

							selectItemIndex(0);
						}
					});
				}

				stockReady = true;

			}
			else if (e.serverType.equals("P")) {
				pushReady = true;
			}

			if (stockReady && pushReady) {
				if (!TextUtils.isEmpty(previousText)) {
					requestQuotes(previousText);
				}
				stockReady = false;
				pushReady = false;
			}

		}
	}

	/**
	 * Sets up the best-five view; a tapped bid or ask price is copied into the price field only in
	 * limit mode and only when it is not a placeholder.
	 */
	public void bindBestFive() {
		bestFiveView =
			(BestFiveOrderView) pageView.findViewById(R.id.BestFive);

		if (currentItem == null) {
			bestFiveView.setItemData(new STKItem());
		}
		else {
			bestFiveView.setItemData(currentItem);
		}

		bestFiveView.setStageMode(3);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);

		bestFiveView.setTextSize(ViewUtil.dpToPx(activity, 16));
		bestFiveView.setTopTextSize(ViewUtil.dpToPx(activity, 16));
		bestFiveView.setTopHeight(ViewUtil.dpToPx(activity, 20));
		bestFiveView.invalidate();

		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {

			@Override
			public void onBuyClick(STKItem item, int index, String price) {
				if (priceTypeButton.getText().equals("限價") && (price != null) &&
						(!price.equals("")) && (!price.equals("--"))) {
					priceInput.setText(price);
				}
			}

			@Override
			public void onSellClick(STKItem item, int index, String price) {
				if (priceTypeButton.getText().equals("限價") && (price != null) &&
						(!price.equals("")) && (!price.equals("--"))) {
					priceInput.setText(price);
				}
			}
		});
	}

	/**
	 * Finds the ladder entry closest to the typed price and returns its neighbour: above for mode
	 * 1, below for mode 2. With ladder 98 to 102 and "100.2", index 2 is nearest and mode 1 gives
	 * "101". Past either end the limit prices are used, and mode 0 returns a step description.
	 */
	private String nextTickPrice(String customPrice) {
		String tmpPrice = "";

		if (stockItems == null) {
			return customPrice;
		}

		if (customPrice.equals("")) {
			return customPrice;
		}

		if ((priceSeekBar.upperPrices != null) &&
				(priceSeekBar.lowerPrices != null)) {

			List<String> normalPriceList = new ArrayList<String>();// 一般價格
			List<Float> intPriceList = new ArrayList<Float>();

			for (int i = 0; i < priceSeekBar.lowerPrices.size(); i++) {
				normalPriceList.add(priceSeekBar.lowerPrices.get(priceSeekBar.lowerPrices.size() - 1 - i));
			}

			// The reference price is added between the lower and upper prices only when there is
			// more than one lower price and the first is not already the reference.
			if (priceSeekBar.lowerPrices.size() > 1) {
				if (!priceSeekBar.lowerPrices.get(0).equals(stockItems.get(0).refPrice)) {
					normalPriceList.add(stockItems.get(0).refPrice);
				}
			}

			normalPriceList.addAll(priceSeekBar.upperPrices);

			for (String price : normalPriceList) {
				intPriceList.add(Float.valueOf(price));
			}

			float labelPriceF = Float.valueOf(customPrice);// 目前輸入的數值

			float minuDataDf = Math.abs(intPriceList.get(0) - labelPriceF);

			int arryIndx = 0;

			for (int i = 0; i < intPriceList.size(); i++) {
				float currenPriceF = intPriceList.get(i);
				float instantDf = Math.abs(currenPriceF - labelPriceF);

				// The strict comparison keeps the first of two equally close entries, the lower
				// price.
				if (minuDataDf > instantDf) {
					arryIndx = i;
					minuDataDf = instantDf;
				}
			}

			if (priceAdjustMode == 0) {
				try {
					float price =
						intPriceList.get(arryIndx + 1) -
								intPriceList.get(arryIndx);

					float price2 =
						intPriceList.get(arryIndx) -
								intPriceList.get(arryIndx - 1);

					tmpPrice =
						price == price2 ? Float.toString(price) :
							"向上:" + Float.toString(price) + "向下" + Float.toString(price2);
				}
				catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			else if (priceAdjustMode == 1) {
				try {
					tmpPrice = normalPriceList.get(arryIndx + 1);
				}
				catch (IndexOutOfBoundsException e) {
					tmpPrice = currentItem.upLimitPrice;
				}
			}
			else if (priceAdjustMode == 2) {
				try {
					tmpPrice = normalPriceList.get(arryIndx - 1);
				}
				catch (IndexOutOfBoundsException e) {
					tmpPrice = currentItem.downLimitPrice;
				}
			}

			priceAdjustMode = 0;
		}
		else {
			tmpPrice = customPrice;
		}
		return tmpPrice;
	}

	/**
	 * Replaces the strike list and both tables with those parsed from the option file text.
	 */
	private void loadPriceTable(String optionStr) {

		OptionTableModel result =
			AppUtils.parseOptionFile(activity, optionStr);

		optionList = ((OptionListModel) result).getOptions();
		priceTable = (LinkedHashMap) result.getPriceTable();
		optionTable = (LinkedHashMap) result.getOptionTable();
	}

	/**
	 * With pending arguments, the index comes from the argument's item code; an unknown code drops
	 * the arguments, alerts and selects nothing.
	 */
	private void selectItemIndex(int index) {

		if (inputLocked) {// 重新選擇新的商品

			boolean isFound = false;

			for (int i = 0; i < itemNames.length; i++) {
				if (accountLabels[1].equals(itemCodes[i])) {
					isFound = true;
					index = i;
					break;
				}
			}

			if (!isFound) {
				inputLocked = false;
				accountLabels = null;
				showAlert("下單資料異常，請重新選擇您要下單的商品資料!");
				return;
			}
		}

		selectItem(index, "");
	}

	/**
	 * A non-empty code overrides the index when found in itemCodes; otherwise the given index is
	 * used. It then sets star mode and queues message 4 to load the option data.
	 */
	private void selectItem(int index, String itemCode) {
		String itemId = "";
		String itemName = "";

		if (!TextUtils.isEmpty(itemCode)) {

			for (int i = 0; i < itemNames.length; i++) {
				if (itemCode.equals(itemCodes[i])) {
					index = i;
					break;
				}
			}
		}

		itemId = itemCodes[index];
		itemName = itemNames[index];

		itemIdView.setText(itemName);
		itemIdView.setTag(itemId);
		useStarCode =
			isStarItem(itemId, BestFive.QUOTE_ITEMS);
		setStarMode(pageView, useStarCode);
		currentName = itemName;
		currentCode = itemId;
		uiHandler.sendEmptyMessage(4);
	}

	/**
	 * Builds subscription codes from the arguments unless a target code was passed in. A strike
	 * loses its decimal point and is left-padded to five digits ("105.5" becomes "01055"),
	 * followed by the month code and the month string's fourth character.
	 */
	private void buildOrderKeys() {
		if (!TextUtils.isEmpty(targetIdCode)) {
			orderKey = targetIdCode;
		}
		else {
			if (!accountLabels[4].equals("")) {
				StringBuilder builder = new StringBuilder();
				builder.append(tradeUtility.getItemPrefix(accountLabels[1], accountLabels[2]));

				// 履約價去掉小數點並補足五碼
				StringBuilder strike = new StringBuilder(accountLabels[4]);
				if (strike.indexOf(".") != -1) {
					int dotIndex = strike.indexOf(".");
					strike.delete(dotIndex, dotIndex + 1);
				}
				while (strike.length() < 5) {
					strike.insert(0, "0");
				}
				builder.append(strike.toString());
				builder.append(TradeUtility.getMonthCode(accountLabels[2].substring(4, 6), accountLabels[8].equals("C")));
				builder.append(accountLabels[2].substring(3, 4));
				if (builder.length() > 0) {
					orderKey = builder.toString();
				}
			}
			if (!accountLabels[5].equals("")) {
				StringBuilder builder = new StringBuilder();
				builder.append(tradeUtility.getItemPrefix(accountLabels[1], accountLabels[3]));

				StringBuilder strike = new StringBuilder(accountLabels[5]);
				if (strike.indexOf(".") != -1) {
					int dotIndex = strike.indexOf(".");
					strike.delete(dotIndex, dotIndex + 1);
				}
				while (strike.length() < 5) {
					strike.insert(0, "0");
				}
				builder.append(strike.toString());
				builder.append(TradeUtility.getMonthCode(accountLabels[3].substring(4, 6), accountLabels[9].equals("C")));
				builder.append(accountLabels[3].substring(3, 4));
				if (builder.length() > 0) {
					orderKey2 = builder.toString();
				}
			}
		}
		uiHandler.sendEmptyMessage(1);
	}

	/**
	 * Steps of the load and submit chains, run on the main thread: 0 stock quote, 1 apply
	 * arguments and subscribe, 2 redraw after a push, 3 fill the form, 4 option file, 6 load and 7
	 * apply popup config, 8 publish, 9 reset after an order, 10 submit request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {

				showProgress(ACCInfo.translate("DATA_LOAD"));
				requestStockQuote();
			}
			else if (msg.what == 1) {

				if (inputLocked) {
					applyOptionArgs();
				}

				String orderCode = buildOrderCode();
				requestQuotes(orderCode);

			}
			else if (msg.what == 2) {
				refreshBestFive();

				priceDetailView.setItem(currentItem, null);

			}
			else if (msg.what == 3) {

				applyStockItem();

				priceDetailView.setItem(currentItem, null);

			}
			else if (msg.what == 4) {

				showProgress(ACCInfo.translate("DATA_LOAD"));

				requestOptionData();
			}
			else if (msg.what == 6) {

				if (popConfig == null) {
					loadPopConfig();
				}
			}
			else if (msg.what == 7) {

				loadOptionFlags();

			}
			else if (msg.what == 8) {

				String orderCode =
					buildOrderCode();

				sendPublishRequest(orderCode);
			}
			else if (msg.what == 9) {

				resetForm();
				resetConfirmState();
			}
			else if (msg.what == 10) {

				onSubmitRequest();
			}
		}
	};

	/**
	 * Fills the form from a newly loaded item: the price defaults to the deal price, or the policy
	 * default in secure mode, and a one-time preset overrides both. A spread gets IOC and its
	 * derived price, and the seek bar, labels and best five are then refreshed.
	 */
	private void applyStockItem() {
		if (currentItem != null) {

			priceInput.setText(currentItem.dealPrice);
			if (secureMode) {
				if (currentItem != null) {

					EditText priceDataView = (EditText) pageView
							.findViewById(R.id.ET_Price);
					priceDataView.setText(tradeUtility.getDefaultPrice(
							currentItem.dealPrice,
							currentItem.buyPrice,
							currentItem.sellPrice,
							currentItem.refPrice,
							passwordPolicy));
				}
				else {
					EditText priceDataView = (EditText) pageView
							.findViewById(R.id.ET_Price);
					priceDataView.setText("");
				}
			}
			else {
				EditText priceDataView = (EditText) pageView
						.findViewById(R.id.ET_Price);
				priceDataView.setText(currentItem.dealPrice);
			}

			if (tpParameters.getPresetPrice() != null) {

				if (!tpParameters.getPresetPrice().equals("")) {
					priceInput.setText(tpParameters.getPresetPrice());

					// The preset is cleared after use, so it applies to one item only.
					tpParameters.setPresetPrice("");
				}
			}
			if (multiLeg) {

				validityGroup.check(R.id.o_rb_ioc);// 雙腳單時須下單ＩＯＣ單

				updatePriceFromSides();
			}

			updateCurrencyLabel();

			refreshBestFive();

			setupPriceBar(1);

			refreshPriceDisplay();

			updateCallPutLabel(currentItem);

			// The watcher is removed before it is added so repeated loads never attach it twice.
			priceInput.removeTextChangedListener(amountWatcher);
			priceInput.addTextChangedListener(amountWatcher);
			// In a non-limit mode the mode label is put back, since the steps above replaced it
			// with a number.
			if (!TextUtils.equals(priceTypeButton.getText().toString(), "限價") &&
					!TextUtils.equals(priceTypeButton.getText().toString(), "範圍限價")) {
				priceInput.setText(priceTypeButton.getText().toString());
			}

		}
	}

	/**
	 * Names and codes come from two comma lists in configuration that must have the same length
	 * and order.
	 */
	private void loadItemTables() {
		itemNames =
			configProperties.getProperty("04_Name").split(",");
		itemCodes =
			configProperties.getProperty("04_Code").split(",");
	}

	/**
	 * Reads the character at index 8 of the code, after removing any "*", through parseCallPut;
	 * "B" shows CALL and "S" shows PUT, and any other result leaves the label unchanged.
	 */
	private void updateCallPutLabel(STKItem item) {
		if (item != null) {

			String mOrderCode =
				(item.code.startsWith("*")) ?
					item.code.substring(1) : item.code;

			String cpCode =
				mOrderCode.substring(8, 9);
			String[] arr =
				tradeUtility.parseCallPut(cpCode, mOrderCode);

			if (arr != null) {

				if (arr[0].equals("B")) {

					callPutView.setText("CALL");

					callPutView.setTag("C");

					callPutView.setTextColor(Color.RED);

				}
				else if (arr[0].equals("S")) {
					callPutView.setText("PUT");

					callPutView.setTag("P");

					callPutView.setTextColor(Color.GREEN);
				}
			}
		}
	}

	/**
	 * Writes a strike picker result into the form; a null result clears the inputs. The page
	 * colour ends up following the last leg whose side is written.
	 */
	private void showQuote(OptionQuote quote) {

		if (quote == null) {
			clearInputs();
			return;
		}

		priceTypeButton.setText("限價");
		priceInput.setEnabled(true);

		if (multiLeg) {

			firstLegDateView.setText(quote.firstMonth);// 月份1
			firstLegStrikeView.setText(quote.firstStrike);// 履約價格1

			if (quote.firstCall) {
				firstLegCallPutView.setText(getString(R.string.option_text_call));

				firstLegCallPutView.setTag("C");

				firstLegCallPutView.setTextColor(Color.RED);

			}
			else {
				firstLegCallPutView.setText(getString(R.string.option_text_put));

				firstLegCallPutView.setTag("P");

				firstLegCallPutView.setTextColor(Color.GREEN);
			}

			if (quote.firstBuy) {
				firstLegSideView.setText(activity.getResources().getString(R.string.option_text_buy));
				firstLegSideView.setTextColor(Color.RED);
				pageView.setBackgroundColor(getResources().getColor(BaseTrade.BUY_BACKGROUND));
				priceSeekBar.setBarBackground(1, BaseTrade.BUY_BACKGROUND);

			}
			else {
				firstLegSideView.setText(activity.getResources().getString(R.string.option_text_sell));
				firstLegSideView.setTextColor(Color.GREEN);
				pageView.setBackgroundColor(getResources().getColor(BaseTrade.SELL_BACKGROUND));

				priceSeekBar.setBarBackground(2,
					BaseTrade.SELL_BACKGROUND);

			}

			secondLegDateView.setText(quote.secondMonth);

			secondLegStrikeView.setText(quote.secondStrike);

			if (quote.secondCall) {
				secondLegCallPutView.setText(getString(R.string.option_text_call));
				secondLegCallPutView.setTextColor(Color.RED);
				secondLegCallPutView.setTag("C");

			}
			else {
				secondLegCallPutView.setText(getString(R.string.option_text_put));
				secondLegCallPutView.setTag("P");
				secondLegCallPutView.setTextColor(Color.GREEN);
			}

			if (quote.secondBuy) {

				secondLegSideView.setText(activity.getResources().getString(R.string.option_text_buy));

				secondLegSideView.setTextColor(Color.RED);
				pageView.setBackgroundColor(getResources().getColor(BaseTrade.BUY_BACKGROUND));
				priceSeekBar.setBarBackground(1,
					BaseTrade.BUY_BACKGROUND);

			}
			else {
				secondLegSideView.setText(activity.getResources().getString(R.string.option_text_sell));
				secondLegSideView.setTextColor(Color.GREEN);
				pageView.setBackgroundColor(getResources().getColor(BaseTrade.SELL_BACKGROUND));

				priceSeekBar.setBarBackground(2,
					BaseTrade.SELL_BACKGROUND);

			}
		}
		else {

			priceSeekBar.setEnable(true);

			dateView.setText(quote.firstMonth);// 月份

			strikeView.setText(quote.firstStrike);// 履約價格

			if (quote.firstCall) {
				callPutView.setText(getString(R.string.option_text_call));

				callPutView.setTag("C");

				callPutView.setTextColor(Color.RED);
			}
			else {
				callPutView.setText(getString(R.string.option_text_put));

				callPutView.setTag("P");

				callPutView.setTextColor(Color.GREEN);

			}

			if (quote.firstBuy) {

				((RadioButton) pageView.findViewById(R.id.rb_buy)).setChecked(true);
				pageView.setBackgroundColor(getResources().getColor(BaseTrade.BUY_BACKGROUND));

				priceSeekBar.setBarBackground(1,
					BaseTrade.BUY_BACKGROUND);

			}
			else {
				((RadioButton) pageView.findViewById(R.id.rb_sell)).setChecked(true);
				pageView.setBackgroundColor(getResources().getColor(BaseTrade.SELL_BACKGROUND));

				priceSeekBar.setBarBackground(2,
					BaseTrade.SELL_BACKGROUND);

			}

		}
		pageView.invalidate();
	}

	/**
	 * Shows progress and disables the confirm button, signs the order, then sends it only when a
	 * required signature is present and the user's MP field is not empty; each failure ends the
	 * confirmation and hides progress.
	 */
	@Override
	public void submitOrderFlow() {
		showProgress(ACCInfo.translate("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);
		signAndSend();
		// The CA state is read again after signing, and a required signature must be present.
		boolean caPlugged = getUserInfo().getFcUDI().isCaEnabled();
		if (caPlugged && accInfo.isCaSignRequired() &&
				((tradeInfo.getSignature() == null) || tradeInfo.getSignature().equals(""))) {
			showAlert(ACCInfo.translate("SNP_CASIGN_MSG"));
			submitReady = true;
			resetConfirmState();
			hideProgress();
			return;
		}
		if (userInfo.getMP().equals("")) {
			ToastUtil.show(activity, ACCInfo.translate("O_USERPWD_W"));
			resetConfirmState();
			hideProgress();
			return;
		}
		sendOrder();
	}
}
