package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Search transactions screen. This shows options to enter the search criteria and then starts
 * ActivityRecentVoidRefund with the resulting search query.<br/>
 * <br/>
 * Following are the requirements that are required from other activities that call this
 * Activity:<br/>
 * -> An extra with key " " whose value is "bancard@apia@na".<br/>
 * -> An extra with key "transaction_type" whose String value holds an integer: 2 for void, 3 for
 * refund or 4 for auth. It decides which transactions are searched.<br/>
 * <br/>
 * One of the following actions is returned with RESULT_OK upon completion:<br/>
 * "approvedRecent"<br/>
 * "approvedVoidOrRefund"<br/>
 * "declined"<br/>
 * "approvedAuth"<br/>
 * <br/>
 * If the key requirement is not fulfilled, the activity will automatically terminate.
 */
public final class ActivitySearch extends Activity {

    // ++ Variables used in the class.
    // TextViews
    private TextView mDateRangeTv = null, mAmountRangeTv = null, mAuthorizationNumberTv = null,
            mCardTypeTv = null, mLast4DigitsTv = null;

    ArrayList<String> mCardTypesSelected = new ArrayList<String>();

    private RelativeLayout mParentLayoutRl = null;
    private SharedViewsUtils mViewsUtilInstance = null;
    private CustomizeSDKAdvanced mCustomizeInstance = null;

    private int mWhichMode = Configuration.ORIENTATION_UNDEFINED;

