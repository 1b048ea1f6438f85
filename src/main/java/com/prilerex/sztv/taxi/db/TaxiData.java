package com.prilerex.sztv.taxi.db;

import com.prilerex.sztv.taxi.tool.TaxiRestService;

public class TaxiData {
	// insert into the data to server
	public static void createisert(final TaxiRecord record) {
		// Each call starts a new thread so the request runs off the caller's thread; nothing is
		// reported back.
		new Thread() {
			@Override
			public void run() {
				TaxiRestService.createCarURecord(record.getName(),
						record.getNum(), record.getDay());
			}
		}.start();

	}

	// delete the data from server
	public static void recorddelete(final String record) {
		// The string is passed through unchanged; the list adapter sends the row's "id" value.
		new Thread() {
			@Override
			public void run() {
				TaxiRestService.deleteCarURecord(record);
			}
		}.start();
	}

}
