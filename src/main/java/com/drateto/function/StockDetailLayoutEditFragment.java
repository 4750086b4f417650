/*
 * Lets the user rearrange which stock-detail functions appear in four grid regions, and stores
 * each region as a comma-separated list of function codes in PreferenceStore. onCreate loads each
 * region's code array from the saved preference. If the preference is absent, it uses
 * configProperties and writes that value back. onCreateView turns each array into a ChannelItem
 * list whose names are display texts from textProperties, and feeds each list to one adapter and
 * grid per region. Only the tap listeners of regions 1 and 2 do work: a tapped cell is copied
 * hidden into the other region, a snapshot flies across a full-window overlay, and when the
 * animation ends moveFunction updates the code arrays and the source cell is dropped. The modified
 * flag decides whether cancel and back ask to save, and resultHandler shows the resulting toasts
 * and closes the page.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.gridview.ChannelItem;
import com.drateto.widget.gridview.DragGrid;
import com.drateto.widget.gridview.DragGridAdapter;
import com.drateto.widget.gridview.GridAdapterRegistry;
import com.drateto.widget.gridview.OtherGridAdapter;
import com.drateto.widget.gridview.OtherGridView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 可客製化功能設定排版
 */

public class StockDetailLayoutEditFragment extends BaseFragment2{

    /**
     * Inflated content view returned from onCreateView; the trash icon, the restore button and all
     * four grids are looked up in it.
     */
    private View rootView;

    
    /**
     * Region 1 state: the grid, its adapter, the ordered function codes, the configured item cap,
     * a position-keyed selection bundle and the ChannelItem list the adapter shows. Regions 2 to 4
     * repeat this set; regions 1 and 3 use DragGrid, regions 2 and 4 use OtherGridView.
     */
    private DragGrid region1DragGrid;
    private DragGridAdapter region1Adapter;
    /**
     * The codes that saveLayout writes. moveFunction and loadDefaultLayout replace this array,
     * while region1Items only mirrors it by display name, so the two must be kept in step.
     */
    private String[] region1DefaultFunctions;
    private int region1MaxItemNumber;
    private Bundle region1Bundle;
    /**
     * Filled in place by onCreateView and rebuildItems and never reassigned; this same list object
     * is handed to region1Adapter and to GridAdapterRegistry.
     */
    private ArrayList<ChannelItem> region1Items = new ArrayList<ChannelItem>();
    
    private OtherGridView region2DragGrid;
    private OtherGridAdapter region2Adapter;
    private String[] region2DefaultFunctions;
    private int region2MaxItemNumber;
    private Bundle region2Bundle;
    private ArrayList<ChannelItem> region2Items = new ArrayList<ChannelItem>();	
    
    private DragGrid region3DragGrid;
    private DragGridAdapter region3Adapter;
    private String[] region3DefaultFunctions;
    private int region3MaxItemNumber;
    private Bundle region3Bundle;
    private ArrayList<ChannelItem> region3Items = new ArrayList<ChannelItem>();
    
    private OtherGridView region4DragGrid;
    private OtherGridAdapter region4Adapter;
    private String[] region4DefaultFunctions;
    private int region4MaxItemNumber;
    private Bundle region4Bundle;
    private ArrayList<ChannelItem> region4Items = new ArrayList<ChannelItem>();
    
    /**
     * Keyed by function code: onCreate first sets every code from allDefaultFunctions to false,
     * then fillSelectionBundles sets each code placed in any region to true.
     */
    private Bundle allBundle;
    private String[] allDefaultFunctions;
    
