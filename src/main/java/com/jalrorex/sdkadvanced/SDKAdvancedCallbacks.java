/*
 * Callbacks for how a transaction ended: cancelled, declined, approved with details, or a
 * most-recent email response.
 */
package com.jalrorex.sdkadvanced;

public interface SDKAdvancedCallbacks{
	 void cancelledTransaction();
	 void declinedTransaction(String merchantID, String amount);
	 void approvedTransaction(
	 		   String name,
	 		   String type,
	 		   String last4Digits,
	 		   String date,
	 		   String tID) ;

	 void mostRecentEmailTransaction(String requestResponse);

}
