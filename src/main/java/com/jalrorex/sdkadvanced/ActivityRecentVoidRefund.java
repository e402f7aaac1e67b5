/*
 * Builds one screen listing stored transactions, choosing which rows by the fromWhichClick extra:
 * it reads them through DatabaseTransactions and shows them with ListAdapter below a title bar and
 * a sub-title bar. A tapped row is flattened into a string list and sent to ActivityDetail. Its
 * result comes back to onActivityResult. For a search-result list, that method hands the action up
 * to the caller. For the other lists, it finishes and reports through CustomizeSDKAdvanced,
 * reading and then clearing the stored preferences. mListType, set in initialTasks, drives the
 * query, the adapter's row layout, the fromWhich extra and the declined branch.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the stored transactions: the most recent ones, those that can be voided or refunded, the
 * current pre-auths, or the results of a search. A tapped row opens ActivityDetail, and the
 * outcome that comes back is reported to the merchant app, or handed back to ActivitySearch for a
 * list of search results.
 */
public final class ActivityRecentVoidRefund extends Activity {

	private RelativeLayout mParentLayoutRl = null;
	private ListView mListView = null;

	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private APIBSharedPreferences mPreferenceInstance = null;

	/**
	 * Rows as loaded in initialTasks; a tapped position indexes straight into this list, so it
	 * must stay the list the adapter was given.
	 */
	private ArrayList<HashMap<String, String>> mTransactionsAl = null;
	/**
	 * Which list was asked for; "search" also makes back and detail results go back to the calling
	 * screen instead of to the merchant callbacks.
	 */
	private String mFromWhichClick = "";
	/** 1 recent, 2 void, 3 refund, 4 pre-auths, as DatabaseTransactions and ListAdapter take it */
	private int mListType = 0;
	/**
	 * Orientation found while building, PORTRAIT or LANDSCAPE, used to pick the background
	 * drawable and the title bar.
	 */
	private int mWhichMode = Configuration.ORIENTATION_UNDEFINED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A launch without the marker extra, or with any other value, finishes at once without
		// building a screen; the match ignores case.
		if (getIntent().getStringExtra(" ") != null) {
			if (getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")) {
				initialTasks();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	private void initialTasks() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);

		// Portrait stays portrait, while the user and landscape settings both lock to landscape;
		// any other setting leaves the orientation alone.
		if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER || mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Anything that is not portrait, undefined included, counts as landscape here.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
		} else {
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
		}

		// The title of each list, and 1 where its sub-title bar carries the search button.
		String title = "";
		int rightSideButton = 0;
		// The extra is required, since a null would throw on the first comparison; an unknown
		// value leaves mListType 0 and an empty title.
		mFromWhichClick = getIntent().getStringExtra("fromWhichClick");
		if (mFromWhichClick.equalsIgnoreCase("recent")) {
			mListType = 1;
			title = "MOST RECENT";
		} else if (mFromWhichClick.equalsIgnoreCase("void")) {
			mListType = 2;
			title = "VOID";
			rightSideButton = 1;
		} else if (mFromWhichClick.equalsIgnoreCase("refund")) {
			mListType = 3;
			title = "REFUND";
			rightSideButton = 1;
		} else if (mFromWhichClick.equalsIgnoreCase("current_preauth")) {
			mListType = 4;
			title = "CURRENT PREAUTHS";
			rightSideButton = 1;
		} else if (mFromWhichClick.equalsIgnoreCase("search")) {
			// A search list takes its type from the caller's transactionType extra (0 when
			// absent), so its rows and detail screen follow the list the search began from.
			mListType = getIntent().getIntExtra("transactionType", 0);
			title = "SEARCH RESULTS";
		}

		if (mFromWhichClick.equalsIgnoreCase("search")) {
			// Search lists run the query text the caller passed in mDatabaseQuery; the others let
			// DatabaseTransactions pick rows by mListType.
			mTransactionsAl = DatabaseTransactions.getInstance().getDatabaseDataForSearch(this,
					getIntent().getStringExtra("mDatabaseQuery"));
		} else {
			mTransactionsAl = DatabaseTransactions.getInstance().getDatabaseDataForRecent(this, mListType);
		}