    /**
     * Set by moveFunction and by restoring defaults, and cleared only in onResume. It gates the
     * save prompt on cancel and back, the save on OK, and the toast in resultHandler.
     */
    private boolean modified = false;
    
    
    // what 1: show the message; arg1 999 also closes the page
    private Handler resultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The toast appears only when modified is true, so OK pressed with no changes
					// shows nothing, and since it sends no arg1 the page stays open.
					if(modified){
	            		Toast.makeText(activity,
	            					msg.obj != null ? msg.obj.toString() : "",
	            					Toast.LENGTH_SHORT).show();
					}
					if(msg.arg1 == 999){
						getParentPage().closePage();
					}
					break;
				// Sent after loadDefaultLayout. The four item lists are rebuilt from the freshly
				// loaded code arrays before each adapter is told to redraw, so the grids show the
				// defaults.
				case 2:
					rebuildItems(region1Items, region1DefaultFunctions);
					rebuildItems(region2Items, region2DefaultFunctions);
					rebuildItems(region3Items, region3DefaultFunctions);
					rebuildItems(region4Items, region4DefaultFunctions);
					region1Adapter.notifyDataSetChanged();
					region2Adapter.notifyDataSetChanged();
					region3Adapter.notifyDataSetChanged();
					region4Adapter.notifyDataSetChanged();
					break;
	            default:
	                return false;
            }
			return true;
		}
	});


	/**
	 * Flies view, a bitmap snapshot of the tapped cell, from window position src to dst over 300
	 * ms on a full-window overlay, then commits the move. grid gives the direction: a DragGrid
	 * means the item left region 1, anything else means it left region 2. The caller has already
	 * added channelItem hidden to the target adapter and marked the source position, so the end
	 * callback only reveals the target and drops the marked cell.
	 */
	private void animateDrag(final View view, final  int [] src, final int [] dst, final ChannelItem channelItem, final GridView grid){
		int [] initLocation = new int[2];
		view.getLocationInWindow(initLocation);
		
		ViewGroup container = createOverlayLayout();
		attachViewAt(container, view, initLocation);

        final ViewGroup parentLayout = container;
        
        // Deltas are window coordinates from getLocationInWindow. For example, src (40, 900) and
        // dst (600, 1300) move the image from offset (40, 900) to offset (600, 1300) relative to
        // its laid-out place, which is 560 px right and 400 px down.
        TranslateAnimation transAnimation = new TranslateAnimation(src[0], dst[0], src[1], dst[1]);
        transAnimation.setDuration(300);
        
        AnimationSet animationSet = new AnimationSet(true);
        // Without fill-after the image would snap back at the end, but onAnimationEnd removes it
        // first.
        animationSet.setFillAfter(false);
        animationSet.addAnimation(transAnimation);
        view.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The snapshot leaves the overlay at once. The overlay is removed from the decor
				// view in a posted Runnable rather than inside this callback, which is called
				// while the view tree is being drawn.
				parentLayout.removeView(view);
				final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
				decor.post(new Runnable() {
					public void run() {
						decor.removeView(parentLayout);
					}
				});
				// Region 3 is also a DragGrid, but only region 1's tap listener calls animateDrag,
				// so this branch always means region 1 to region 2.
				if(grid instanceof DragGrid) {
					// The codes move first; then the hidden copy in the target is made visible and
					// the source adapter drops the cell set by markForRemoval.
					moveFunction(true, channelItem);
					region2Adapter.setItemVisible(true);
					region2Adapter.notifyDataSetChanged();
					region1Adapter.removeMarked();
				} else {
					moveFunction(false, channelItem);
					region1Adapter.setItemVisible(true);
					region1Adapter.notifyDataSetChanged();
					region2Adapter.removeMarked();
				}
				animating = false;
			}
		});
    }
	
	/**
	 * Moves the function of item (found by its name, as a drag may have reordered the cells) from
	 * region 1 (fromRegion1) or region 2 to the end of the other region, as its cell moved, and
	 * marks the layout modified.
	 */
	private void moveFunction(boolean fromRegion1, ChannelItem item){
		// Copied into ArrayLists because a list from Arrays.asList has a fixed size and cannot
		// remove or add.
		ArrayList<String> from = new ArrayList<String>(Arrays.asList(fromRegion1 ? region1DefaultFunctions : region2DefaultFunctions));
		ArrayList<String> to = new ArrayList<String>(Arrays.asList(fromRegion1 ? region2DefaultFunctions : region1DefaultFunctions));
		// Matching is by display text, since ChannelItem here carries only id and name; if two
		// codes share a text, the first one in source order moves. Example: region 1 [A, B, C],
		// region 2 [D], and an item named as B give region 1 [A, C] and region 2 [D, B].
		for(String function : from){
			if(TextUtils.equals(item.name, textProperties.getProperty(function))){
				// Removing inside a for-each works only because the break follows at once;
				// continuing the loop after the removal could throw
				// ConcurrentModificationException.
				from.remove(function);
				to.add(function);
				break;
			}
		}
		// fromRegion1 picks which list goes back into which field, so both arrays are reassigned.
		// If no code matched, both keep their contents, yet modified still becomes true.
		region1DefaultFunctions = (fromRegion1 ? from : to).toArray(new String[0]);
		region2DefaultFunctions = (fromRegion1 ? to : from).toArray(new String[0]);
		modified = true;
	}

	/**
	 * Refills items in place from function codes. Each id is the position from 0 to n-1 and each
	 * name is the display text, the same mapping onCreateView uses on first build. Clearing
	 * instead of replacing keeps the list object that was given to the adapter.
	 */
	private void rebuildItems(ArrayList<ChannelItem> items, String[] functions){
		items.clear();
		for(int i = 0; i < functions.length; i++){
			ChannelItem channel = new ChannelItem();
			channel.id = i;
			channel.name = textProperties.getProperty(functions[i]);
			items.add(channel);
		}
	}

	/**
	 * Set while a move animation runs, from onAnimationStart until the end of onAnimationEnd.
	 */
	boolean animating = false;
	/**
	 * Captures the view as currently drawn. The old drawing cache is destroyed so a stale image is
	 * not reused, then the cache is enabled, copied with createBitmap and disabled again. The copy
	 * is wrapped in a new ImageView that can be placed on the overlay.
	 */
	private ImageView createDragImage(View view){
	       view.destroyDrawingCache(); 
	       view.setDrawingCacheEnabled(true); 
	       Bitmap cacheBitmap = Bitmap.createBitmap(view.getDrawingCache()); 
	       view.setDrawingCacheEnabled(false); 
	       
	       ImageView iv = new ImageView(activity);
	       iv.setImageBitmap(cacheBitmap);
	       return iv;
	}

	
	
	/**
	 * 
	 * @param parent the layout the View is added to
	 * @param view the View you want to attach
	 * @param point the original position of the specific View in the screen
	 * @return the attached View
	 */
	private View attachViewAt(ViewGroup parent, View view, int[] point){
		int x = point[0];
		int y = point[1];
		
		parent.addView(view);
		// LinearLayout params match the overlay that createOverlayLayout builds. The margins place
		// the view at point within the overlay, which fills the decor view.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		
		lp.leftMargin = x;
		lp.topMargin = y;
		
		view.setLayoutParams(lp);
		return view;
	}
	
	/**
	 * Adds a MATCH_PARENT LinearLayout to the window's decor view so an animated view is drawn
	 * above all page content. The caller must remove it, as onAnimationEnd does through a posted
	 * Runnable.
	 */
	private ViewGroup createOverlayLayout(){
		ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
		LinearLayout l = new LinearLayout(activity);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		
		l.setLayoutParams(param);
		view.addView(l);
		return l;
	}
	
    /**
     * Replaces all four region arrays with the configured defaults and writes them to
     * PreferenceStore at once, so a restore is stored even if the page is then left without
     * saving. Each value is first read as a comma-separated string. If getProperty gives no
     * string, split throws, and the catch reads the raw entry as a String[] and stores it joined
     * with commas. The item lists are left alone; the what 2 message rebuilds them.
     */
    private void loadDefaultLayout(){
    	 PreferenceStore preferenceStore = new PreferenceStore(activity);
         preferenceStore.open();
    	 try{
  	    	region1DefaultFunctions = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS").split(",");
  	    	preferenceStore.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS"));
         } catch(Exception e){
        	 region1DefaultFunctions = (String[]) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS");
        	 preferenceStore.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", TextUtils.join(",", region1DefaultFunctions));
         }
         try{
  	    	region2DefaultFunctions = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS").split(",");
  	    	preferenceStore.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS"));
         } catch(Exception e){
        	 region2DefaultFunctions = (String[]) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS");
        	 preferenceStore.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", TextUtils.join(",", region2DefaultFunctions));
         }
         try{
   	    	region3DefaultFunctions = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS").split(",");
   	    	preferenceStore.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS"));
          } catch(Exception e){
         	 region3DefaultFunctions = (String[]) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS");
         	 preferenceStore.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", TextUtils.join(",", region3DefaultFunctions));
          }
         try{
   	    	region4DefaultFunctions = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS").split(",");
   	    	preferenceStore.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS"));
          } catch(Exception e){
         	 region4DefaultFunctions = (String[]) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS");
         	 preferenceStore.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", TextUtils.join(",", region4DefaultFunctions));
          }
    }

	/**
	 * Marks each position of each region as selected in that region's bundle, keyed by the index
	 * as a string, and sets each placed code to true in allBundle. It must run after allBundle has
	 * been seeded with false for every code, as onCreate does, so that codes absent from all
	 * regions stay false. Example: region 1 [A, B] gives region1Bundle {"0": true, "1": true} and
	 * sets A and B to true.
	 */
	private void fillSelectionBundles(){
		for(int i = 0; i < region1DefaultFunctions.length; i++){
			region1Bundle.putBoolean(Integer.toString(i), true);
			allBundle.putBoolean(region1DefaultFunctions[i], true);
		}
		
		for(int i = 0; i < region2DefaultFunctions.length; i++){
			region2Bundle.putBoolean(Integer.toString(i), true);
			allBundle.putBoolean(region2DefaultFunctions[i], true);
		}
		
		for(int i = 0; i<region3DefaultFunctions.length; i++){
			region3Bundle.putBoolean(Integer.toString(i), true);
			allBundle.putBoolean(region3DefaultFunctions[i], true);
		}
		
		for(int i = 0; i<region4DefaultFunctions.length; i++){
			region4Bundle.putBoolean(Integer.toString(i), true);
			allBundle.putBoolean(region4DefaultFunctions[i], true);
		}
	}

	/**
	 * 
	 * 儲存設定
	 * */
	private void saveLayout() {
		// Joins the codes with commas and no trailing comma, so [A, B, C] becomes A,B,C, which
		// onCreate splits back into the same array.
		StringBuilder strB1 = new StringBuilder();
		for(int i = 0; i < region1DefaultFunctions.length; i++) {
			if(i == region1DefaultFunctions.length -1)	
				strB1.append(region1DefaultFunctions[i]);
			else {
				strB1.append(region1DefaultFunctions[i]);
				strB1.append(",");
			}
		}
		// All four keys are written every time; callers decide whether to save at all, and the OK
		// button saves only when modified is true.
		PreferenceStore preferenceStore = new PreferenceStore(activity);
		preferenceStore.open();
		preferenceStore.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", strB1.toString());
		
		StringBuilder strB2 = new StringBuilder();
		for(int i = 0; i < region2DefaultFunctions.length; i++) {
			if(i == region2DefaultFunctions.length -1)	
				strB2.append(region2DefaultFunctions[i]);
			else {
				strB2.append(region2DefaultFunctions[i]);
				strB2.append(",");
			}
		}
		preferenceStore.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", strB2.toString());
		
		StringBuilder strB3 = new StringBuilder();
		for(int i = 0; i < region3DefaultFunctions.length; i++) {
			if(i == region3DefaultFunctions.length -1)	
				strB3.append(region3DefaultFunctions[i]);
			else {
				strB3.append(region3DefaultFunctions[i]);
				strB3.append(",");
			}
		}
		preferenceStore.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", strB3.toString());
		
		StringBuilder strB4 = new StringBuilder();
		for(int i = 0; i < region4DefaultFunctions.length; i++) {
			if(i == region4DefaultFunctions.length -1)	
				strB4.append(region4DefaultFunctions[i]);
			else {
				strB4.append(region4DefaultFunctions[i]);
				strB4.append(",");
			}
		}
		preferenceStore.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", strB4.toString());
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // State is loaded here, before any view exists, because onCreateView builds all four grids
        // from these arrays and caps.
        super.onCreate(savedInstanceState);
        
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        
        // A saved layout wins over config: if the key exists, the saved string is split. Otherwise
        // the config default is used and written back, so later opens read the preference.
        if(preferenceStore.contains("StockDetailLayoutEditRegion_1_DefaultFunctions")) {
        	region1DefaultFunctions = preferenceStore.getString("StockDetailLayoutEditRegion_1_DefaultFunctions", ",").split(",");
        } else {
	        try{
	    	    region1DefaultFunctions = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS").split(",");
	    	    preferenceStore.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS"));
	        } catch(Exception e){
	     	    region1DefaultFunctions = (String[]) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS");
	     	    preferenceStore.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", TextUtils.join(",", region1DefaultFunctions));
          }
        }
        if(preferenceStore.contains("StockDetailLayoutEditRegion_2_DefaultFunctions")) {
        	region2DefaultFunctions = preferenceStore.getString("StockDetailLayoutEditRegion_2_DefaultFunctions", ",").split(",");
        } else {
        	 try{
     	    	region2DefaultFunctions = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS").split(",");
     	    	preferenceStore.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS"));
              } catch(Exception e){
             	region2DefaultFunctions = (String[]) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS");
             	preferenceStore.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", TextUtils.join(",", region2DefaultFunctions));
              }
        }
        if(preferenceStore.contains("StockDetailLayoutEditRegion_3_DefaultFunctions")) {
        	region3DefaultFunctions = preferenceStore.getString("StockDetailLayoutEditRegion_3_DefaultFunctions", ",").split(",");
        } else {
             try{
       	    	region3DefaultFunctions = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS").split(",");
       	    	preferenceStore.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS"));
            } catch(Exception e){
           	    region3DefaultFunctions = (String[]) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS");
           	    preferenceStore.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", TextUtils.join(",", region3DefaultFunctions));
            }
        }
        if(preferenceStore.contains("StockDetailLayoutEditRegion_4_DefaultFunctions")) {
        	region4DefaultFunctions = preferenceStore.getString("StockDetailLayoutEditRegion_4_DefaultFunctions", ",").split(",");
        } else {
            try{
     	    	region4DefaultFunctions = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS").split(",");
     	    	preferenceStore.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS"));
           } catch(Exception e){
        	   region4DefaultFunctions = (String[]) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS");
        	   preferenceStore.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", TextUtils.join(",", region4DefaultFunctions));
           }
        }
       
       
       // The full list of known codes; in this class it only seeds allBundle below.
       try{
    	    allDefaultFunctions = configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS").split(",");
        } catch(Exception e){
      	    allDefaultFunctions = (String[]) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS");
        }
       
       
       // Item caps are parsed from config. The catch retries with the raw entry cast to String,
       // and a second failure propagates out of onCreate.
       try{
    	   region1MaxItemNumber = Integer.parseInt(configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_MAX_ITEM_NUMBER"));
       } catch(Exception e){
     	  region1MaxItemNumber = Integer.parseInt((String) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_MAX_ITEM_NUMBER"));
       }
       try{
    	   region2MaxItemNumber = Integer.parseInt(configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_MAX_ITEM_NUMBER"));
       } catch(Exception e){
     	  region2MaxItemNumber = Integer.parseInt((String) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_MAX_ITEM_NUMBER"));
       }
       try{
    	   region3MaxItemNumber = Integer.parseInt(configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_MAX_ITEM_NUMBER"));
       } catch(Exception e){
     	  region3MaxItemNumber = Integer.parseInt((String) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_MAX_ITEM_NUMBER"));
       }
       try{
    	   region4MaxItemNumber = Integer.parseInt(configProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_MAX_ITEM_NUMBER"));
       } catch(Exception e){
     	  region4MaxItemNumber = Integer.parseInt((String) configProperties.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_MAX_ITEM_NUMBER"));
       }
       
       region1Bundle = new Bundle();
       region2Bundle = new Bundle();
       region3Bundle = new Bundle();
       region4Bundle = new Bundle();
       
       // Every known code starts as false; fillSelectionBundles then sets the placed ones to true.
       allBundle = new Bundle();
       for(int i = 0; i < allDefaultFunctions.length; i++){   
         allBundle.putBoolean(allDefaultFunctions[i], false);
       }
       
      fillSelectionBundles();
   }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Replaces the default action bar content with a custom view holding a title, a left
		// button and a right button.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		
		View actionBar = inflater.inflate(LayoutRes.actionbar_normal, container, false);
		
		// Build 3 inflates a different action bar layout; both layouts are read through the same
		// tags Text, BtnLeft and BtnRight.
		if(GlobalConfig.buildNumber == 3) {
			actionBar = inflater.inflate(LayoutRes.actionbar_normal_v3, container, false);
		}

		((TextView)actionBar.findViewWithTag("Text")).setText(textProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_TITLE", ""));
		actionBar.findViewWithTag("BtnRight").setBackgroundResource(DrawableRes.btn_blue);
		actionBar.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
		((TextView)actionBar.findViewWithTag("BtnRight")).setTextColor(Color.WHITE);
		((TextView)actionBar.findViewWithTag("BtnRight")).setText(textProperties.getProperty("OK", ""));
		((Button)actionBar.findViewWithTag("BtnLeft")).setText(textProperties.getProperty("CANCEL", ""));
		// Cancel closes at once when nothing changed. Otherwise a dialog offers to save, which
		// saves, shows a toast and then closes through arg1 999, or to close without saving;
		// dismissing the dialog also closes.
		actionBar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(modified){
					DialogHelper.showConfirmDialog(
						activity,
						textProperties.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER", ""),
						textProperties.getProperty("SAVE", ""), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								saveLayout();
								
								Message message  = Message.obtain();
								message.what = 1;
								message.obj = textProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_SAVE_SETTING_FINISHED", "");
								//999: 顯示訊息後關閉頁面
								message.arg1 = 999;
								resultHandler.sendMessage(message);
							}
						},
						textProperties.getProperty("CANCEL", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								getParentPage().closePage();
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(final DialogInterface dialog) {
								getParentPage().closePage();
							}
						}
					).show();
				}
				else{
					getParentPage().closePage();
				}
			}
		});
		
		// OK saves only when modified is true and always sends a what 1 message without arg1, so
		// the page stays open after pressing it.
		actionBar.findViewWithTag("BtnRight").setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(modified){
						saveLayout();
					}
					Message message  = Message.obtain();
					message.what = 1;
					message.obj = textProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_SAVE_SETTING_FINISHED", "");
					resultHandler.sendMessage(message);
				}
			});
		
        getActionBar().setCustomView(actionBar);
        
        
        // The content layout must contain the trash icon, the restore button and the four grid ids
        // used below.
        rootView = inflater.inflate(LayoutRes.stock_detail_layout_edit_layout, container, false);
        
        //垃圾桶
        ((ImageView)rootView.findViewById(IdRes.delete_trash_icon)).getLayoutParams().width  = (int) ((float) ViewUtil.getScreenWidth(activity)/13);
        ((ImageView)rootView.findViewById(IdRes.delete_trash_icon)).getLayoutParams().height = (int) ((float) ViewUtil.getScreenWidth(activity)/13*1.3);
       
        
        //按鈕, 恢復預設
        ((Button)rootView.findViewById(IdRes.recovery_default_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// On confirm, modified is set before the toast message so that the handler shows
				// it. Then what 2 rebuilds the grids from the arrays loadDefaultLayout has just
				// replaced. Both messages go to the same handler and are handled in send order.
				DialogHelper.showConfirmDialog(
						activity,
						textProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_RECOVERY_DEFAULT_CONFIRM_MESSAGE", ""),
						textProperties.getProperty("CONFIRM", ""), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								modified = true;
								loadDefaultLayout();
								
								Message message  = Message.obtain();
								message.what = 1;
								message.obj = textProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_RECOVERY_DEFAULT_FINISHED", "");
								resultHandler.sendMessage(message);
								
								resultHandler.sendEmptyMessage(2);
							}
						},
						textProperties.getProperty("CANCEL", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(final DialogInterface dialog) {
								dialog.dismiss();
							}
						}
					).show();
			}
		});
        
        ////////// region 1 Initial //////////
        //Grid 裡面可選的項目
        for(int i = 0; i < region1DefaultFunctions.length; i++){
			// Same mapping as rebuildItems: the id is the position and the name is the display
			// text of the code.
			ChannelItem channel = new ChannelItem();
			
			channel.id = i;
			channel.name = textProperties.getProperty(region1DefaultFunctions[i]);
			region1Items.add(channel);
		}
        // The adapter receives region1Items itself, so rebuildItems must refill this list rather
        // than assign a new one.
        region1Adapter = new DragGridAdapter(activity, region1Items, false);
        
        //Font color
        region1Adapter.setTextColor(getResources().getColor(ColorRes.stock_detail_layout_edit_font_cyan_color));
        
        region1Adapter.setMultipleMode(true);
        region1Adapter.setMaxItemNumber(region1MaxItemNumber);
           
        region1DragGrid = (DragGrid) rootView.findViewById(IdRes.region_1_drag_grid);
        region1DragGrid.setLimit(false);  
        region1DragGrid.setNumColumns(5);
        
        region1DragGrid.setAdapter(region1Adapter);
        
        // A tap on a region 1 cell moves that function to the end of region 2.
        region1DragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
        	
			@Override
			public void onItemClick(AdapterView<?> p, View view, final int position, long id) { 
				final ImageView dragImage = createDragImage(view);
				if(dragImage == null) return;

				TextView tView = (TextView) view.findViewById(IdRes.text_item);
				final int [] initLoc = new int[2];
				// The animation starts from the window location of the cell's text view.
				tView.getLocationInWindow(initLoc);
				
				final ChannelItem channel  = ((DragGridAdapter)p.getAdapter()).getItem(position);
				
				// The copy is added to region 2 hidden, so that region 2 lays out a cell for it;
				// that cell becomes the animation's destination.
				region2Adapter.setItemVisible(false);
				region2Adapter.addItem(channel);
				
				// The 50 ms delay lets region 2 lay out the new cell before its window location is
				// read. Any exception in this block, for example no child at that index, is only
				// printed.
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	try {
		            		int[] des = new int[2];
			            	View last = region2DragGrid.getChildAt(region2DragGrid.getLastVisiblePosition());
			            	last.getLocationInWindow(des);
			                
			                animateDrag(dragImage, initLoc, des, channel, region1DragGrid);
			                // The region 1 cell stays until onAnimationEnd calls removeMarked, so
			                // region 1 positions do not shift while the snapshot is flying.
			                region1Adapter.markForRemoval(position);
		            	}
		            	catch (Exception e) { e.printStackTrace(); }
		            }
		        }, 50); 
		}  
      });
        
        // Region 1's adapter and list are registered here; region 3 is registered through the same
        // setters further down.
        GridAdapterRegistry.setDragAdapter(region1Adapter);
        GridAdapterRegistry.setDragItems(region1Items);
        ///////////////////////////////////////
        
        
        
        
        ////////// region 2 Initial //////////
        //Grid 裡面可選的項目
		for(int i = 0; i < region2DefaultFunctions.length; i++){
			ChannelItem channel = new ChannelItem();
			
			channel.id = i;
			channel.name = textProperties.getProperty(region2DefaultFunctions[i]);
			region2Items.add(channel);
		}

        // Built like region 1 but with OtherGridAdapter and OtherGridView, and without setLimit.
        region2Adapter = new OtherGridAdapter(activity, region2Items);
        //Font color
        region2Adapter.setTextColor(getResources().getColor(ColorRes.stock_detail_layout_edit_font_cyan_color));
        
        region2Adapter.setMultipleMode(true);
        region2Adapter.setMaxItemNumber(region2MaxItemNumber);
             
        region2DragGrid = (OtherGridView) rootView.findViewById(IdRes.region_2_drag_grid);
        region2DragGrid.setNumColumns(5);
        region2DragGrid.setAdapter(region2Adapter);
      
        // Mirror of region 1's listener: the tapped item is added hidden to region 1, and
        // animateDrag receives region2DragGrid, which is not a DragGrid, so the end callback moves
        // the code from region 2 to region 1.
        region2DragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> p, View view, final int position, long id) {
			
				final ImageView dragImage = createDragImage(view);
				if(dragImage == null) return;

				TextView tView = (TextView) view.findViewById(IdRes.text_item);
				final int [] initLoc = new int[2];
				tView.getLocationInWindow(initLoc);
				
				final ChannelItem channel  = ((OtherGridAdapter)p.getAdapter()).getItem(position);
				
				region1Adapter.setItemVisible(false);
		    	region1Adapter.addItem(channel);
				
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	try {
		            		int[] des = new int[2];
			            	View last = region1DragGrid.getChildAt(region1DragGrid.getLastVisiblePosition());
			            	last.getLocationInWindow(des);
			                
			                animateDrag(dragImage, initLoc, des, channel, region2DragGrid);
			                region2Adapter.markForRemoval(position);
		            	}
		            	catch (Exception e) { e.printStackTrace(); }
		            }
		        }, 50); 
				
		}});
		
		GridAdapterRegistry.setOtherAdapter(region2Adapter);
		GridAdapterRegistry.setOtherItems(region2Items);
		//////////////////////////////////////////////////////////////////////	
		
		
		
		
		
		////////// region 3 Initial //////////
		//Grid 裡面可選的項目
				for(int i = 0; i < region3DefaultFunctions.length; i++){
					ChannelItem channel = new ChannelItem();
					
					channel.id = i;
					channel.name = textProperties.getProperty(region3DefaultFunctions[i]);
					region3Items.add(channel);
				}
				// Regions 3 and 4 are built like regions 1 and 2 but with orange text, and their
				// tap listeners are empty. After onCreate, nothing in this class changes their
				// arrays except loadDefaultLayout.
				region3Adapter = new DragGridAdapter(activity, region3Items, false);
				//Font color
				region3Adapter.setTextColor(getResources().getColor(ColorRes.stock_detail_layout_edit_font_orange_color));
				
				region3Adapter.setMultipleMode(true);
				region3Adapter.setMaxItemNumber(region3MaxItemNumber);

				region3DragGrid = (DragGrid) rootView.findViewById(IdRes.region_3_drag_grid);
				region3DragGrid.setLimit(false);
				region3DragGrid.setNumColumns(5);
				region3DragGrid.setAdapter(region3Adapter);

				region3DragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> p, View view, final int position, long id) {
						
					}
				});
				
				GridAdapterRegistry.setDragAdapter(region3Adapter);
				GridAdapterRegistry.setDragItems(region3Items);
				////////////////////////////////////////////////////////////////////////
				
				
				
		
			
		
		////////// region 4 Initial //////////
		//Grid 裡面可選的項目
				for(int i = 0; i < region4DefaultFunctions.length; i++){
					ChannelItem channel = new ChannelItem();
					
					channel.id = i;
					channel.name = textProperties.getProperty(region4DefaultFunctions[i]);
					region4Items.add(channel);
				}

				// Region 4 uses the same OtherGridAdapter setup as region 2, with the orange text
				// color of region 3.
				region4Adapter = new OtherGridAdapter(activity, region4Items);
				//Font color
				region4Adapter.setTextColor(getResources().getColor(ColorRes.stock_detail_layout_edit_font_orange_color));
				
				region4Adapter.setMultipleMode(true);
				region4Adapter.setMaxItemNumber(region4MaxItemNumber);
			
				
				region4DragGrid = (OtherGridView) rootView.findViewById(IdRes.region_4_drag_grid);
				region4DragGrid.setNumColumns(5);
				region4DragGrid.setAdapter(region4Adapter);

				region4DragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> p, View view, final int position, long id) {
					
					}});
				
				GridAdapterRegistry.setOtherAdapter(region4Adapter);
				GridAdapterRegistry.setOtherItems(region4Items);

				///////////////////////////////////////////////
        
		return rootView;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the back key and no changes, the base handling runs directly. With changes, the
		// same save dialog as the cancel button is shown, and the method then still returns the
		// base result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!modified){
				return super.onKeyDown(keyCode, event);
			}
			else{
				DialogHelper.showConfirmDialog(
					activity,
					textProperties.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER", ""),
					textProperties.getProperty("SAVE", ""), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							saveLayout();
							
							Message message  = Message.obtain();
							message.what = 1;
							message.obj = textProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_SAVE_SETTING_FINISHED", "");
							//999: 顯示訊息後關閉頁面
							message.arg1 = 999;
							resultHandler.sendMessage(message);
						}
					},
					textProperties.getProperty("CANCEL", ""),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							getParentPage().closePage();
						}
					},
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface dialog) {
							getParentPage().closePage();
						}
					}
				).show();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onResume() {
        // modified is cleared on every resume, so only changes made after the latest resume lead
        // to the save prompt, the save on OK or the toasts.
        super.onResume();
        modified = false;
    }
}
