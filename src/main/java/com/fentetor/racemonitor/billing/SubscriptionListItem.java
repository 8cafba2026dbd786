/*
 * Wraps a billing ProductDetails for a list row, together with flags and text set by its users.
 * The price lookup goes from the first subscription offer to that offer's first pricing phase.
 * Each step returns null when productDetails is unset or a list is empty, and getLocalizedPrice
 * turns that null into an empty string.
 */
package com.fentetor.racemonitor.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class SubscriptionListItem {

	public ProductDetails productDetails = null;
	public Boolean isInAppPurchase = false;
	public String description = "";

	public String getLocalizedPrice() {
		if (productDetails == null) return "";

		ProductDetails.PricingPhase pricingPhase = getFirstPricingPhase();

		return (pricingPhase != null) ? pricingPhase.getFormattedPrice() : "";
	}

	public ProductDetails.SubscriptionOfferDetails getFirstSubscriptionOfferDetails() {

		if (productDetails == null) return null;

		List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
		if (subscriptionOfferDetails.size() > 0) {
			return subscriptionOfferDetails.get(0);
		}

		return null;
	}


	public ProductDetails.PricingPhase getFirstPricingPhase() {
		if (productDetails == null) return null;

		ProductDetails.SubscriptionOfferDetails offerDetails = getFirstSubscriptionOfferDetails();
		if (offerDetails != null) {
			ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
			if (pricingPhases.getPricingPhaseList().size() > 0) {
				return pricingPhases.getPricingPhaseList().get(0);
			}
		}

		return null;
	}

}
