package com.android.billingclient.api;

/** Test side of the store stand-in: a paid store that lists the Plus product, and back to unpaid. */
public class PaidStore {
	public static void plus() {
		PlayStore.paid = true;
		PlayStore.catalogue.put("com.fentetor.racemonitor.plus", new String[] {"inapp", "Plus", "$1.99"});
	}

	public static void reset() {
		PlayStore.paid = false;
		PlayStore.catalogue.clear();
		PlayStore.owned.clear();
	}
}
