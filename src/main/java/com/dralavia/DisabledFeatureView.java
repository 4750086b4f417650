/*
 * Order view variant whose isFeatureEnabled hook always returns false.
 */
package com.dralavia;

import com.drateto.trade.order.OrderView;

public class DisabledFeatureView extends OrderView{
	
	@Override
	protected boolean isFeatureEnabled(){
		return false;
	}
}
