// Stand-in for the payment framework's communication package: the business bytes of an answer.
package com.lanvelix.cbframework.security;

public class CBComPackage {

	public static class DataPackage {
		private final byte[] business;

		DataPackage(byte[] business) {
			this.business = business;
		}

		public byte[] getBusiness() {
			return business;
		}
	}

	private final DataPackage dataPackage;

	public CBComPackage(byte[] business) {
		dataPackage = new DataPackage(business);
	}

	public DataPackage getDataPackage() {
		return dataPackage;
	}
}
