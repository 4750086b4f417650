/*
 * Carries one holding or closed trade for the investment screens, with prices and amounts mostly
 * held as strings and the closed totals as doubles. It is serializable so it can be passed as a
 * whole. Its sort order depends on the record it is compared with: against a closed record it
 * sorts newest close date first, otherwise by product id. A second set of accessors under
 * close-screen names reads and writes the same fields, so a value set through either name is seen
 * through both.
 */
package com.drateto.widget.invest;

import java.io.Serializable;

public class InvestProductDataObject implements Serializable , Comparable<InvestProductDataObject>{

	/**
	 * Serialized copies stay readable only while this value is unchanged.
	 */
	private static final long serialVersionUID = -7468471985708717766L;
	private int id;
	private String type;
	private String productId;
	private String productName;
	private String costPrice; //成本
	private String currPrice; //市價
	private String profitAndLoss;//未實現損益
	private double price; //昨收
	private String profitAndLossRate;//已實現損益率%
	private String stockAmount;//庫存
	private String stocksNetValue; //淨值
	private String totalCost; //買入總成本
	private String calculateType; // 合併類別
	private String closePositionDate;// 平倉日
	private String closePrice; // 平倉價格
	private double closedNetProfit; // 平倉淨損益
	private double closedTotalCost; // 平倉後買入總成本
	private String[] productName2;
	
	public void setCostPrice(String costPrice) {
		this.costPrice = costPrice;
	}
	public String getCostPrice() {
		return costPrice;
	}
	
	public void setCurrPrice(String currPrice) {
		this.currPrice = currPrice;
	}
	public String getCurrPrice() {
		return currPrice;
	}
	
	
	
	public void setId(int id) {
		this.id = id;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductName2(String[] productName2) {
		this.productName2 = productName2;
	}
	
	
	public int getId() {
		return id;
	}
	
	
	public void setProfitAndLoss(String profitAndLoss) {
		this.profitAndLoss = profitAndLoss;
	}
	public double getPrice() {
		return price;
	}
	
	
	public void setProfitAndLossRate(String profitAndLossRate) {
		this.profitAndLossRate = profitAndLossRate;
	}
	
	public String getProductId() {
		return productId;
	}
	public void setStockAmount(String stockAmount) {
		this.stockAmount = stockAmount;
	}
	public String getProductName() {
		return productName;
	}
	public void setStocksNetValue(String stocksNetValue) {
		this.stocksNetValue = stocksNetValue;
	}
	
	
	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * The branch depends only on the other object's calculateType, so this object's own type is
	 * not checked; calculateType must not be null, and any value other than "1" or "0" makes the
	 * two equal.
	 */
	@Override
	public int compareTo(InvestProductDataObject another) {
		// 比較平倉日期
		if(another.getCalculateType().equals("1")){
			// Both close dates must be numeric strings, or Long.valueOf throws. The order is
			// reversed so larger dates come first: this 5 against another 3 returns -1, placing
			// this first.
			long antherDate=Long.valueOf(another.getClosePositionDate());
			long thisDate=Long.valueOf(getClosePositionDate());
			if(thisDate==antherDate) return 0;
			else if(thisDate>antherDate) return -1;
			else return 1;
		}
		else if(another.getCalculateType().equals("0")){
			// Product ids compare as strings, so "10" sorts before "9".
			String comparator = another.getProductId() ;
			// 比較代碼
			return getProductId().compareTo(comparator) ;
		}
		return 0;
		
	}
	
	public String[] getProductName2() {
		return productName2;
	}
	public String getCalculateType() {
		return calculateType;
	}
	public String getProfitAndLoss() {
		return profitAndLoss;
	}
	public String getClosePositionDate() {
		return closePositionDate;
	}
	public String getClosePrice() {
		return closePrice;
	}
	public String getProfitAndLossRate() {
		return profitAndLossRate;
	}
	public String getStockAmount() {
		return stockAmount;
	}
	public String getStocksNetValue() {
		return stocksNetValue;
	}
	public double getClosedNetProfit() {
		return closedNetProfit;
	}
	public String getTotalCost() {
		return totalCost;
	}
	public String getType() {
		return type;
	}
	public void setCalculateType(String calculateType) {
		this.calculateType = calculateType;
	}
	public void setClosePositionDate(String closePositionDate) {
		this.closePositionDate = closePositionDate;
	}
	public double getClosedTotalCost() {
		return closedTotalCost;
	}
	public void setClosePrice(String closePrice) {
		this.closePrice = closePrice;
	}
	public void setClosedNetProfit(double closedNetProfit) {
		this.closedNetProfit = closedNetProfit;
	}
	public void setClosedTotalCost(double closedTotalCost) {
		this.closedTotalCost = closedTotalCost;
	}
	
	
	// The same fields under the names the close-position screens use.
	public String getCloseDate() {
		return closePositionDate;
	}
	public void setCloseDate(String closeDate) {
		this.closePositionDate = closeDate;
	}
	public String getProfit() {
		return profitAndLoss;
	}
	public void setProfit(String profit) {
		this.profitAndLoss = profit;
	}
	public String getProfitRate() {
		return profitAndLossRate;
	}
	public void setProfitRate(String profitRate) {
		this.profitAndLossRate = profitRate;
	}
	public String getTotalCostPrice() {
		return totalCost;
	}
	public void setTotalCostPrice(String totalCostPrice) {
		this.totalCost = totalCostPrice;
	}
	/** Buy/sell type: 1 long, 2 short. */
	public String getTradeType() {
		// Shares the type field with getType and setType.
		return type;
	}
	public void setTradeType(String tradeType) {
		this.type = tradeType;
	}
	/** The price of a close record: its exit price, shown as the close price. */
	public void setCurrentPrice(String currentPrice) {
		// One price is stored twice, so after this call getCurrPrice and getClosePrice return the
		// same value until either setter changes one of them.
		this.currPrice = currentPrice;
		this.closePrice = currentPrice;
	}
	public void setClosedNetAmount(double closedNetAmount) {
		// Stored as closedNetProfit; there is no separate net amount field.
		this.closedNetProfit = closedNetAmount;
	}
}
