package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.t9.T9SearchPanel;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemSelection;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PreferenceUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.dialog.FinanceDialogBuilder;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertConditionSettingFragment extends BaseFragment {

	private LinearLayout middleFrameLayout = null, listViewLayout = null;
	private Bundle alertBundle;
	private AlertListAdapter alertAdapter;
	private AlertListModel alertModel;
	private ListView alertListView;
	private Button deleteAllButton;

	private AlertConditionTable conditionTable;

	private int currentCommand = -999;

	private View rootView = null, actionBarView = null;
	private LinearLayout actionBarRightLayout = null;
	private PopupWindow popupWindow;

	private int screenWidth = 0;

	private int selectedIndex = 0;

	private String tabId = "STOCK";

	private boolean pushEnabled = true;
	private boolean isSimpleMode = false;

	private String[] subtitleNames, subtitleIds;

	private boolean hasOsfAccess = false;

	private int subtitleTextSize, stockNameTextSize, noItemTextSize;

	private class AlertConditionTable {
		public int count;
		public String codes[];
		public String names[];
		public boolean pushStates[];
		public boolean enabledFlags[];

		public void allocate(int count) {
			this.count = count;
			this.codes = new String[count];
			this.names = new String[count];
			this.pushStates = new boolean[count];
			this.enabledFlags = new boolean[count];
		}
	}

	private class AlertListAdapter extends BaseAdapter {

		private Context context;

		/*
		 * Please don't add getter and setter for this object
		 */
		private AlertListModel model;
		private String itemCode, itemName, pendingConditions = "";

		public AlertListAdapter(Context context, AlertListModel model) {
			this.context = context;
			this.model = model;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private boolean hasOsfCondition(String path) {
			if (path == null)
				return false;

			try {
				InputStream is = activity.openFileInput(path);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				is.close();

				doc.getDocumentElement().normalize();
				NodeList list = doc.getElementsByTagName("GROUP");
				for (int idx = 0; idx < list.getLength(); ++idx) {
					Element group = (Element) list.item(idx);

					NodeList nodeList = group.getElementsByTagName("GROUP_ITEM");
					if (nodeList.getLength() > 0) {
						Element item = (Element) nodeList.item(0);
						String msg = "";
						msg += item.getAttribute("inputType") + ",";
						msg += item.getAttribute("hint") + ",";
						if (item.getAttribute("editable").equals("1"))
							msg += "" + ",";
						else
							msg += "" + ",";

						Element itemName = (Element) item.getElementsByTagName("ITEM_NAME").item(0);
						msg += itemName.getChildNodes().item(0).getNodeValue() + ",";

						Element itemCode = (Element) item.getElementsByTagName("ITEM_CODE").item(0);
						if (itemCode.getChildNodes().item(0).getNodeValue().equals("33"))
							return true;
						else
							return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return false;
		}
		
		    private void queryStockDetail(final int position) {
				if(model.codes.size()<=0&&model.otherCodes.size()<=0) {
				    host.hideProgress();
				    return;
				}
				
		    	String stockNo = model.isStockRow(position) ? model.codes.get(position) : model.otherCodes.get(position - model.codes.size());
				RequestBuilder rb = RequestBuilder.getInstance();
				String message = rb.queryStock(stockNo);

				int returnCode = PublishTelegram.getInstance().send("", message, new TelegramCallback() {
					public void onReceive(TelegramResponse response) {
						if (response.status == 0 && response.errorCode == 0) {
							String recvMessage = PropertyLoader.bytesToString(response.content);
							ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, recvMessage);
							if(result.count>0){
								STKItem stk = result.items.get(0);
								Message msg = new Message();
								msg.what = 5;
								msg.obj = stk;
								messageHandler.sendMessage(msg);
							}else{
								ToastUtil.show(activity, textProperties.getProperty("GetStockError"));
								host.hideProgress();
							}
						} else {
							ToastUtil.show(activity, textProperties.getProperty("GetStockError"));
							host.hideProgress();
						}
					}

					public void onTimeout() {
						ToastUtil.show(activity, textProperties.getProperty("GetStockTimeout"));
						host.hideProgress();
					}
				});
				if (returnCode < 0){
					ToastUtil.show(activity, getResourceText(returnCode));
					host.hideProgress();
				}
		    }
		

		private void updateWithAllConditions(final int position) {
			itemCode = model.codes.get(position);
			itemName = model.names.get(position);
			StringBuilder message = new StringBuilder();
			Bundle bundle = new Bundle();
			for (int idx = 0; idx < model.counts.get(position); idx++) {
				bundle = (Bundle) alertBundle.getParcelableArrayList(itemCode).get(idx);
				if (!alertBundle.isEmpty()) {
					message.append('\u0002');
					message.append(bundle.getString("ConditionType"));
					message.append('\u0002');
					message.append(bundle.getString("ConditionValue"));
					message.append('\u0002');
					message.append(bundle.getString("ConditionCount"));
					message.append('\u0002');
					message.append(bundle.getString("ConditionDate"));
					message.append('\u0002');

					message.append('\u0003');
				}
			}
			pendingConditions = "";
			message.append(pendingConditions.toString());
			message.append('\u0003');
			messageHandler.sendEmptyMessage(2);
			
		    String strMessage = RequestBuilder.getInstance().updateAlert(itemCode, GlobalConfig.account, message.toString(), itemName);
		    
		    int returnCode = PublishTelegram.getInstance().send("", strMessage, new TelegramCallback() {

				public void onReceive(TelegramResponse response) {

					if (response.status == 0 && response.errorCode == 0) {

						PushManager manager = PushManager.getInstance();
						for (PushManager.PushSettingItem item : manager.getItems()) {
							if (item.code.equals("02")) {
								item.checked = true;
								break;
							}
						}

						pendingConditions = "";

						FunctionUtil.resetAlertState(activity);

						currentCommand = 9;

						requestAlertList();

					} else {
						ToastUtil.show(activity, response.message);
						host.hideProgress();
					}
				}

				public void onTimeout() {
					ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.hideProgress();
				}
			});
			
			if (returnCode < 0) {
				ToastUtil.show(activity, getResourceText(returnCode));
				host.hideProgress();
			}
		}

		private void updateWithoutTypeConditions(final int position) {

			itemCode = model.codes.get(position);
			itemName = model.names.get(position);
			StringBuilder message = new StringBuilder();
			Bundle bundle = new Bundle();
			for (int idx = 0; idx < model.counts.get(position); idx++) {
				bundle = (Bundle) alertBundle.getParcelableArrayList(itemCode).get(idx);
				if (!bundle.getString("ConditionType").equals("33")) {
					message.append('\u0002');
					message.append(bundle.getString("ConditionType"));
					message.append('\u0002');
					message.append(bundle.getString("ConditionValue"));
					message.append('\u0002');
					message.append(bundle.getString("ConditionCount"));
					message.append('\u0002');
					message.append(bundle.getString("ConditionDate"));
					message.append('\u0002');
					message.append('\u0003');
				}
			}
			message.append(pendingConditions.toString());
			message.append('\u0003');
			messageHandler.sendEmptyMessage(2);
			
			
		    String strMessage = RequestBuilder.getInstance().updateAlert(itemCode, GlobalConfig.account, message.toString(), itemName);
		    
		    int returnCode = PublishTelegram.getInstance().send("", strMessage, new TelegramCallback() {

				public void onReceive(TelegramResponse response) {

					if (response.status == 0 && response.errorCode == 0) {

						PushManager manager = PushManager.getInstance();
						for (PushManager.PushSettingItem item : manager.getItems()) {
							if (item.code.equals("02")) {
								item.checked = true;
								break;
							}
						}

						pendingConditions = "";

						FunctionUtil.resetAlertState(activity);

						currentCommand = 9;

						requestAlertList();

					} else {
						ToastUtil.show(activity, response.message);
						host.hideProgress();
					}
				}

				public void onTimeout() {
					ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.hideProgress();
				}
			});
			
			if (returnCode < 0) {
				ToastUtil.show(activity, getResourceText(returnCode));
				host.hideProgress();
			}
		}

		public void setModel(AlertListModel model) {
			this.model = model;
		}

		private void deleteAlert(final int position) {
			host.showProgress();

			String targetItemCode = model.isStockRow(position) ? alertModel.codes.get(position) : alertModel.otherCodes.get(position - alertModel.codes.size());

			String strMessage = "";
			String callbackFlag = "";
			if (hasOsfAccess && FunctionUtil.isOsfCode(targetItemCode) && NetworkManager.getInstance().isConnected(callbackFlag)) {
				strMessage = RequestBuilder.getInstance().deleteOsfAlert(targetItemCode, GlobalConfig.account, "", "", "", "");
			} else {
				strMessage = RequestBuilder.getInstance().updateAlert(targetItemCode, GlobalConfig.account, "", "");
			}

			int returnCode = PublishTelegram.getInstance().send(callbackFlag, strMessage, new TelegramCallback() {

				public void onReceive(TelegramResponse response) {

					if (response.status == 0 && response.errorCode == 0) {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = position;
						messageHandler.sendMessage(msg);
					} else {
						ToastUtil.show(activity, textProperties.getProperty("DelStockAllAlertError"));
						host.hideProgress();
					}
				}

				public void onTimeout() {
					ToastUtil.show(activity, textProperties.getProperty("DelStockAllAlertTimeout"));
					host.hideProgress();
				}
			});

			if (returnCode < 0) {
				ToastUtil.show(activity, getResourceText(returnCode));
				host.hideProgress();
			}
		}

		@Override
		public int getCount() {
			if (model.names.size() == 0 && model.otherNames.size() == 0) {
				return 0;
			} else {
				return model.names.size() + model.otherNames.size();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater vi;
			boolean isStockRow = model.isStockRow(position);
			vi = LayoutInflater.from(context);
			convertView = vi.inflate(LayoutIds.include_alert_item, null);

			TextView tvNumber = (TextView) convertView.findViewById(IdRes.number);
			tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, stockNameTextSize));
			tvNumber.setTextColor(getResources().getColor(ColorRes.white));
			tvNumber.setText((position + 1) + ".");

			// stock name
			final TextView stkName = (TextView) convertView.findViewById(IdRes.stk_name);
			stkName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, stockNameTextSize));
			stkName.setTextColor(getResources().getColor(ColorRes.white));

			if (isStockRow) {
				stkName.setText(model.stockItems.get(position).nameLines == null ? model.names.get(position) : model.stockItems.get(position).nameLines[0] + "\n" + model.stockItems.get(position).nameLines[1]);

			} else {
				StringBuilder stkNameWrap = new StringBuilder();

				float lengthForLine = 0;

				String orgNum = String.valueOf(position + 1);
				final String OSFName = orgNum + "." + model.otherNames.get(position - model.names.size());
				int itemCount = OSFName.length();
				float lengthForItem[] = new float[itemCount];

				stkName.getPaint().getTextWidths(OSFName, lengthForItem);

				// wrap the name whenever a line gets wider than 3/11 of the screen
				for (int j = 0; j < itemCount; j++) {
					if (lengthForItem[j] + lengthForLine > screenWidth * 3 / 11) {
						stkNameWrap.append("\n");
						stkNameWrap.append(OSFName.substring(j, j + 1));
						lengthForLine = 0;
					} else {
						stkNameWrap.append(OSFName.substring(j, j + 1));
						lengthForLine += lengthForItem[j];
					}
				}
				stkName.setText(String.valueOf(stkNameWrap));
			}

			LinearLayout stkNameLayout = (LinearLayout) convertView.findViewById(IdRes.stk_name_layout);
			stkNameLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
			stkNameLayout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					host.showProgress();
					queryStockDetail(position);
				}
			});

			// add or delete news
			ImageView newsImg = (ImageView) convertView.findViewById(IdRes.add_delete_news_imgview);
			newsImg.setBackgroundResource(DrawableRes.img_news_subscribe_disable);

			if (!isSimpleMode) {
				if (isStockRow) {

					String path = "";
					if (model.stockItems.get(position).marketType != null) {
						path = FunctionUtil.getAlertFileName(activity, model.stockItems.get(position).marketType + model.stockItems.get(position).productType);
					}
					if (path != null && hasOsfCondition(path)) {
						if (model.states.size() > 0 && model.states.get(position)) {
							newsImg.setBackgroundResource(DrawableRes.selector_news_order);
						} else {
							newsImg.setBackgroundResource(DrawableRes.img_news_subscribe_pressed);
						}

						newsImg.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (alertModel.states.get(position)) {
									updateWithoutTypeConditions(position);
								} else {
									updateWithAllConditions(position);
								}
							}
						});
					} else {
						newsImg.setBackgroundResource(DrawableRes.img_news_subscribe_disable);
					}
				} else {
					newsImg.setBackgroundResource(DrawableRes.img_news_subscribe_disable);
				}
			} else {
				newsImg.setVisibility(View.INVISIBLE);
			}

			// number of alert conditions
			ImageView numberImg = (ImageView) convertView.findViewById(IdRes.alarm_setting_number_imgview);
			numberImg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					host.showProgress();
					queryStockDetail(position);
				}
			});
			TextView tvCount = (TextView) convertView.findViewById(IdRes.condition_counter_tv);
			if (isStockRow) {
				if (model.counts.get(position) == 0) {
					numberImg.setBackgroundResource(DrawableRes.img_alert_off);
					tvCount.setVisibility(View.INVISIBLE);
				} else {
					tvCount.setText(String.valueOf(model.counts.get(position)));
				}
			} else {
				if (model.otherCounts.get(position - model.counts.size()) == 0) {
					numberImg.setBackgroundResource(DrawableRes.img_alert_off);
					tvCount.setVisibility(View.INVISIBLE);
				} else {
					tvCount.setText(String.valueOf(model.otherCounts.get(position - model.counts.size())));
				}
			}

			// delete operation
			final ImageButton deleteImg = (ImageButton) convertView.findViewById(IdRes.delete_alarm_imgview);
			deleteImg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deleteAlert(position);
				}
			});

			return convertView;
		}
	}

	private class AlertListModel {

		public ArrayList<String> codes = new ArrayList<String>();
		public ArrayList<String> names = new ArrayList<String>();
		public ArrayList<Integer> counts = new ArrayList<Integer>();
		public ArrayList<Boolean> states = new ArrayList<Boolean>();

		public ArrayList<String> otherCodes = new ArrayList<String>();
		public ArrayList<String> otherNames = new ArrayList<String>();
		public ArrayList<Integer> otherCounts = new ArrayList<Integer>();

		public ArrayList<STKItem> stockItems = new ArrayList<STKItem>();
		
		public ArrayList<String> allCodes = new ArrayList<>();

		public void clearAll() {
			if (names != null) {
				names.clear();
			}

			if (codes != null) {
				codes.clear();
			}

			if (counts != null) {
				counts.clear();
			}

			if (states != null) {
				states.clear();
			}
			if (stockItems != null) {
				stockItems.clear();
			}
			if (otherNames != null) {
				otherNames.clear();
			}
			if (otherCodes != null) {
				otherCodes.clear();
			}
			if (otherCounts != null) {
				otherCounts.clear();
			}
		}

		public boolean isStockRow(int p) {
			return p < alertModel.names.size() ? true : false;
		}

		public void removeRow(int p) {
			if (p >= names.size()) {
				int index = p - names.size();
				otherNames.remove(index);
				otherCodes.remove(index);
				otherCounts.remove(index);
			} else {
				names.remove(p);
				codes.remove(p);
				counts.remove(p);
				states.remove(p);
				stockItems.remove(p);
			}
		}
	}

	private Handler messageHandler = new Handler(new Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // show wait progress
				host.showProgress();
				return true;
			case 1: // hide wait progress
				host.hideProgress();
				return true;
			case 4: // create list

				alertListView = new ListView(activity);
				alertListView.setBackgroundColor(Color.TRANSPARENT);

				final int alertListCount = alertModel.names.size() + alertModel.otherNames.size();
				if (alertListCount == 0) {
					listViewLayout = (LinearLayout) middleFrameLayout.findViewById(IdRes.listview_layout);
					showEmptyView();
					deleteAllButton.setEnabled(false);
					if (alertAdapter != null) {
						messageHandler.sendEmptyMessage(7);
					}
				} else {
					alertAdapter = new AlertListAdapter(activity, alertModel);
					alertListView.setAdapter(alertAdapter);
					if (listViewLayout != null && listViewLayout.getChildCount() == 1) {
						listViewLayout.removeAllViews();
					}

					listViewLayout.addView(alertListView, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				}
				messageHandler.sendEmptyMessage(1);
				return true;
			case 3: // alert list response
				alertModel.clearAll();
				if (msg.obj == null) {
					messageHandler.sendEmptyMessage(4);
					deleteAllButton.setEnabled(false);
					messageHandler.sendEmptyMessage(1);
					return false;
				}
				alertBundle = (Bundle) msg.obj;
				if (alertBundle.getStringArray("NAME") == null || alertBundle.getStringArray("NAME")[0] == null) {
					if (hasOsfAccess && NetworkManager.getInstance().isConnected("")) {
						loadPendingAlerts();
					} else {
						listViewLayout = (LinearLayout) middleFrameLayout.findViewById(IdRes.listview_layout);
						showEmptyView();
						deleteAllButton.setEnabled(false);
						if (alertAdapter != null) {
							messageHandler.sendEmptyMessage(7);
						}
						messageHandler.sendEmptyMessage(1);
					}
					return false;
				}
				
				int stockCount = alertBundle.getStringArray("NAME").length;
				alertModel.allCodes.clear();
				for (int idx = 0; idx < stockCount; idx++) {
					alertModel.names.add(alertBundle.getStringArray("NAME")[idx]);
					alertModel.codes.add(alertBundle.getStringArray("CODE")[idx]);
					
					alertModel.allCodes.add(alertBundle.getStringArray("CODE")[idx]);
				}
				
				queryStockNames();

				Bundle stockInfo = new Bundle();
				boolean containTick = false;
				// a stock is marked when one of its conditions has type "33"
				for (int idx = 0; idx < stockCount; idx++) {
					alertModel.counts.add(alertBundle.getParcelableArrayList(alertModel.codes.get(idx)).size());
					for (int i = 0; i < alertModel.counts.get(idx); i++) {
						stockInfo = (Bundle) alertBundle.getParcelableArrayList(alertModel.codes.get(idx)).get(i);
						if (stockInfo.getString("ConditionType").equals("33")) {
							containTick = true;
							break;
						} else {
							containTick = false;
						}
					}
					alertModel.states.add(containTick);
				}
				return true;
			case 11: // refresh list
				alertAdapter.notifyDataSetChanged();
				return true;
			case 6: // alerts of one stock deleted
				int removedIndex = (Integer) msg.obj;
				alertModel.removeRow(removedIndex);
				if (alertModel.names.size() == 0 && alertModel.otherNames.size() == 0) {
					showEmptyView();
					deleteAllButton.setEnabled(false);
				}
				alertAdapter.setModel(alertModel);
				alertAdapter.notifyDataSetChanged();
				host.hideProgress();
				return true;
			case 8:
				alertModel.counts.set(selectedIndex, alertModel.counts.get(selectedIndex) + 1);
				alertModel.states.set(selectedIndex, !alertModel.states.get(selectedIndex));
				alertAdapter.notifyDataSetChanged();
				host.hideProgress();
				return true;
			case 7: // refresh all alerts
				if (hasOsfAccess && NetworkManager.getInstance().isConnected("")) {
					StringBuilder deleteCodes = new StringBuilder();
					for(int i=0;i<alertModel.otherCodes.size();i++) {
					    deleteCodes.append(alertModel.otherCodes.get(i));
					    deleteCodes.append(",");
					}
					
					if(alertModel.otherCodes.size()>0) {
					    alertModel.otherCodes.clear();
					    deleteAllAlerts(deleteCodes.toString(), "");
					} else {
					    alertModel.clearAll();
					    deleteAllButton.setEnabled(false);
					    alertAdapter.setModel(alertModel);
					    alertAdapter.notifyDataSetChanged();

					    messageHandler.sendEmptyMessage(10);
					    messageHandler.sendEmptyMessage(1);
					}	    
				} else {
					alertModel.clearAll();
					deleteAllButton.setEnabled(false);
					alertAdapter.setModel(alertModel);
					alertAdapter.notifyDataSetChanged();

					messageHandler.sendEmptyMessage(10);
					messageHandler.sendEmptyMessage(1);
				}
				
				return true;
			case 10: // empty list view
				showEmptyView();
				return true;
			case 12: // overseas alert list response
				if (msg.obj == null) {
					messageHandler.sendEmptyMessage(4);
					deleteAllButton.setEnabled(false);
					messageHandler.sendEmptyMessage(1);
					return true;
				}
				Bundle osfBundle = (Bundle) msg.obj;
				if (osfBundle.getStringArray("NAME") != null && osfBundle.getStringArray("NAME")[0] != null) {
					int OSFCount = osfBundle.getStringArray("NAME").length;
					for (int idx = 0; idx < OSFCount; idx++) {
						alertModel.otherNames.add(osfBundle.getStringArray("NAME")[idx]);
						alertModel.otherCodes.add(osfBundle.getStringArray("CODE")[idx]);
						alertModel.otherCounts.add(osfBundle.getParcelableArrayList(alertModel.otherCodes.get(idx)).size());
					}
				}

				messageHandler.sendEmptyMessage(4);
				return true;
			case 5: // stock detail
				sendAlertNotification((STKItem)msg.obj);
				host.hideProgress();
				return true;
			case 14: // stock names
				if(msg.obj!=null) alertModel.stockItems.addAll((ArrayList<STKItem>) msg.obj);
				if (hasOsfAccess && NetworkManager.getInstance().isConnected("")) {
				    loadPendingAlerts();
				} else {
				    messageHandler.sendEmptyMessage(4);
				}
				
				return true;
			
			case 13: // all alerts deleted
			    alertModel.clearAll();
			    deleteAllButton.setEnabled(false);
			    alertAdapter.setModel(alertModel);
			    alertAdapter.notifyDataSetChanged();

			    messageHandler.sendEmptyMessage(10);
			    messageHandler.sendEmptyMessage(1);
			    return true;
			}

			return false;
		}
	});

	private void requestAlertList(){
	    messageHandler.sendEmptyMessage(2);
	    int returnCode = 0;

	 // simple or edit
	    if (!isSimpleMode) {
		String message = RequestBuilder.getInstance().getAllAlert("");

		returnCode = PublishTelegram.getInstance().send("", message, new TelegramCallback() {

		    public void onReceive(TelegramResponse response) {
			if (response.status == 0 && response.errorCode == 0) {

			    String recvMessage = PropertyLoader.bytesToString(response.content);
			    recvMessage = FunctionUtil.formatResponse(recvMessage);

			    Message msg = new Message();
			    msg.what = 3;
			    msg.obj = ParserTelegram.parseAlertList(recvMessage);

			    messageHandler.sendMessage(msg);
			} else {
			    ToastUtil.show(activity, textProperties.getProperty("GetAllAlertError"));
			    host.hideProgress();
			}
		    }

		    public void onTimeout() {
			ToastUtil.show(activity, textProperties.getProperty("GetAllAlertTimeout"));
			host.hideProgress();
		    }
		});
	    } else { // simple
		String message = RequestBuilder.getInstance().getAllTextAlert("");

		returnCode = PublishTelegram.getInstance().send("", message, new TelegramCallback() {
		    public void onReceive(TelegramResponse response) {

			if (response.status == 0 && response.errorCode == 0) {
			    String recvMessage = PropertyLoader.bytesToString(response.content);
			    recvMessage = FunctionUtil.formatResponse(recvMessage);

			    Message msg = new Message();
			    msg.what = 3;
			    msg.obj = ParserTelegram.parseTextAlertList(recvMessage);

			    messageHandler.sendMessage(msg);
			} else {
			    ToastUtil.show(activity, textProperties.getProperty("GetAllAlertError"));
			    host.hideProgress();
			}
		    }

		    public void onTimeout() {
			ToastUtil.show(activity, textProperties.getProperty("GetAllAlertTimeout"));
			host.hideProgress();
		    }
		});
	    }
	    if (returnCode < 0) {
		ToastUtil.show(activity, getResourceText(returnCode));
		host.hideProgress();
	    }
	}
	
	private void sendAlertNotification(STKItem item) {
	    boolean isFOSubject = STKItem.isOverseasFutures(item);
	    if (!hasOsfAccess && isFOSubject) {
		ToastUtil.show(activity, textProperties.getProperty("OSF_NOT_SUPPORT_ALERT", "海期商品目前不支援警示設定功能。"));
	    } else {
		Bundle eventBundle = new Bundle();
		eventBundle.putString("FunctionType", "EventManager");
		eventBundle.putString("FunctionEvent", "AlertNotification");
		Bundle configBundle = new Bundle();
		configBundle.putParcelable("", item);
		configBundle.putBoolean("isTextAlert", isSimpleMode);
		eventBundle.putBundle("Config", configBundle);
		host.doFunctionEvent(eventBundle);
	    }
	}
	
	private void queryStockNames() {

		PublishTelegram pt = PublishTelegram.getInstance();
		RequestBuilder rb = RequestBuilder.getInstance();
		
		String[] strarray = new String[alertModel.allCodes.size()];
		int returnCode = pt.send("", rb.queryStocks(alertModel.allCodes.toArray(strarray), "0123"),  new TelegramCallback() {

		    public void onReceive(TelegramResponse response) {
			if(response.status == 0 && response.errorCode == 0){
			    String msg = PropertyLoader.bytesToString(response.content);
			    ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, msg);
			    if(result.count>0){
				Message message = messageHandler.obtainMessage();
				message.obj = result.items;
				message.what = 14;
				messageHandler.sendMessage(message);
			    } else {
				ToastUtil.show(activity, textProperties.getProperty("GetStockError"));
				host.hideProgress();
			    }
			} else {
			    ToastUtil.show(activity, response.message);
			    host.hideProgress();
			}
		    }

		    public void onTimeout() {
			ToastUtil.show(activity, textProperties.getProperty("GetStockTimeout"));
			host.hideProgress();
		    }
		});
		if(returnCode<0) {
		    ToastUtil.show(getContext(), FunctionUtil.getErrorText(getContext(), returnCode));
		    host.hideProgress();
		}
	    }

	@Override
	public void onAttach(Activity mainActivity) {

		super.onAttach(mainActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = (int) ViewUtil.getScreenWidth(activity);
		textProperties = PropertyLoader.getMessageProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);
		if (!GlobalConfig.account.equals("") && !GlobalConfig.account.equals("") && !GlobalConfig.account.equals("")) {
			isSimpleMode = false;
		} else {
			isSimpleMode = true;
		}
	}

	private void setupPushSwitch(LinearLayout linearLayoutRight) {
		if (!AppState.showPushSwitch) {
			return;
		}

		LinearLayout linearLayoutHr;

		linearLayoutHr = new LinearLayout(activity);
		linearLayoutHr.setOrientation(LinearLayout.HORIZONTAL);

		final SwitchButton pushSwitch = new SwitchButton(activity);
		pushSwitch.setTitleSize(true);
		pushSwitch.initStyle();

		PushManager pushManager = PushManager.getInstance();
		boolean isOrderPush = false;
		for (PushManager.PushSettingItem item : pushManager.getItems()) {
			if (item.code.equals("02")) {
				if (item.checked) {
					pushEnabled = item.checked;
					isOrderPush = item.checked;
					break;
				}
			}
		}

		if (isOrderPush) {
			pushSwitch.switchOn();
		} else {
			pushSwitch.switchOff();
			pushEnabled = isOrderPush;
		}

		pushSwitch.setenable(pushManager.isPushEnabled());

		// push switch
		pushSwitch.setLockedClickedListener(new SwitchButton.LockedClickListener() {
			public void onLockedClick(View v) {
				FinanceDialogBuilder dailog = DialogHelper.createBuilder(activity);
				dailog.setTitle(textProperties.getProperty("MSG_NOTIFICATION"));
				dailog.setMessage(textProperties.getProperty("SYSTEM_SETTING_PUSHMESSAGESETTING_HINT"));
				dailog.setPositiveButton(textProperties.getProperty("FOWARD"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						config.putString("functionName", textProperties.getProperty("SYSTEM_SETTING_PUSH"));
						config.putString("functionID", "PushMessageSetting");
						Bundle data = new Bundle();
						data.putBundle("Config", config);
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "PushMessageSetting");
						host.doFunctionEvent(data);
					}
				});
				dailog.setNegativeButton(textProperties.getProperty("DIALOG_CANCEL"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
				dailog.show();
			}
		});

		pushSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
			public void onCheckedChanged(boolean isChecked) {
				// 儲存狀態
				if (isChecked) {
					pushEnabled = true;
					saveNotificationSettings();
				} else {
					DialogHelper.createDialog(activity, android.R.drawable.ic_dialog_alert, textProperties.getProperty("MSG_NOTIFICATION", ""), textProperties.getProperty("ALERT_MESSAGE_CONTENT", ""), textProperties.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pushEnabled = false;
							saveNotificationSettings();
							dialog.dismiss();
						}
					}, textProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pushSwitch.switchOn();
							pushEnabled = true;
							dialog.dismiss();
						}
					}).show();
				}
			}
		});

		linearLayoutRight.addView(pushSwitch);
	}

	private void setupButtons(LinearLayout buttonLayout) {

		Button addConditionButton = (Button) middleFrameLayout.findViewById(IdRes.add_condition);
		addConditionButton.setContentDescription(subtitleNames[0]);
		addConditionButton.setBackgroundResource(ColorUtil.getThemeValue(ThemeColors.addButtonBackground));
		ViewUtil.setAutoText(addConditionButton, subtitleNames[0], (int) (screenWidth * 2 / 5 - ViewUtil.dpToPx(activity, 10)), ViewUtil.dpToPx(activity, subtitleTextSize), ColorUtil.getThemeValue(ThemeColors.subtitleTextColor));
		addConditionButton.setTag(subtitleIds[0]);
		addConditionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				config.putBoolean("IsFromAlertSetting", true);
				popupWindow = ActivityNavigator.showSearchPopup(activity, host, config, stockPickListener);
				T9SearchPanel.setListener(new ItemActionListener() {
					@Override
					public void onItemClick(STKItem item, int position) {
					    boolean isFOSubject = STKItem.isOverseasFutures(item);
					    if (!hasOsfAccess && isFOSubject) {
						ToastUtil.show(activity, textProperties.getProperty("OSF_NOT_SUPPORT_ALERT", "海期商品目前不支援警示設定功能。"));
					    } else {
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "AlertNotification");

						Bundle bundle = new Bundle();
						bundle.putParcelable("", item);
						bundle.putBoolean("isTextAlert", isSimpleMode);
						data.putBundle("Config", bundle);
						host.doFunctionEvent(data);
						popupWindow.dismiss();
					    }
					}

					@Override
					public boolean onItemAction(STKItem item, ItemSelection selection, int position) {
					    return false;
					}
				});
			}
		});

		TextView textViewNews = (TextView) middleFrameLayout.findViewById(IdRes.news);
		ViewUtil.setAutoText(textViewNews, subtitleNames[1], screenWidth / 5, ViewUtil.dpToPx(activity, subtitleTextSize), ColorUtil.getThemeValue(ThemeColors.subtitleTextColor));
		textViewNews.setTag(subtitleIds[1]);
		if (isSimpleMode) {
			textViewNews.setVisibility(View.INVISIBLE);
		}

		TextView textViewNotification = (TextView) middleFrameLayout.findViewById(IdRes.notification);
		ViewUtil.setAutoText(textViewNotification, subtitleNames[2], screenWidth / 5, ViewUtil.dpToPx(activity, subtitleTextSize), ColorUtil.getThemeValue(ThemeColors.subtitleTextColor));
		textViewNotification.setTag(subtitleIds[2]);

		deleteAllButton = (Button) middleFrameLayout.findViewById(IdRes.delete_all);
		deleteAllButton.setBackgroundResource(ColorUtil.getThemeValue(ThemeColors.deleteButtonBackground));
		ViewUtil.setAutoText(deleteAllButton,  subtitleNames[3], screenWidth / 5, ViewUtil.dpToPx(activity, subtitleTextSize), ColorUtil.getThemeValue(ThemeColors.subtitleTextColor));
		deleteAllButton.setTag(subtitleIds[3]);
		deleteAllButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				DialogInterface.OnClickListener buttonYesListener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					    StringBuilder deleteCodes = new StringBuilder();
						for(int i=0;i<alertModel.codes.size();i++) {
						    deleteCodes.append(alertModel.codes.get(i));
						    deleteCodes.append(",");
						}
						
						if(alertModel.codes.size()>0)
						    deleteAllAlerts(deleteCodes.toString(), "");
						else if (hasOsfAccess && NetworkManager.getInstance().isConnected("")) {
						    for(int i=0;i<alertModel.otherCodes.size();i++) {
							deleteCodes.append(alertModel.otherCodes.get(i));
							deleteCodes.append(",");
						    }
						    deleteAllAlerts(deleteCodes.toString(), "");
						}
						
						dialog.dismiss();
					}
				};
				DialogInterface.OnClickListener buttonNoListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				};
				DialogHelper.createDialogWithCancel(activity, android.R.drawable.ic_dialog_alert, textProperties.getProperty("MSG_NOTIFICATION", ""), textProperties.getProperty("ALERT_CONDITION_SETTING_DELETE_ALL_MESSAGE", ""), textProperties.getProperty("", ""), buttonYesListener,
						textProperties.getProperty("CANCEL", ""), buttonNoListener, cancelListener).show();
			}
		});

	}

	private void deleteAllAlerts(String code, String callbackFlag){
		host.showProgress();
		
	    	int returnCode = 0;

		// simple or edit
		if (!isSimpleMode) {
		    String message = RequestBuilder.getInstance().deleteAllAlert("", code, GlobalConfig.account, "", "");

		    returnCode = PublishTelegram.getInstance().send(callbackFlag, message, new TelegramCallback() {

			public void onReceive(TelegramResponse response) {
			    if (response.status == 0 && response.errorCode == 0) {
				if(callbackFlag.equals("")){
				    messageHandler.sendEmptyMessage(7);    
				}else {
					messageHandler.sendEmptyMessage(13);
				}
			    } else {
				ToastUtil.show(activity, textProperties.getProperty("DelAllAlertError"));
				host.hideProgress();
			    }
			}

			public void onTimeout() {												
			    ToastUtil.show(activity, textProperties.getProperty("DelAllAlertTimeout"));
			    host.hideProgress();
			}
		    });
		} else { // simple
		    String message = RequestBuilder.getInstance().deleteAllAlert("", code, GlobalConfig.account, "", "");

		    returnCode = PublishTelegram.getInstance().send(callbackFlag, message, new TelegramCallback() {
			public void onReceive(TelegramResponse response) {

			    if (response.status == 0 && response.errorCode == 0) {
				if(callbackFlag.equals("")){
				    messageHandler.sendEmptyMessage(7);
				}else {
				    messageHandler.sendEmptyMessage(13);
				}
			    } else {
				ToastUtil.show(activity, textProperties.getProperty("DelAllAlertError"));
				host.hideProgress();
			    }
			}

			public void onTimeout() {
			    ToastUtil.show(activity, textProperties.getProperty("DelAllAlertTimeout"));
			    host.hideProgress();
			}
		    });
		}

		if (returnCode < 0) {
		    ToastUtil.show(activity, getResourceText(returnCode));
		    host.hideProgress();
		}	    
	}

	private void loadPendingAlerts() {
	    messageHandler.sendEmptyMessage(2);
	    int returnCode = 0;

	    // simple or edit
	    if (!isSimpleMode) {
		String callbackFlag = "";
		String message = RequestBuilder.getInstance().getAllAlert(callbackFlag);

		returnCode = PublishTelegram.getInstance().send(callbackFlag, message, new TelegramCallback() {

		    public void onReceive(TelegramResponse response) {
			if (response.status == 0 && response.errorCode == 0) {

			    String recvMessage = PropertyLoader.bytesToString(response.content);
			    recvMessage = FunctionUtil.formatResponse(recvMessage);

			    Message msg = new Message();
			    msg.what = 12;
			    msg.obj = ParserTelegram.parseAlertList(recvMessage);

			    messageHandler.sendMessage(msg);
			} else {
			    ToastUtil.show(activity, textProperties.getProperty("GetAllAlertError"));
			    host.hideProgress();
			}
		    }

		    public void onTimeout() {
			ToastUtil.show(activity, textProperties.getProperty("GetAllAlertTimeout"));
			host.hideProgress();
		    }
		});
	    } else { // simple
		String callbackFlag = "";
		String message = RequestBuilder.getInstance().getAllTextAlert(callbackFlag);

		returnCode = PublishTelegram.getInstance().send(callbackFlag, message, new TelegramCallback() {
		    public void onReceive(TelegramResponse response) {

			if (response.status == 0 && response.errorCode == 0) {
			    String recvMessage = PropertyLoader.bytesToString(response.content);
			    recvMessage = FunctionUtil.formatResponse(recvMessage);

			    Message msg = new Message();
			    msg.what = 12;
			    msg.obj = ParserTelegram.parseTextAlertList(recvMessage);

			    messageHandler.sendMessage(msg);
			} else {
			    ToastUtil.show(activity, textProperties.getProperty("GetAllAlertError"));
			    host.hideProgress();
			}
		    }

		    public void onTimeout() {
			ToastUtil.show(activity, textProperties.getProperty("GetAllAlertTimeout"));
			host.hideProgress();
		    }
		});
	    }
	    if (returnCode < 0) {
		ToastUtil.show(activity, getResourceText(returnCode));
		host.hideProgress();
	    }
	}

	private void saveNotificationSettings() {
		PushManager pushManager = PushManager.getInstance();
		// onResume loads the table only while connected
		if (conditionTable == null) {
			loadConditionTable();
		}

		BigInteger sum = new BigInteger("0");

		// PushKind keeps "code,state;" for every enabled push type
		String PushKind = "";
		BigInteger two = new BigInteger("2");

		for (int j = 0; j < conditionTable.count; ++j) {
			if (conditionTable.enabledFlags[j]) {
				if (conditionTable.codes[j].equals("02")) {
					conditionTable.pushStates[j] = pushEnabled;
				}

				if (conditionTable.pushStates[j]) {
					sum = sum.add(two.pow(Integer.parseInt(conditionTable.codes[j])));
				}

				PushKind += conditionTable.codes[j] + "," + (conditionTable.pushStates[j] ? "" : "") + ";";
				pushManager.getItem(j).checked = conditionTable.pushStates[j];
			}
		}
		String pushStatus = (pushManager.isPushEnabled() ? "1" : "0") + sum.toString();

		PreferenceUtil.putString(activity, "pushMessageStatus", PushKind);
		FunctionUtil.savePushStatus(activity, pushStatus);
	}

	private void showEmptyView() {
		FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout relativeLayout = new FrameLayout(activity);
		relativeLayout.setLayoutParams(frameLayout);

		relativeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow = ActivityNavigator.showSearchPopup(activity, host, config, stockPickListener);
				T9SearchPanel.setListener(new ItemActionListener() {
					@Override
					public void onItemClick(STKItem item, int position) {
					    boolean isFOSubject = STKItem.isOverseasFutures(item);
					    if (!hasOsfAccess && isFOSubject) {
						ToastUtil.show(activity, textProperties.getProperty("OSF_NOT_SUPPORT_ALERT", "海期商品目前不支援警示設定功能。"));
					    } else {
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "AlertNotification");

						Bundle bundle = new Bundle();
						bundle.putParcelable("", item);
						bundle.putBoolean("isTextAlert", isSimpleMode);
						data.putBundle("Config", bundle);
						host.doFunctionEvent(data);
						popupWindow.dismiss();
					    }
					}

					@Override
					public boolean onItemAction(STKItem item, ItemSelection selection, int position) {
					    return false;
					}
				});
			}
		});

		StringBuffer sb = new StringBuffer();
		try{
			sb.append(textProperties.getProperty("ALERT_CONDITION_SETTING_NO_ITEM", ""));
			sb.append("\n");
			sb.append(textProperties.getProperty("ALERT_CONDITION_SETTING_TAP_SCREEN_TO_ADD_ALERT", ""));
		}catch (Exception e){
			e.printStackTrace();
			textProperties = PropertyLoader.getMessageProperties(activity);
			sb.append(textProperties.getProperty("ALERT_CONDITION_SETTING_NO_ITEM", ""));
			sb.append("\n");
			sb.append(textProperties.getProperty("ALERT_CONDITION_SETTING_TAP_SCREEN_TO_ADD_ALERT", ""));
		}

		TextView tvHint = new TextView(activity);
		tvHint.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		tvHint.setGravity(Gravity.CENTER);

		ViewUtil.setAutoText(tvHint, String.valueOf(sb), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, noItemTextSize), Color.WHITE);

		relativeLayout.addView(tvHint, frameLayout);
		listViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listViewLayout.removeAllViews();
		listViewLayout.addView(relativeLayout);
	}

	private void initViews() {
		middleFrameLayout = (LinearLayout) rootView.findViewById(IdRes.middle_frame_layout);
		listViewLayout = (LinearLayout) middleFrameLayout.findViewById(IdRes.listview_layout);

		// layout for 加入警示、最新消息、推播通知、全部刪除
		LinearLayout buttonLayout = (LinearLayout) middleFrameLayout.findViewById(IdRes.include_alert_setting);

		int navigationBarheight = getActionBar().getHeight();
		ViewGroup.LayoutParams params = buttonLayout.getLayoutParams();
		params.height = navigationBarheight;
		buttonLayout.setLayoutParams(params);
		buttonLayout.setBackgroundColor(ColorUtil.getThemeValue(ThemeColors.subtitleBarBackground));

		setupButtons(buttonLayout);
	}

	private void loadTextSizes() {
		FunctionUtil.getDimensionSize(activity, DimenRes.alert_condition_setting_tab_text_size);
		subtitleTextSize = FunctionUtil.getDimensionSize(activity, DimenRes.alert_condition_setting_subtitle_text_size);// 警示條件设置>>警示股票設定
																											// >>加入警示、最新消息等
																											// -size
		stockNameTextSize = FunctionUtil.getDimensionSize(activity, DimenRes.alert_condition_setting_stk_name_text_size);// 警示條件設定>>警示股票設定
																											// >>個股名稱
																											// -size
		noItemTextSize = FunctionUtil.getDimensionSize(activity, DimenRes.alert_condition_setting_no_item_text_size);
	}

	private void loadLabels() {
		// setup shared preference content
		PreferenceStore preferenceStore = new PreferenceStore(activity);
		preferenceStore.load();
		currentCommand = preferenceStore.getInt("currentCommand", -999);
		tabId = preferenceStore.getString("AlertConditionSettingtabID", tabId);
		
		if(alertModel!=null){ 
			alertModel.clearAll();
		}else {
			alertModel = new AlertListModel();
		}

		String tabNamesStr = configProperties.getProperty("ALERT_CODITION_SETTING_TAB_NAMES", "");
		String tabIdStr = configProperties.getProperty("ALERT_CODITION_SETTING_TAB_IDS", "STOCK,MARKET");

		String[] tabNames = tabNamesStr.split(",");
		String[] tabIds = tabIdStr.split(",");

		String subtitleNamesStr = configProperties.getProperty("ALERT_CODITION_SETTING_SUBTITLE_NAMES", "");
		String subtitleIdsStr = configProperties.getProperty("ALERT_CODITION_SETTING_SUBTITLE_IDS", "ADD_CONDITION,NEWS,NITIFICATION,DELETE_ALL");

		subtitleNames = subtitleNamesStr.split(",");
		subtitleIds = subtitleIdsStr.split(",");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);

		host.setCustomActionBarEnabled(true);
		actionBarView = inflater.inflate(LayoutIds.actionbar_alert_condition_setting, container, false);
		DratetoActionBarButton setting = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
		setting.setText(textProperties.getProperty("BACK", ""));
		setting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				saveNotificationSettings();
				currentCommand = -999;
				host.hideProgress();
				getFragmentManager().popBackStack();
			}
		});

		DratetoTextView titleTextView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
		titleTextView.setTextSize(ViewUtil.dpToPx(activity, 20));
		titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		if (isSimpleMode) {
			titleTextView.setText(textProperties.getProperty("ALERT_CONDITION_SETTING_TEXT_ALARM_TITLE",""));
		} else {
			titleTextView.setText(textProperties.getProperty("ALERT_CONDITION_SETTING_TITLE",""));
		}

		// get push message enable status & combine with go to push message setting button
		actionBarRightLayout = (LinearLayout) actionBarView.findViewById(IdRes.linearLayoutRight);
		setupPushSwitch(actionBarRightLayout);

		// show the custom action bar view
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		if (configProperties.containsKey("OPEN_OSF_ALERT")) {
			if (PropertyLoader.getConfigProperties(activity).getProperty("OPEN_OSF_ALERT").equals("")) {
				hasOsfAccess = true;
			} else {
				hasOsfAccess = false;
			}
		} else {
			hasOsfAccess = false;
		}

		// Set up
		loadTextSizes();
		loadLabels();

		int rootLayoutId = LayoutIds.fragment_alert_condition_setting;
		rootView = inflater.inflate(rootLayoutId, container, false);
		rootView.setBackgroundColor(Color.BLACK);
		initViews();

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle data) {

		super.onSaveInstanceState(data);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		PreferenceStore preferenceStore = new PreferenceStore(activity);
		preferenceStore.load();

		// 将tabID存入preferenceStore
		preferenceStore.putString("AlertConditionSettingtabID", tabId);
		preferenceStore.putInt("currentCommand", currentCommand);
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	@Override
	public void onResume() {

		super.onResume();

		if (NetworkManager.getInstance().isConnected("")) {
			loadConditionTable();
			requestAlertList();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FunctionUtil.resetAlertState(activity);
			currentCommand = -999;
			getFragmentManager().popBackStack();
		}

		host.hideProgress();
		return true;
	}

	@Override
	protected void onQuoteUpdate(TelegramEvent event) {

		if (event.status == 0) {
			loadConditionTable();
		} else {
			host.hideProgress();
		}
	}

	private void loadConditionTable() {
		PushManager pushManager = PushManager.getInstance();
		conditionTable = new AlertConditionTable();
		conditionTable.allocate(pushManager.getItemCount());

		int j = 0;
		for (PushManager.PushSettingItem item : pushManager.getItems()) {
			conditionTable.codes[j] = item.code;
			conditionTable.names[j] = item.name;
			conditionTable.pushStates[j] = item.checked;
			conditionTable.enabledFlags[j] = item.enabled;
			++j;
		}
	}

	ItemActionListener stockPickListener = new ItemActionListener() {

		@Override
		public boolean onItemAction(STKItem item, ItemSelection selection, int position) {
		    return false;
		}

		@Override
		public void onItemClick(STKItem item, int position) {
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			data.putString("FunctionEvent", "AlertNotification");

			Bundle bundle = new Bundle();
			bundle.putParcelable("", item);
			bundle.putBoolean("isTextAlert", isSimpleMode);
			data.putBundle("Config", bundle);
			host.doFunctionEvent(data);
			popupWindow.dismiss();
		}
	};
}
