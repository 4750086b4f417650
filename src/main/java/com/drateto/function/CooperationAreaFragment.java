/*
 * Builds a full-screen list of cooperation areas from two comma-separated config properties, one
 * of codes and one of titles, matched by index. onCreateView installs a custom action bar whose
 * back button pops the back stack, splits both properties into arrays and hands them to an inner
 * adapter. Tapping a row branches on the code's prefix: an in-app detail event, an external view
 * intent or a sub-menu event sent through the host. Row icons are read from app-private files
 * named after the code and kept in an LRU cache keyed by row position.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.collection.LruCache;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CooperationAreaFragment extends BaseFragment {
	private ListView listView;
	private CooperationAreaAdapter adapter;
	private String[] codes;
	private String[] titles;
	private LruCache<Integer, Drawable> iconCache;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// LruCache counts one unit per entry unless sizeOf is overridden, so this bound is a
		// number of entries, not kilobytes; a 256 MB heap gives 262144 entries.
		iconCache = new LruCache<Integer, Drawable>((int) (Runtime.getRuntime().maxMemory() / 1024));
		configProperties = PropertyLoader.getConfigProperties(activity);
		textProperties = PropertyLoader.getTextProperties(activity);
		View view = (View) inflater.inflate(LayoutIds.actionbar_style_simple,container, false);
		DratetoActionBarButton btnBack = (DratetoActionBarButton) view.findViewById(IdRes.actionbar_left);
		btnBack.setText(textProperties.getProperty("BACK", ""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView title = (DratetoTextView) view.findViewById(IdRes.actionbar_title);
		title.setTextSize(ViewUtil.dpToPx(activity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(textProperties.getProperty("COOPERATION_AREA_MENU_TITLE"));
		// 16 is the ActionBar custom-view flag; passing it alone clears the other display flags,
		// so only the inflated view is shown.
		this.getActionBar().setDisplayOptions(16);
		this.getActionBar().setCustomView(view);
		host.setMenuEnabled(false);
		// codes stays null when the key is missing or empty; the adapter then reports zero rows,
		// so the click handler never indexes it. For example, "A,$URL_NEWS" becomes ["A",
		// "$URL_NEWS"].
		if(configProperties.containsKey("COOP_CODE")){
			String cooperationAreaCodes = configProperties.getProperty("COOP_CODE");
			if(cooperationAreaCodes.length() > 0){
				codes = cooperationAreaCodes.split(",");
			}
		}
		if(configProperties.containsKey("COOP_NAME")){
			String cooperationAreaTitles = configProperties.getProperty("COOP_NAME");
			if(cooperationAreaTitles.length() > 0){
				titles = cooperationAreaTitles.split(",");
			}
		}
		listView = new ListView(activity);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new CooperationAreaAdapter();
		// The adapter keeps its own reference to the same arrays, so the click handler and the
		// rows agree on index order.
		adapter.setCodes(codes);
		adapter.setTitles(titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// "$URL_" codes open an in-app detail page, "$OURL_" codes open an external viewer,
				// anything else opens a sub menu
				if(codes[position].startsWith("$URL")){
					String code = codes[position].replace("$URL_", "");
					// When no URL property exists for the code, the tap does nothing.
					if(PropertyLoader.getConfigProperties(activity).getProperty("COOP_" + code) != null){
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "CooperationAreaDetail");
						Bundle config = new Bundle();
						config.putString("Title", (String) adapter.getItem(position));
						config.putString("Url", PropertyLoader.getConfigProperties(activity).getProperty("COOP_" + code));
						bundle.putBundle("Config", config);
						host.doFunctionEvent(bundle);
					}
				}else if(codes[position].startsWith("$OURL")){
					String code = codes[position].replace("$OURL_", "");
					String url = PropertyLoader.getConfigProperties(activity).getProperty("COOP_" + code);
					if(url != null){
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);
					}
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "CooperationAreaSubMenu");
					Bundle config = new Bundle();
					config.putString("Title", (String) adapter.getItem(position));
					config.putString("Code", codes[position]);
					bundle.putBundle("Config", config);
					host.doFunctionEvent(bundle);
				}
			}
		});
		return listView;
	}
	
	private class CooperationAreaAdapter extends BaseAdapter{
		private String[] codes;
		private String[] titles;
		
		public void setCodes(String[] codes){
			this.codes = codes;
		}
		
		public void setTitles(String[] titles){
			this.titles = titles;
		}
		
		@Override
		public int getCount() {
			// The row count follows codes only; titles may be shorter or longer.
			if(codes == null)
				return 0;
			return codes.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns "" when titles is null or shorter than codes, because the catch absorbs the
			// out-of-bounds index.
			if(titles == null)
				return "";
			try{
				return titles[position];
			}catch(Exception ex){
				return "";
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// Each row's child views are looked up once and then reused through the holder stored
			// in the tag.
			if(convertView == null){
				mHolder = new ViewHolder();
				View view = LayoutInflater.from(activity).inflate(LayoutIds.list_cooperation_area, parent,
						false);
				mHolder.icon = (ImageView) view.findViewById(IdRes.image);
				mHolder.title = (TextView) view.findViewById(IdRes.text);
				mHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtil.dpToPx(activity,16));
				mHolder.arrow = (ImageView) view.findViewById(IdRes.next);
                // Inflating with the parent but without attaching gives the root the ListView's
                // AbsListView.LayoutParams, which this cast needs; rows are fixed at 48dp.
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                layoutParams.height = (int) ViewUtil.dpToPx(activity, 48);
				LinearLayout.LayoutParams icon_layoutParams = (LinearLayout.LayoutParams) mHolder.icon.getLayoutParams();
				icon_layoutParams.width = (int) ViewUtil.dpToPx(activity, 40);
				icon_layoutParams.height = (int) ViewUtil.dpToPx(activity, 40);
				LinearLayout.LayoutParams arrow_layoutParams = (LinearLayout.LayoutParams) mHolder.arrow.getLayoutParams();
				arrow_layoutParams.width = (int) ViewUtil.dpToPx(activity, 15);
				arrow_layoutParams.height = (int) ViewUtil.dpToPx(activity, 15);
				view.setTag(mHolder);
				convertView = view;
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			Drawable icon = iconCache.get(position);
			// On a miss the code's prefix is stripped as in the click handler, so "$OURL_MAP"
			// reads COOP_ICON_MAP.png. A missing file or an undecodable image leaves icon null, is
			// not cached, and is retried on every bind.
			if(iconCache.get(position) == null){
				// icons are stored in the app's private files as COOP_ICON_<code>.png
				try{
					String code = codes[position];
					if(codes[position].startsWith("$URL")){
						code = codes[position].replace("$URL_", "");
					}else if(codes[position].startsWith("$OURL")){
						code = codes[position].replace("$OURL_", "");
					}
					InputStream in = activity.openFileInput("COOP_ICON_" + code + ".png");
					try{
						icon = Drawable.createFromStream(in, "COOP_ICON_" + code + ".png");
					}finally{
						try{
							in.close();
						}catch(IOException e){
						}
					}
					if(icon != null)
						iconCache.put(position, icon);
				}catch(FileNotFoundException ex){
				}
			}
			// Setting null here clears an icon left on a recycled row from another position.
			mHolder.icon.setImageDrawable(icon);
			mHolder.title.setText((String) getItem(position));
			// The title doubles as the row's accessibility description.
			convertView.setContentDescription((String) getItem(position));
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's child views, found once when the row is inflated.
	 */
	private class ViewHolder{
		ImageView icon;
		TextView title;
		ImageView arrow;
	}
}
