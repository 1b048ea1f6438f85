/*
 * Holds a taxi card value and a driver name as two plain strings, both null until their setters
 * run.
 */
package com.prilerex.sztv.taxi.taxientiy;

public class QueryAnser {

	private String TaxiCard;
	private String DriverName;
	
	public QueryAnser(){
		TaxiCard = null;
		DriverName = null;
		
	}
	
	public String getTaxiCard() {
		return TaxiCard;
	}
	public void setTaxiCard(String taxiCard) {
		TaxiCard = taxiCard;
	}
	public String getDriverName() {
		return DriverName;
	}
	public void setDriverName(String driverName) {
		DriverName = driverName;
	}
	

}