    // -- Variables used in the class.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Check if bundle actually is available which contains some details or not and it contains
        // the api key.
        if (getIntent().getStringExtra(" ") != null) {

            // Any other value, or a missing extra, finishes the activity before any view is built.
            String tempAPIKey = getIntent().getStringExtra(" ");

            // If key matches, then only activity will load.
            if (tempAPIKey.equalsIgnoreCase("bancard@apia@na")) {

                // This must run before the restore below, because it creates the text views that
                // receive the saved values.
                initialTasks();

                if (savedInstanceState != null) {

                    // The keys here must match those written in onSaveInstanceState.
                    mDateRangeTv.setText(savedInstanceState.getString("mDateRangeTv"));
                    mAmountRangeTv.setText(savedInstanceState.getString("mAmountRangeTv"));
                    mAuthorizationNumberTv.setText(savedInstanceState
                            .getString("mAuthorizationNumberTv"));
                    mCardTypeTv.setText(savedInstanceState.getString("mCardTypeTv"));
                    mLast4DigitsTv.setText(savedInstanceState.getString("mLast4DigitsTv"));
                }
            } else {
                // Call finish(), so that this activity also terminates.
                finish();
            }
        } else {
            // Call finish(), so that this activity also terminates.
            finish();
        }
    }

    // This does initial tasks(s) that are required.
    private void initialTasks() {
        // Initialize the instances of the variables.
        initializeInstances();

        // The customized orientation is PORTRAIT for portrait, USER or LANDSCAPE for landscape.
        if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER
                || mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The mode follows the configuration in effect now, not the orientation just requested: 1
        // for portrait, 2 for anything else. Orientation settings other than PORTRAIT, USER and
        // LANDSCAPE leave the requested orientation untouched.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWhichMode = Configuration.ORIENTATION_PORTRAIT;
            APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
        } else {
            mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
            APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
        }

        // This adds all the views to the custom parent RelativeLayout and then setcontentview is
        // called after that by passing this parent RelativeLayout.
        addViewsToParentLayout();

        setContentView(mParentLayoutRl);
    }

    // Initialize instances of different variables.
    private void initializeInstances() {
        mViewsUtilInstance = SharedViewsUtils.getInstance(this);
        mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);

        // Five slots, all starting as "false": Visa, MasterCard, Discover, Amex, then "All" at
        // index 4. The picker receives this list, and the result handling reads indexes 0 to 4, so
        // the list must be filled before any click on the card type row.
        mCardTypesSelected.add(0, "false");
        mCardTypesSelected.add(1, "false");
        mCardTypesSelected.add(2, "false");
        mCardTypesSelected.add(3, "false");
        mCardTypesSelected.add(4, "false");
    }

    // Add all the views to parent layout.
    private void addViewsToParentLayout() {
        // -- Parent RelativeLayout.
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mParentLayoutRl = new RelativeLayout(this);
        mParentLayoutRl.setLayoutParams(mLayoutParams);

        // Set the background color or the background drawable depending on what is non-null.
        if (!mCustomizeInstance.getBackgroundColorEnabled()
                && mCustomizeInstance.getPortraitBackgroundDrawable() != null) {

            if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
                mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
                        .getPortraitBackgroundDrawable());
            } else {
                mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
                        .getLandscapeBackgroundDrawable());
            }
        } else if (mCustomizeInstance.getBackgroundColorEnabled()) {
            mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
        } else {
            mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
        }
        // -- Of Parent RelativeLayout.

        // Init the TextView's.
        mDateRangeTv = getDataTextView(APIBR.id.search_screen_date_range_tv);
        // The ids set on these text views differ from the row ids, so a click on a row is
        // dispatched by the row's id.
        mAmountRangeTv = getDataTextView(APIBR.id.search_screen_amount_range_tv);
        mAuthorizationNumberTv = getDataTextView(APIBR.id.search_screen_authorization_code_tv);
        mCardTypeTv = getDataTextView(APIBR.id.search_screen_card_type_tv);
        mLast4DigitsTv = getDataTextView(APIBR.id.search_screen_last_4_digits_tv);

        // -- Container LinearLayout.
        mLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout tempLl = new LinearLayout(this);
        tempLl.setOrientation(LinearLayout.VERTICAL);
        tempLl.setLayoutParams(mLayoutParams);
        // The row ids must match the cases in clickListener, which open the matching
        // picker.
        tempLl.addView(getSingleRow("DATE RANGE (Start Date, End Date)", mDateRangeTv,
                APIBR.id.search_screen_date_range_rl));
        tempLl.addView(getSingleRow("AMOUNT RANGE (Low $, High $)", mAmountRangeTv,
                APIBR.id.search_screen_amount_range_rl));
        tempLl.addView(getSingleRow("AUTHORIZATION NUMBER", mAuthorizationNumberTv,
                APIBR.id.search_screen_authorization_code_rl));
        tempLl.addView(getSingleRow("CARD TYPE (Visa, Mc, DFS, Amex)", mCardTypeTv,
                APIBR.id.search_screen_card_type_rl));
        tempLl.addView(getSingleRow("LAST 4 DIGITS OF CARD", mLast4DigitsTv,
                APIBR.id.search_screen_last_4_digits_rl));
        // -- Of Container LinearLayout.

        // Params for the container ScrollView.
        if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            // 320 is used just for landscape case.
            mLayoutParams = new RelativeLayout.LayoutParams(320,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // Below the sub title layout.
        mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);

        // -- Container ScrollView.
        ScrollView sv = new ScrollView(this);
        sv.setFadingEdgeLength(0);
        // The scroll view's id is the anchor the search button is placed against in both modes.
        sv.setId(APIBR.id.search_screen_sv);
        sv.addView(tempLl);
        sv.setLayoutParams(mLayoutParams);
        // -- Of Container ScrollView.

        // Params for the search ImageView.
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mLayoutParams.addRule(RelativeLayout.BELOW, sv.getId());
            mLayoutParams.setMargins(0, 50, 0, 0);
        } else {
            mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mLayoutParams.addRule(RelativeLayout.RIGHT_OF, sv.getId());
            mLayoutParams.setMargins(0, 50, 0, 0);
        }

        // -- Search ImageView.
        ImageView searchIv = new ImageView(this);
        searchIv.setId(APIBR.id.search_screen_search_iv);
        searchIv.setBackgroundDrawable(SharedAppUtils.getInstance().getSelectorDrawable(this,
                "search.png", "search_hover.png"));
        searchIv.setOnClickListener(clickListener);
        searchIv.setLayoutParams(mLayoutParams);
        // -- Of Search ImageView.

        // Get the sub title RelativeLayout with the needed title text.
        RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout("SEARCH", 0);

        // -- Adding the click listener to the back arrow of sub title RelativeLayout.
        View backImg = rl.findViewById(APIBR.id.history_sub_title_back_iv);
        backImg.setOnClickListener(clickListener);
        // --

        // Add the views to the parent.
        mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
        mParentLayoutRl.addView(rl);
        mParentLayoutRl.addView(sv);
        mParentLayoutRl.addView(searchIv);
    }

    // This display a data TextView. Takes textViewId as the parameter.
    private TextView getDataTextView(int textViewId) {
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 22 px top margin puts the value under the static label, which sits at a 2 px top
        // margin in the same row. No layout rule separates the two.
        mLayoutParams.setMargins(8, 22, 0, 0);

        TextView tv = new TextView(this);
        tv.setId(textViewId);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(16);
        tv.setTextColor(Color.BLACK);
        tv.setLayoutParams(mLayoutParams);

        return tv;
    }

    /*
     * This display a single row containing two TextView's in it. The TextView's are with non
     * configurable text. Same thing for the row, this also non configurable. The passing via these
     * fields is expected, at the place where this is inflating some row.
     */
    private RelativeLayout getSingleRow(String textStatic, TextView tv, int layoutId) {

        RelativeLayout.LayoutParams mLayoutParams = null;
        // Each row is a fixed 50 px high. The 1 px divider line is aligned to its bottom.
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 50);

        RelativeLayout rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.WHITE);
        // The row, not the value text view, carries the id that clickListener switches on.
        rl.setId(layoutId);
        rl.setOnClickListener(clickListener);
        rl.setLayoutParams(mLayoutParams);

        // -- TextView (static)
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(8, 2, 0, 0);

        TextView tempSTaticTv = new TextView(this);
        tempSTaticTv.setText(textStatic);
        tempSTaticTv.setTextSize(13);
        tempSTaticTv.setTextColor(0xff808384);
        tempSTaticTv.setLayoutParams(mLayoutParams);
        // -- Of TextView (static)

        // -- Arrow ImageView.
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLayoutParams.setMargins(0, 0, 20, 0);

        ImageView arrowIv = new ImageView(this);
        arrowIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(this,
                "arrow.png"));
        arrowIv.setLayoutParams(mLayoutParams);
        // -- Of Arrow ImageView.

        // -- Line.
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        View lineView = new View(this);
        lineView.setBackgroundColor(0x44999999);
        lineView.setLayoutParams(mLayoutParams);
        // -- Line.

        // Add the views to the main internal RelativeLayout, which is this methods returning
        // RelativeLayout.
        rl.addView(tempSTaticTv);
        rl.addView(tv);
        rl.addView(arrowIv);
        rl.addView(lineView);

        return rl;
    }

    // On click listener.
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent i = null;

            switch (v.getId()) {

            case APIBR.id.history_sub_title_back_iv:
                // Back arrow.
                finish();
                break;

            case APIBR.id.search_screen_date_range_rl:
                // Start the new activity for result ->for date range.
                i = new Intent(ActivitySearch.this, ActivitySelectRange.class);
                i.putExtra("fromWhich", "date_range");
                i.putExtra("data", mDateRangeTv.getText().toString());
                i.putExtra(" ", "bancard@apia@na");
                // The request code tells onActivityResult which field the returned text belongs
                // in. Each picker receives the field's current text as "data".
                startActivityForResult(i, APIBRequestCodes.SEARCH_DATE_RANGE);
                break;

            case APIBR.id.search_screen_amount_range_rl:
                // Start the new activity for result ->for amount range.
                i = new Intent(ActivitySearch.this, ActivitySelectRange.class);
                i.putExtra("fromWhich", "amount_range");
                i.putExtra("data", mAmountRangeTv.getText().toString());
                i.putExtra(" ", "bancard@apia@na");
                startActivityForResult(i, APIBRequestCodes.SEARCH_AMOUNT_RANGE);
                break;

            case APIBR.id.search_screen_authorization_code_rl:
                // Start the new activity for result -> for keypad layout for the authorization
                // number.
                i = new Intent(ActivitySearch.this, ActivityEditableAmount.class);
                i.putExtra("fromWhich", "authorization_number");
                i.putExtra("data", mAuthorizationNumberTv.getText().toString());
                i.putExtra(" ", "bancard@apia@na");
                startActivityForResult(i, APIBRequestCodes.SEARCH_AUTH_NUMBER_EDITABLE_AMOUNT_SCREEN);
                break;

            case APIBR.id.search_screen_card_type_rl:
                // Start the new activity for result -> for the card type picker.
                i = new Intent(ActivitySearch.this, ActivityCardTypePicker.class);
                // The current selection is sent to the picker so it opens with the choices made
                // before.
                i.putStringArrayListExtra("cardTypes", mCardTypesSelected);
                i.putExtra(" ", "bancard@apia@na");
                startActivityForResult(i, APIBRequestCodes.SEARCH_CARD_TYPE_SCREEN);
                break;

            case APIBR.id.search_screen_last_4_digits_rl:
                // Start the new activity for result -> for keypad layout for the last 4 digits.
                i = new Intent(ActivitySearch.this, ActivityEditableAmount.class);
                i.putExtra("fromWhich", "last_4_digits");
                i.putExtra("data", mLast4DigitsTv.getText().toString());
                i.putExtra(" ", "bancard@apia@na");
                startActivityForResult(i, APIBRequestCodes.SEARCH_LAST_4_DIGITS_EDITABLE_AMOUNT_SCREEN);
                break;

            case APIBR.id.search_screen_search_iv:
                // Search for the transaction type this activity was started with.
                String mTemp = getIntent().getStringExtra("transaction_type");

                // Throws NumberFormatException if the "transaction_type" extra is missing or not
                // an integer. Integers other than 2, 3 and 4 do nothing.
                int tempTransType = Integer.parseInt(mTemp);
                if (tempTransType == 2) {
                    // Go for void now.
                    returnCursorForSearch("Void");
                } else if (tempTransType == 3) {
                    // Go for refund now.
                    returnCursorForSearch("Refund");
                } else if (tempTransType == 4) {
                    // Go for auth now.
                    returnCursorForSearch("Auth");
                }
                break;

            default:
                break;
            }
        }
    };

    /*
     * This method builds the search query from the entered criteria and starts
     * ActivityRecentVoidRefund with it. If no criteria is entered, a toast is shown instead.
     * 
     * @param transactionType - String type field which represents the transaction type and can be:
     * Void, Refund or Auth.
     */
    private void returnCursorForSearch(String transactionType) {
        String mDatabaseQuery = "";

        if (transactionType.equalsIgnoreCase("Void")) {
            // Void searches cover both sales and auths, while refund searches cover sales only.
            mDatabaseQuery = "SELECT * FROM transactionsdata where transaction_type IN ('Sale', 'Auth')";
        } else if (transactionType.equalsIgnoreCase("Refund")) {
            mDatabaseQuery = "SELECT * FROM transactionsdata where transaction_type = 'Sale'";
        } else if (transactionType.equalsIgnoreCase("Auth")) {
            mDatabaseQuery = "SELECT * FROM transactionsdata where transaction_type = '"
                    + transactionType + "'";
        }

        String dateRange = mDateRangeTv.getText().toString();
        String amountRange = mAmountRangeTv.getText().toString();
        String authorizationNumber = mAuthorizationNumberTv.getText().toString();
        String cardType = mCardTypeTv.getText().toString();
        String last4Digits = mLast4DigitsTv.getText().toString();

        if (dateRange.contains("after")) {
            SimpleDateFormat searchDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Today's date in the same yyyy-MM-dd form serves as the upper bound for an "after"
            // search.
            String current_date = searchDateFormat.format(new Date(System.currentTimeMillis()));
            current_date = current_date.replace("GMT", "");

            // Everything after the first 12 characters of the "after" text is taken as a
            // month/day/year date, as ActivitySelectRange writes it, so the prefix shown by the
            // range picker must stay exactly 12 characters long.
            String tempStr = dateRange.substring(12, dateRange.length()).trim();

            String tempFormat = tempStr.split("/")[1];
            if (tempStr.split("/")[1].length() == 1) {
                tempFormat = "0" + tempStr.split("/")[1];
            }

            String tempFormatDate = tempStr.split("/")[0];
            if (tempStr.split("/")[0].length() == 1) {
                tempFormatDate = "0" + tempStr.split("/")[0];
            }

            // Rebuilt as year-first with zero padding, e.g. "3/7/2014" becomes "2014-03-07". The
            // first slash field goes in the middle position and the second at the end. Without the
            // padding, string comparison would put "2014-3-7" after "2014-10-01".
            tempStr = tempStr.split("/")[2] + "-" + tempFormatDate + "-" + tempFormat;

            mDatabaseQuery += " AND search_date BETWEEN " + DatabaseUtils.sqlEscapeString(tempStr)
                    + " AND " + DatabaseUtils.sqlEscapeString(current_date);
        } else if (dateRange.contains("before")) {
            // The "before" prefix is 13 characters long. The date after it is converted the same
            // way as in the "after" branch.
            String tempStr = dateRange.substring(13, dateRange.length()).trim();

            String tempFormat = tempStr.split("/")[1];
            if (tempStr.split("/")[1].length() == 1) {
                tempFormat = "0" + tempStr.split("/")[1];
            }

            String tempFormatDate = tempStr.split("/")[0];
            if (tempStr.split("/")[0].length() == 1) {
                tempFormatDate = "0" + tempStr.split("/")[0];
            }

            tempStr = tempStr.split("/")[2] + "-" + tempFormatDate + "-" + tempFormat;

            mDatabaseQuery += " AND search_date <= " + DatabaseUtils.sqlEscapeString(tempStr);
        } else if (dateRange.contains("/")) {
            // This means it's date range.= between this
            String tempStr = dateRange.split("-")[0].trim();

            String tempFormat = tempStr.split("/")[1];
            if (tempStr.split("/")[1].length() == 1) {
                tempFormat = "0" + tempStr.split("/")[1];
            }

            String tempFormatDate = tempStr.split("/")[0];
            if (tempStr.split("/")[0].length() == 1) {
                tempFormatDate = "0" + tempStr.split("/")[0];
            }

            tempStr = tempStr.split("/")[2] + "-" + tempFormatDate + "-" + tempFormat;

            String tempStr1 = dateRange.split("-")[1].trim();

            String tempFormat1 = tempStr1.split("/")[1];
            if (tempStr1.split("/")[1].length() == 1) {
                tempFormat1 = "0" + tempStr1.split("/")[1];
            }

            String tempFormatDate1 = tempStr1.split("/")[0];
            if (tempStr1.split("/")[0].length() == 1) {
                tempFormatDate1 = "0" + tempStr1.split("/")[0];
            }

            tempStr1 = tempStr1.split("/")[2] + "-" + tempFormatDate1 + "-" + tempFormat1;

            mDatabaseQuery += " AND search_date BETWEEN " + DatabaseUtils.sqlEscapeString(tempStr)
                    + " AND " + DatabaseUtils.sqlEscapeString(tempStr1);
        }

        if (amountRange.contains("least")) {
            // "least" and "most" texts carry fixed prefixes of 10 and 9 characters before the
            // amount. The amount is quoted by sqlEscapeString, which wraps it in single quotes and
            // doubles any embedded quote.
            mDatabaseQuery += " AND amount >= "
                    + DatabaseUtils.sqlEscapeString(amountRange.substring(10, amountRange.length()).trim());
        } else if (amountRange.contains("most")) {
            mDatabaseQuery += " AND amount <= "
                    + DatabaseUtils.sqlEscapeString(amountRange.substring(9, amountRange.length()).trim());
        } else if (amountRange.contains(" - ")) {
            // substring(1) drops the first character of each side, the currency sign in the "Low
            // $, High $" format. For example, "$5 - $20" gives '5' and '20'.
            mDatabaseQuery += " AND amount BETWEEN "
                    + DatabaseUtils.sqlEscapeString(amountRange.split("-")[0].trim().substring(1))
                    + " AND "
                    + DatabaseUtils.sqlEscapeString(amountRange.split("-")[1].trim().substring(1));
        }

        if (authorizationNumber.length() > 0) {

            // The query is matched against the encrypted form of the entered text, not the digits
            // the user typed.
            authorizationNumber = StringCrypto.getEncryptedString(authorizationNumber);

            mDatabaseQuery += " AND auth_code LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + authorizationNumber + "%");
        }

        if (cardType.length() > 0) {
            if (!cardType.equalsIgnoreCase("All")) {
                String finalStr = " AND card_type IN (";

                // The ", " separator must match the one used to join the names in onActivityResult
                // for SEARCH_CARD_TYPE_SCREEN.
                String temp[] = cardType.split(", ");
                for (String s : temp) {
                    finalStr += DatabaseUtils.sqlEscapeString(s) + ", ";
                }

                // Remove last 2 unwanted characters from the string.
                finalStr = finalStr.substring(0, finalStr.length() - 2);
                finalStr += ")";

                mDatabaseQuery += finalStr;
            } else {
                // Matches every non-null card type. It still adds an " AND " clause, so choosing
                // only "All" counts as a search criterion in the check below.
                mDatabaseQuery += " AND card_type LIKE '%%'";
            }
        }

        if (last4Digits.length() > 0) {
            // Padded with twelve x's to 16 characters before encrypting, e.g. "1234" becomes
            // "xxxxxxxxxxxx1234". The LIKE pattern is built from the encrypted result of that
            // padded string.
            last4Digits = "xxxxxxxxxxxx" + last4Digits;

            last4Digits = StringCrypto.getEncryptedString(last4Digits);

            mDatabaseQuery += " AND card_number LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + last4Digits + "%");
        }

        APIBLogs.i("ActivitySearch", "mDatabaseQuery = " + mDatabaseQuery);

        // Start the result returning activity.
        if (mDatabaseQuery.contains(" AND ")) {
            Intent i = new Intent(this, ActivityRecentVoidRefund.class);
            i.putExtra("fromWhichClick", "search");
            i.putExtra("transactionType",
                    Integer.parseInt(getIntent().getStringExtra("transaction_type")));
            i.putExtra("mDatabaseQuery", mDatabaseQuery);
            i.putExtra("search_transaction_type", transactionType);
            i.putExtra(" ", "bancard@apia@na");
            startActivityForResult(i, APIBRequestCodes.RECENT_SCREEN_VIA_SEARCH_SCREEN);
        } else {
            APIBToast.getInstance().makeText(this, "Please select at least one of the options");
        }
    }

    // This make the views values the same, even after the rotation of the mobile. Extra extras
    // are saved, using the key for them.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the five field texts survive recreation. These keys are the ones read back in
        // onCreate.
        outState.putString("mDateRangeTv", mDateRangeTv.getText().toString());
        outState.putString("mAmountRangeTv", mAmountRangeTv.getText().toString());
        outState.putString("mAuthorizationNumberTv", mAuthorizationNumberTv.getText().toString());
        outState.putString("mCardTypeTv", mCardTypeTv.getText().toString());
        outState.putString("mLast4DigitsTv", mLast4DigitsTv.getText().toString());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK leave every field as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == APIBRequestCodes.SEARCH_AUTH_NUMBER_EDITABLE_AMOUNT_SCREEN) {
                mAuthorizationNumberTv.setText(data.getAction().toString());
            } else if (requestCode == APIBRequestCodes.SEARCH_LAST_4_DIGITS_EDITABLE_AMOUNT_SCREEN) {
                mLast4DigitsTv.setText(data.getAction().toString());
            } else if (requestCode == APIBRequestCodes.SEARCH_AMOUNT_RANGE) {
                // A returned text of three characters or fewer clears the field, so that range is
                // left out of the search.
                if (data.getAction().toString().length() > 3) {
                    mAmountRangeTv.setText(data.getAction().toString());
                } else {
                    mAmountRangeTv.setText("");
                }
            } else if (requestCode == APIBRequestCodes.SEARCH_DATE_RANGE) {
                // Meaning date range.
                if (data.getAction().toString().length() > 3) {
                    mDateRangeTv.setText(data.getAction().toString());
                } else {
                    mDateRangeTv.setText("");
                }
            } else if (requestCode == APIBRequestCodes.SEARCH_CARD_TYPE_SCREEN) {
                // For card type picker.
                mCardTypesSelected = data.getStringArrayListExtra("cardTypes");

                String s = "";

                if (mCardTypesSelected.get(4).equalsIgnoreCase("true")) {
                    s = "All";
                } else {

                    if (mCardTypesSelected.get(0).equalsIgnoreCase("true")) {
                        s += "Visa, ";
                    }

                    if (mCardTypesSelected.get(1).equalsIgnoreCase("true")) {
                        s += "MasterCard, ";
                    }

                    if (mCardTypesSelected.get(2).equalsIgnoreCase("true")) {
                        s += "Discover, ";
                    }

                    if (mCardTypesSelected.get(3).equalsIgnoreCase("true")) {
                        s += "Amex, ";
                    }

                    // Delete last unwanted comma.
                    if (s.length() > 0) {
                        // Drops the trailing ", ", e.g. "Visa, Amex, " becomes "Visa, Amex". An
                        // empty string is left as it is.
                        s = s.substring(0, s.length() - 2);
                    }
                }

                mCardTypeTv.setText(s);
            } else if (requestCode == APIBRequestCodes.RECENT_SCREEN_VIA_SEARCH_SCREEN) {
                // For response from ActivityRecentVoidRefund.
                if (data.getAction().equalsIgnoreCase("approvedRecent")) {
                    Intent i = new Intent();
                    i.setAction("approvedRecent");
                    ActivitySearch.this.setResult(RESULT_OK, i);
                    ActivitySearch.this.finish();
                } else if (data.getAction().equalsIgnoreCase("approvedVoidOrRefund")) {
                    Intent i = new Intent();
                    i.setAction("approvedVoidOrRefund");
                    ActivitySearch.this.setResult(RESULT_OK, i);
                    ActivitySearch.this.finish();
                } else if (data.getAction().equalsIgnoreCase("declined")) {
                    Intent i = new Intent();
                    i.setAction("declined");
                    ActivitySearch.this.setResult(RESULT_OK, i);
                    ActivitySearch.this.finish();
                } else if (data.getAction().equalsIgnoreCase("approvedAuth")) {
                    Intent i = new Intent();
                    i.setAction("approvedAuth");
                    ActivitySearch.this.setResult(RESULT_OK, i);
                    ActivitySearch.this.finish();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