		mParentLayoutRl = new RelativeLayout(this);
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
		mParentLayoutRl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// A drawable is used only when colour is off and a portrait drawable exists; that one
		// check decides for both orientations.
		if (!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			} else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		} else {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}

		// With rightSideButton 1 the bar carries a search image, and its listener is attached only
		// then; the recent and search lists have none.
		RelativeLayout subTitleRl = mViewsUtilInstance.getHistorySubTitleLayout(title, rightSideButton);
		subTitleRl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
		if (rightSideButton == 1) {
			subTitleRl.findViewById(APIBR.id.history_sub_title_search_iv).setOnClickListener(clickListener);
		}

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The list is placed below the sub-title bar by id, so that bar must carry
		// history_sub_title_rl.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		mListView = new ListView(this);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setLayoutParams(mLayoutParams);
		mListView.setAdapter(new ListAdapter(this, mTransactionsAl, mListType));
		mListView.setOnItemClickListener(itemClickListener);

		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		mParentLayoutRl.addView(subTitleRl);
		mParentLayoutRl.addView(mListView);
		setContentView(mParentLayoutRl);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case APIBR.id.history_sub_title_back_iv:
				// A search-result list goes back to the search screen; the others close the job.
				if (!mFromWhichClick.equalsIgnoreCase("search")) {
					mCustomizeInstance.callBackNormalDeclined();
				}
				finish();
				break;
			case APIBR.id.history_sub_title_search_iv:
				// The list type goes as a string in transaction_type, e.g. "2" for void; the
				// search screen's result returns through onActivityResult.
				Intent i = new Intent(ActivityRecentVoidRefund.this, ActivitySearch.class);
				i.putExtra(" ", "bancard@apia@na");
				i.putExtra("transaction_type", mListType + "");
				startActivityForResult(i, APIBRequestCodes.SEARCH_SCREEN);
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes mTransactionsAl directly, so the adapter must show rows in this
			// list's order.
			HashMap<String, String> row = mTransactionsAl.get(position);
			// The indexes ActivityDetail, ActivityTransactionDetailPage and ActivityTransactionAuth
			// read.
			ArrayList<String> fromMostRecent = new ArrayList<String>();
			fromMostRecent.add(row.get("customerName"));
			fromMostRecent.add(row.get("for_most_recent"));
			fromMostRecent.add(row.get("amount"));
			// Index 3 is date and time joined by one space; the twelve entries have fixed
			// positions, so adding or moving one shifts every later index the readers use.
			fromMostRecent.add(row.get("date") + " " + row.get("time"));
			fromMostRecent.add(row.get("cardNumber"));
			fromMostRecent.add(row.get("global_username"));
			fromMostRecent.add(row.get("global_password"));
			fromMostRecent.add(row.get("pn_ref"));
			fromMostRecent.add(row.get("transaction_unique_id"));
			fromMostRecent.add(row.get("customer_email"));
			fromMostRecent.add(row.get("invoice_number"));
			fromMostRecent.add(row.get("card_type"));

			// Indexed by mListType: 1 recent, 2 void, 3 refund, 4 auth, and 0 gives an empty
			// string; the type must lie in 0 to 4 here.
			String[] fromWhich = {"", "recent", "void", "refund", "auth"};
			Intent i = new Intent(ActivityRecentVoidRefund.this, ActivityDetail.class);
			i.putExtra(" ", "bancard@apia@na");
			i.putExtra("fromWhich", fromWhich[mListType]);
			// The signature is looked up by the row's unique id, which must parse as an int.
			i.putExtra("signature", DatabaseTransactions.getInstance().getSignature(ActivityRecentVoidRefund.this,
					Integer.parseInt(row.get("transaction_unique_id"))));
			i.putStringArrayListExtra("fromMostRecent", fromMostRecent);
			startActivityForResult(i, APIBRequestCodes.DETAIL_SCREEN);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so a RESULT_OK from the search screen and one from the
		// detail screen are handled alike, by their action.
		if (resultCode != RESULT_OK) {
			return;
		}
		String action = data.getAction();
		// A search list wraps just the action in a new intent for its caller and makes no callback
		// itself.
		if (mFromWhichClick.equalsIgnoreCase("search")) {
			Intent i = new Intent();
			i.setAction(action);
			setResult(RESULT_OK, i);
			finish();
			return;
		}
		// Each branch finishes first, then reports; any preference it reads is cleared after use
		// so a later job does not report it again.
		if (action.equalsIgnoreCase("approvedRecent")) {
			finish();
			mCustomizeInstance.callBackRecent("Approved");
		} else if (action.equalsIgnoreCase("approvedVoidOrRefund")) {
			finish();
			// The stored PNRef and the stored type ("Void" or "Refund") are passed as the
			// reference and transaction type, with empty invoice and card type.
			mCustomizeInstance.callBackApproved("Approved", mPreferenceInstance.getPreference("voidOrRefundPnr", ""),
					mPreferenceInstance.getPreference("voidOrRefund", ""), "", "");
			mPreferenceInstance.savePreference("voidOrRefund", "");
			mPreferenceInstance.savePreference("voidOrRefundPnr", "");
		} else if (action.equalsIgnoreCase("approvedAuth")) {
			finish();
			// A captured pre-auth is reported as a Sale with the stored pnr, and empty invoice and
			// card type.
			mCustomizeInstance.callBackApproved("Approved", mPreferenceInstance.getPreference("pnr", ""), "Sale", "", "");
			mPreferenceInstance.savePreference("pnr", "");
		} else if (action.equalsIgnoreCase("declined")) {
			finish();
			// Declines on the recent list go to callBackRecent with just the reason, while other
			// lists report "Declined" plus their reason; an unknown action does nothing and leaves
			// the screen open.
			if (mListType == 1) {
				mCustomizeInstance.callBackRecent(mPreferenceInstance.getPreference("declinedReason", ""));
				mPreferenceInstance.savePreference("declinedReason", "");
			} else {
				mCustomizeInstance.callBackDeclined("Declined",
						mPreferenceInstance.getPreference("declinedReasonForRecentOrVoid", ""));
				mPreferenceInstance.savePreference("declinedReasonForRecentOrVoid", "");
			}
		}
	}
}
