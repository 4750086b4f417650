/*
 * Keeps the primary and secondary channel lists as static fields, so the singleton and the static
 * add methods all change the same two lists. A load method clears its list, looks up a name for
 * each requested id in properties read through the context, and refills the list with the add
 * method. An assign method numbers items in their current list order and sets their flag.
 */
package com.drateto.widget.gridview;

import android.content.Context;

import com.drateto.variable.utility.PropertiesUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 頻道管理類
 */
public class ChannelManager {
    /**
     * 單例
     */
    private static ChannelManager instance;
    /**
     * 副頻道列表
     */
    public static List<ChannelItem> secondaryChannels = new ArrayList<ChannelItem>();
    /**
     * 主頻道列表
     */
    public static List<ChannelItem> primaryChannels = new ArrayList<ChannelItem>();

    /**
     * 單例
     */
    private ChannelManager(){
    }

    /**
     * 單例
     */
    public static ChannelManager getInstance(){
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public static void addPrimaryChannels( int[] channelID, String[] channel ) {
    	if( channel == null || channelID == null)
    		return;
    	// Loops over the names, so channelID must be at least as long as channel; each item gets
    	// its array position as third argument and 0 as fourth, and is appended after any items
    	// already present.
    	for( int i = 0 ; i < channel.length ; i++ ) 
    		primaryChannels.add( new ChannelItem( channelID[i], channel[i], i, 0 ) );
    }
    
    public static void addSecondaryChannels( int[] channelID, String[] channel ) {
    	if( channel == null || channelID == null)
    		return;
    	for( int i = 0 ; i < channel.length ; i++ ) 
    		secondaryChannels.add( new ChannelItem( channelID[i], channel[i], i, 1 ) );
    }

    /**
     * 獲取頻道資訊
     */
    public List<ChannelItem> loadPrimaryChannels(Context context, int[] option, String[] desc){
    	// A null option empties the shared list and returns it without loading properties.
    	if( option == null )
    	{
    		primaryChannels.clear();
    		return primaryChannels;
    	}
    	Properties prsData = PropertiesUtility.loadProperties(context);
    	if( primaryChannels != null )
    		primaryChannels.clear();
    	String[] channel = new String[option.length];
    	for( int i = 0 ; i < option.length ; i++ )
    	{
    		// option holds indexes into desc, whose entries are property keys, and a missing key
    		// gives an empty name; option {3,5} gives items with ids 3 and 5 at positions 0 and 1.
    		channel[i] = prsData.getProperty(desc[option[i]], "");
    	}
    	addPrimaryChannels(option, channel);
        return primaryChannels;
    }

    /**
     * 獲取該頻道所有頻道列表
     */
    public List<ChannelItem> loadSecondaryChannels(Context context, int[] option, String[] desc){
    	// No null check here, so option and desc must not be null.
    	Properties prsData = PropertiesUtility.loadProperties(context);
    	if( secondaryChannels != null )
    		secondaryChannels.clear();
    	
    	String[] channel = new String[option.length];
    	for( int i = 0 ; i < option.length ; i++ ) {
    		channel[i] = prsData.getProperty(desc[option[i]], "");
    	}
    	addSecondaryChannels(option, channel);
        return secondaryChannels;
    }

    /**
     * 設置主keys
     */
    public void assignPrimaryIndexes(List<ChannelItem> keys){
        // Items are changed in place, and each gets its list position, so call this after
        // reordering.
        for (int i = 0; i < keys.size(); i++) {
            ChannelItem item = keys.get(i);
            item.setOrderId(i);
            item.setSelected(0);
        }
    }

    /**
     * 設置副keys
     */
    public void assignSecondaryIndexes(List<ChannelItem> keys){
        for (int i = 0; i < keys.size(); i++) {
            ChannelItem item = keys.get(i);
            item.setOrderId(i);
            item.setSelected(1);
        }
    }
}
