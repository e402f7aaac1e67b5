package com.jalrorex.sdkadvanced;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**This class handles the transaction records kept in the local SQLite database.*/
class DatabaseTransactions 
{
	private static DatabaseTransactions mInstance= new DatabaseTransactions();
	
	/**private constructor to make it singleton*/
	private DatabaseTransactions()
	{
	}
	
	/**Method to return the singleton instance of this class*/
	static DatabaseTransactions getInstance()
	{
		return mInstance;
	}
	
	
	
	/**Method to place the initial transaction data in the local database*/
	int saveInitialData(Context context, HashMap<String, String> mHashMap)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	
    	///------SET THE DATE USING SIMPLE DATE FORMAT----------------------//
    	SimpleDateFormat sdfDateTime= new SimpleDateFormat("dd-MMM-yyyy h:mm aa", Locale.US);
		String date_time = sdfDateTime.format(new Date(System.currentTimeMillis()));//pass a millisecond value to format it
		//----USE THIS FOR EMAIL
		SimpleDateFormat emailDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		String email_date_time = emailDateFormat.format(new Date(System.currentTimeMillis()));//pass a millisecond value to format it
		email_date_time= email_date_time.replace("GMT", "");
		//------USE THIS FOR SEARCH---------------------//
		SimpleDateFormat searchDateFormat= new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String search_date = searchDateFormat.format(new Date(System.currentTimeMillis()));//pass a millisecond value to format it
		search_date= search_date.replace("GMT", "");
    	
    	ContentValues cv= new ContentValues();
		cv.put("global_username", StringCrypto.getEncryptedString(mHashMap.get("global_username")));
		cv.put("global_password", StringCrypto.getEncryptedString(mHashMap.get("global_password")));
		cv.put("transaction_type", mHashMap.get("transaction_type"));
		//---set the card number related things---//
		String temp= mHashMap.get("card_number");
		//--Encrypt card number before saving--//
		cv.put("card_number", StringCrypto.getEncryptedString(("xxxxxxxxxxxx"+temp.substring(temp.length()-4))));
		cv.put("name_on_card", StringCrypto.getEncryptedString(mHashMap.get("name_on_card")));
		cv.put("amount", Float.parseFloat(mHashMap.get("amount")));
		//-Encrypt invoice number before saving--//
		cv.put("invoice_number", StringCrypto.getEncryptedString(mHashMap.get("invoice_number")));
		cv.put("zip_code", mHashMap.get("zip_code"));
		cv.put("bill_street", mHashMap.get("bill_street"));
		//Encrypt extra data before saving--//
		cv.put("extra_data", StringCrypto.getEncryptedString(mHashMap.get("extra_data")));
		cv.put("card_type", mHashMap.get("card_type"));
		//-Encrypt auth code before saving--//
		cv.put("auth_code", StringCrypto.getEncryptedString(mHashMap.get("auth_code")));
		//-Encrypt pn ref before saving--//
		cv.put("pn_ref", StringCrypto.getEncryptedString(mHashMap.get("pn_ref")));
		//Use this only for partial refund
		cv.put("is_prtial_refunded", "");
		//Whatever transaction you are performing, this is the type of that transaction, performed for the first time
		cv.put("initial_transaction_type", mHashMap.get("transaction_type"));
		//we are adding the search date which can be used in database searching
		cv.put("search_date", search_date);
		//We are adding the email date as this is the format which is required to send the dates in the email
		cv.put("email_date", email_date_time);
		//----For the date and time of the transaction we need 'date' and 'time' separately---//
		cv.put("transaction_date", date_time.split(" ")[0]);
		cv.put("transaction_time", date_time.split(" ")[1]+date_time.split(" ")[2]);
		sqlDB.insert("transactionsdata", null, cv);
		
		sqlDB.close();
		sqlDBOpenHelper.close();
		
		return getTransactionIdForLastRow(context);
	}
	
	
	
	
	/**Method to save a signature img to the database*/
	void saveSignature(Context context, byte[] buffer, int where)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	ContentValues cv= new ContentValues();
    	cv.put("signature", StringCrypto.encryptByteArray(buffer));
    	sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[]{where+""});
    	sqlDB.close();
		sqlDBOpenHelper.close();
		APIBLogs.i("DatabaseTransactions", "DatabaseTransactions ----- signature saved at = "+where);
	}




	/**Method to save the customerDetails to the database*/
	void saveCustomerDetails(Context context, String name, String email, int where)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	
    	ContentValues cv= new ContentValues();
    	//Encrypt the customer name before saving--//
		cv.put("customer_name", StringCrypto.getEncryptedString(name));
		//Encrypt email text before saving--//
		cv.put("customer_email", StringCrypto.getEncryptedString(email));
		
		sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[]{where+""});
		
		sqlDB.close();
		sqlDBOpenHelper.close();
		APIBLogs.i("DatabaseTransactions", "DatabaseTransactions ----- customer details saved at = "+where);
	}
	
	
	
	
	/**Method to save the emailReceiptId which we get in the email transaction response, together with the location, to the database*/
	void saveEmailReceiptId(Context context, String id, int where, String latitude, String longitude)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	
    	ContentValues cv= new ContentValues();
    	cv.put("transaction_receipt_id", id);
    	cv.put("latitude", latitude);
    	cv.put("longitude", longitude);
    	sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[]{where+""});
		
    	sqlDB.close();
    	sqlDBOpenHelper.close();
		APIBLogs.i("DatabaseTransactions", "DatabaseTransactions ----- email receiptId saved at = "+where);
	}
	
	
	
	
	/**Method to change the transaction type*/
	String changeTransactionType(Context context, String type, String where, String editedAmount, String authCode, String pnref, boolean shallDeleteOrNOt)
	{
		/**
		 * This where means the old transaction id
		 * If shallDeleteOrNOt is true then only we are duplicating and deleting the old transaction*/
		String newWhere= where;
		if (shallDeleteOrNOt)
		{
			/**After duplication, the new duplicated transaction id is saved to this 'newWhere' variable*/
			newWhere= duplicateATransaction(context, where)+"";
			deleteTransaction(context, where);
		}
		
		
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	ContentValues cv= new ContentValues();
    	
    	///------SET THE DATE USING SIMPLE DATE FORMAT----------------------//
    	SimpleDateFormat sdfDateTime= new SimpleDateFormat("dd-MMM-yyyy h:mm aa", Locale.US);
		String date_time = sdfDateTime.format(new Date(System.currentTimeMillis()));//pass a millisecond value to format it
		//----USE THIS FOR EMAIL
		SimpleDateFormat emailDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		String email_date_time = emailDateFormat.format(new Date(System.currentTimeMillis()));//pass a millisecond value to format it
		email_date_time= email_date_time.replace("GMT", "");
		//------USE THIS FOR SEARCH---------------------//
		SimpleDateFormat searchDateFormat= new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String search_date = searchDateFormat.format(new Date(System.currentTimeMillis()));//pass a millisecond value to format it
		search_date= search_date.replace("GMT", "");
		
		//we are adding the search date which can be used in database searching
		cv.put("search_date", search_date);
		//We are adding the email date as this is the format which is required to send the dates in the email
		cv.put("email_date", email_date_time);
		//----For the date and time of the transaction we need 'date' and 'time' separately---//
		cv.put("transaction_date", date_time.split(" ")[0]);
		cv.put("transaction_time", date_time.split(" ")[1]+date_time.split(" ")[2]);
		
		cv.put("pn_ref", StringCrypto.getEncryptedString(pnref));
		
		cv.put("transaction_type", type);
		cv.put("auth_code", StringCrypto.getEncryptedString(authCode));
		
		
		if (editedAmount!=null)
		{
			editedAmount= (String.format("%1$.2f", Float.parseFloat(editedAmount)));
			cv.put("amount", Float.parseFloat(editedAmount));
		}
		
		/**While changing the transaction type we need to update the transaction stored at index 'newWhere'*/
		sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[]{newWhere});
		
		sqlDB.close();
    	sqlDBOpenHelper.close();
		APIBLogs.i("DatabaseTransactions", "DatabaseTransactions ----- transaction type changed to "+type+" at = "+newWhere+" with edited amount as "+editedAmount);
		
		/**Returns the id of the updated transaction, which is the old id unless the transaction was duplicated*/
		return newWhere;
	}
	
	
	
	
	
	
	/**Updates an auth transaction with the given type, amount, auth code and pn ref, after moving it to a new row*/
	String updateAuthTransaction(Context context, ArrayList<String> arrayList, String where)
	{
		/**
		 * This where means the old transaction id
		 * The transaction is always duplicated and the old row is deleted*/
		String newWhere= (duplicateATransaction(context, where) + "");
		deleteTransaction(context, where);
		
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	ContentValues cv= new ContentValues();
		String[] temp ={"transaction_type", "amount", "auth_code", "pn_ref"};
		for (int i=0; i<arrayList.size(); i++)
		{
			/*--Auth code and pn ref are stored encrypted--*/
			if (temp[i].equalsIgnoreCase("auth_code") || temp[i].equalsIgnoreCase("pn_ref"))
			{
				cv.put(temp[i], StringCrypto.getEncryptedString(arrayList.get(i)));
			}
			else
			{
				if (i==1)
				{
					//Here we are formatting the amount
					String tempValue= (String.format("%1$.2f", Float.parseFloat(arrayList.get(i))));
					//Here we are replacing the '$' symbol present before the amount
					tempValue= tempValue.replace("$", "").trim();
					cv.put(temp[i], Float.parseFloat(tempValue));
				}
				else
				{
					cv.put(temp[i], arrayList.get(i));
				}
			}
		}
		
		///------SET THE DATE USING SIMPLE DATE FORMAT----------------------//
    	SimpleDateFormat sdfDateTime= new SimpleDateFormat("dd-MMM-yyyy h:mm aa", Locale.US);
		String date_time = sdfDateTime.format(new Date(System.currentTimeMillis()));//pass a millisecond value to format it
		//----USE THIS FOR EMAIL
		SimpleDateFormat emailDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		String email_date_time = emailDateFormat.format(new Date(System.currentTimeMillis()));//pass a millisecond value to format it
		email_date_time= email_date_time.replace("GMT", "");
		//------USE THIS FOR SEARCH---------------------//
		SimpleDateFormat searchDateFormat= new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String search_date = searchDateFormat.format(new Date(System.currentTimeMillis()));//pass a millisecond value to format it
		search_date= search_date.replace("GMT", "");
		
		//we are adding the search date which can be used in database searching
		cv.put("search_date", search_date);
		//We are adding the email date as this is the format which is required to send the dates in the email
		cv.put("email_date", email_date_time);
		//----For the date and time of the transaction we need 'date' and 'time' separately---//
		cv.put("transaction_date", date_time.split(" ")[0]);
		cv.put("transaction_time", date_time.split(" ")[1]+date_time.split(" ")[2]);
				
		sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[]{newWhere});
		sqlDB.close();
		sqlDBOpenHelper.close();
		
		/**Returns the id of the new duplicated transaction*/
		return newWhere;
	}
	
	
    
    
    
	
	
    /**Method to get the database data to populate the recent and search button list view
     * This will return an array which will contains a list of hashmaps of transaction details sorted from latest to last
     * Date and time are returned separately, as they are stored separately*/
    ArrayList<HashMap<String, String>> getDatabaseDataForRecent(Context context, int mTransactionType)
    {
    	ArrayList<HashMap<String, String>> tempAl= new ArrayList<HashMap<String,String>>();
    	Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	Cursor cursor= null;
    	
    	if(mTransactionType==1)//for all transactions except auths
    	{
    		cursor= sqlDB.query("transactionsdata", null, "transaction_type!=?", new String[]{"Auth"}, null, null, "transaction_unique_id DESC");
		}
    	else if (mTransactionType==2)//for sales and auths since yesterday which are not partially refunded
    	{
    		String query= "Select * from transactionsdata where transaction_type IN "
    				+ "('Sale', 'Auth') AND is_prtial_refunded != 'true' AND search_date > '"+getCustomDate(-1)+"' ORDER BY transaction_unique_id DESC";
    		cursor= sqlDB.rawQuery(query, null);
    	}
    	else if (mTransactionType==3)//for sales of the last 30 days
    	{
    		String query= "Select * from transactionsdata where transaction_type = 'Sale' AND "
    			+ "search_date > '"+getCustomDate(-30)+"' ORDER BY transaction_unique_id DESC";
    		
    		cursor= sqlDB.rawQuery(query, null);
    	}
    	else if (mTransactionType==4)//for auths
    	{
    		cursor=sqlDB.query("transactionsdata", null, "transaction_type=?", new String[]{"Auth"}, null, null, "transaction_unique_id DESC");
    	}
    	
    	if (cursor!=null)
    	{
    		if(cursor.moveToFirst())
            {
    			do
    			{
    				HashMap<String, String> hs= new HashMap<String, String>();
    				if (StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_name")))!=null)
    				{
    					hs.put("customerName", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_name"))));
    				}
    				else
    					hs.put("customerName", "");
            		hs.put("transactionType", cursor.getString(cursor.getColumnIndex("card_type")));
            		hs.put("date", cursor.getString(cursor.getColumnIndex("transaction_date")));
            		hs.put("time", cursor.getString(cursor.getColumnIndex("transaction_time")));
            		/*---The card number is stored encrypted, so we decrypt it before keeping it in memory*/
            		String temp= StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("card_number")));
            		hs.put("cardNumber", temp);
		    		hs.put("amount", "$"+String.format("%1$.2f", cursor.getFloat(cursor.getColumnIndex("amount"))).replace("$", "").trim());
		    		hs.put("last4digits", (temp.substring(temp.length()-4)));
		    		hs.put("global_username", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("global_username"))+""));
		    		hs.put("global_password", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("global_password"))+""));
		    		hs.put("pn_ref", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("pn_ref"))+""));
		    		
		    		if (StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email")))!=null)
		    		{
		    			if (StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email"))).trim().equalsIgnoreCase(""))
		    			{
		    				hs.put("customer_email", "no");
		    			}
		    			else
		    			{
		    				hs.put("customer_email", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email"))+""));
		    			}
		    		}
		    		else
		    		{
		    			hs.put("customer_email", "no");
		    		}
		    		hs.put("transaction_unique_id", cursor.getString(cursor.getColumnIndex("transaction_unique_id"))+"");
		    		hs.put("for_most_recent", cursor.getString(cursor.getColumnIndex("transaction_type"))+"");
		    		hs.put("invoice_number", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("invoice_number"))+""));
		    		hs.put("card_type", cursor.getString(cursor.getColumnIndex("card_type"))+"");
		    		tempAl.add(hs);
		    		
		    		if (cursor.isLast())
		    		{
		    			break;
		    		}
		    		else 
		            {
		                cursor.moveToNext(); 
		            }
    			}
    			while(true);
            }
    		cursor.close();
    	}
    	sqlDB.close();
    	sqlDBOpenHelper.close();
    	return tempAl;
    }
    
    
    
    
    /**Method to get the data from the database for search, because everytime we have to show query again according to the parameter to make a
     * search, that's why getDatabaseDataForRecent() can't help for this*/
    ArrayList<HashMap<String, String>> getDatabaseDataForSearch(Context context, String searchQuery)
    {
    	ArrayList<HashMap<String, String>> tempAl= new ArrayList<HashMap<String,String>>();
    	Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	Cursor cursor= null;
    	
    	cursor=sqlDB.rawQuery(searchQuery+" ORDER BY transaction_unique_id DESC", null);
    	
    	if (cursor!=null)
    	{
    		if(cursor.moveToFirst())
            {
    			do
    			{
    				HashMap<String, String> hs= new HashMap<String, String>();
    				if (StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_name")))!=null)
    				{
    					hs.put("customerName", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_name"))));
    				}
    				else
    					hs.put("customerName", "");
            		hs.put("transactionType", cursor.getString(cursor.getColumnIndex("card_type")));
            		hs.put("date", cursor.getString(cursor.getColumnIndex("transaction_date")));
            		hs.put("time", cursor.getString(cursor.getColumnIndex("transaction_time")));
            		/*---The card number is stored encrypted, so we decrypt it before keeping it in memory*/
		    		String temp= StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("card_number")));
            		hs.put("cardNumber", temp);
		    		hs.put("amount", "$"+String.format("%1$.2f", cursor.getFloat(cursor.getColumnIndex("amount"))).replace("$", "").trim());
		    		hs.put("last4digits", (temp.substring(temp.length()-4)));
		    		hs.put("global_username", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("global_username"))+""));
		    		hs.put("global_password", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("global_password"))+""));
		    		hs.put("pn_ref", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("pn_ref"))+""));
		    		
		    		if (StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email")))!=null)
		    		{
		    			if (StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email"))).trim().equalsIgnoreCase(""))
		    			{
		    				hs.put("customer_email", "no");
		    			}
		    			else
		    			{
		    				hs.put("customer_email", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("customer_email"))+""));
		    			}
		    		}
		    		else
		    		{
		    			hs.put("customer_email", "no");
		    		}
		    		hs.put("transaction_unique_id", cursor.getString(cursor.getColumnIndex("transaction_unique_id"))+"");
		    		hs.put("for_most_recent", cursor.getString(cursor.getColumnIndex("transaction_type"))+"");
		    		hs.put("invoice_number", StringCrypto.getUncryptedString(cursor.getString(cursor.getColumnIndex("invoice_number"))+""));
		    		hs.put("card_type", cursor.getString(cursor.getColumnIndex("card_type"))+"");
		    		tempAl.add(hs);
		    		
		    		if (cursor.isLast())
		    		{
		    			break;
		    		}
		    		else 
		            {
		                cursor.moveToNext(); 
		            }
    			}
    			while(true);
            }
    		cursor.close();
    	}
    	sqlDB.close();
    	sqlDBOpenHelper.close();
    	return tempAl;
    }
	
	
	
	
	
	
	/**Method to get the signature from the database, for transaction id = 'position'*/
	byte[] getSignature(Context context, int position)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	Cursor c= sqlDB.query("transactionsdata", null, "transaction_unique_id=?", new String[]{position+""}, null, null, null);
		c.moveToFirst();
		byte[] byteToReturn= StringCrypto.decryptByteArray(c.getBlob(c.getColumnIndex("signature")));
		c.close();
    	sqlDB.close();
    	sqlDBOpenHelper.close();
    	APIBLogs.i("DatabaseTransactions", "DatabaseTransactions ----- signature returned from position "+position);
		return byteToReturn;//returns signature
	}
	
	
	
	
	
	
	/**Method to get the email receiptId from the database, for transaction id = 'position'*/
	String getReceiptId(Context context, int position)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	Cursor c= sqlDB.query("transactionsdata", null, "transaction_unique_id=?", new String[]{position+""}, null, null, null);
		c.moveToNext();
		String toReturn= c.getString(c.getColumnIndex("transaction_receipt_id"));
		c.close();
    	sqlDB.close();
    	sqlDBOpenHelper.close();
    	APIBLogs.i("DatabaseTransactions", "DatabaseTransactions ----- receiptId returned from position "+position);
		return toReturn;//returns receiptId
	}
	
	
	
	
	
	
	/**Copies the stored columns of an existing transaction into a new row and returns the id of the new row*/
	int duplicateATransaction(Context context, String where)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	Cursor cursor=null;
		String result="Select * from transactionsdata where transaction_unique_id = ?";
		cursor=sqlDB.rawQuery(result, new String[]{where});
		cursor.moveToFirst();
			
		//We get the old transaction at this point
		Database sqlDBOpenHelper1= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB1= sqlDBOpenHelper1.getWritableDatabase();
    	ContentValues cv1= new ContentValues();
    	//Here we are putting the data of the old transaction into the new transaction
    	cv1.put("global_username", cursor.getString(cursor.getColumnIndex("global_username")));
    	cv1.put("global_password", cursor.getString(cursor.getColumnIndex("global_password")));
    	cv1.put("transaction_type", cursor.getString(cursor.getColumnIndex("transaction_type")));
    	cv1.put("card_number", cursor.getString(cursor.getColumnIndex("card_number")));
    	cv1.put("name_on_card", cursor.getString(cursor.getColumnIndex("name_on_card")));
    	cv1.put("amount", cursor.getFloat(cursor.getColumnIndex("amount")));
    	cv1.put("invoice_number", cursor.getString(cursor.getColumnIndex("invoice_number")));
    	cv1.put("zip_code", cursor.getString(cursor.getColumnIndex("zip_code")));
    	cv1.put("bill_street", cursor.getString(cursor.getColumnIndex("bill_street")));
    	cv1.put("extra_data", cursor.getString(cursor.getColumnIndex("extra_data")));
    	
    	cv1.put("customer_name", cursor.getString(cursor.getColumnIndex("customer_name")));
    	cv1.put("customer_email", cursor.getString(cursor.getColumnIndex("customer_email")));
		
		cv1.put("transaction_date", cursor.getString(cursor.getColumnIndex("transaction_date")));
		cv1.put("transaction_time", cursor.getString(cursor.getColumnIndex("transaction_time")));
		
		cv1.put("signature", cursor.getBlob(cursor.getColumnIndex("signature")));//saving signature image
		cv1.put("email_date", cursor.getString(cursor.getColumnIndex("email_date")));
		cv1.put("initial_transaction_type", cursor.getString(cursor.getColumnIndex("initial_transaction_type")));
		cv1.put("latitude", cursor.getString(cursor.getColumnIndex("latitude")));
    	cv1.put("longitude", cursor.getString(cursor.getColumnIndex("longitude")));
		cv1.put("auth_code", cursor.getString(cursor.getColumnIndex("auth_code")));
		cv1.put("card_type", cursor.getString(cursor.getColumnIndex("card_type")));
		cv1.put("pn_ref", cursor.getString(cursor.getColumnIndex("pn_ref")));
		cv1.put("transaction_receipt_id", cursor.getString(cursor.getColumnIndex("transaction_receipt_id")));
		cv1.put("search_date", cursor.getString(cursor.getColumnIndex("search_date")));
		cv1.put("is_prtial_refunded", cursor.getString(cursor.getColumnIndex("is_prtial_refunded")));
		
		sqlDB1.insert("transactionsdata", null, cv1);
		
		sqlDB1.close();
    	sqlDBOpenHelper1.close();
		
    	cursor.close();
		sqlDB.close();
    	sqlDBOpenHelper.close();
    	
    	return getTransactionIdForLastRow(context);
	}
	
	
	
	
	
	
	/**For refund, partial refund is done. So we need to change the current amount of the transaction from the total amount.
	 * And as this is a partial refund then transaction receipt id should be empty.
	 * Now is_partial_refunded should be true for this transaction*/
	void changeTransactionAmount(Context context, String where, String mAmount)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	ContentValues cv= new ContentValues();
    	mAmount= String.format("%1$.2f", Float.parseFloat(mAmount)).replace("$", "").trim();
    	cv.put("amount", Float.parseFloat(mAmount));
    	//When any transaction is partial refunded then transaction receipt id will be empty.
    	cv.put("transaction_receipt_id", "");
    	//we can follow this to check if any transaction is partial refunded previously. If it returns true => the transaction is partially refunded
    	cv.put("is_prtial_refunded", "true");
		
		sqlDB.update("transactionsdata", cv, "transaction_unique_id=?", new String[]{where});
		
		sqlDB.close();
		sqlDBOpenHelper.close();
	}
	
	
	
	
	
	
	
	/**Method to get the auth transactions authCode*/
	String getAuthCode(Context context, int position)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	Cursor c= sqlDB.query("transactionsdata", null, "transaction_unique_id=?", new String[]{position+""}, null, null, null);
		c.moveToNext();
		String toReturn= StringCrypto.getUncryptedString(c.getString(c.getColumnIndex("auth_code")));
		c.close();
    	sqlDB.close();
    	sqlDBOpenHelper.close();
    	APIBLogs.i("DatabaseTransactions", "DatabaseTransactions ----- auth_code returned from position "+position);
		return toReturn;//returns auth code
	}
	
	
	
	private void deleteTransaction(Context context, String where)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
		sqlDB.execSQL("DELETE FROM transactionsdata where transaction_unique_id = ?", new Object[]{where});
		sqlDB.close();
		sqlDBOpenHelper.close();
	}
	
	
	/**Method to get the transactionUniqueId of the last row in the database*/
	private int getTransactionIdForLastRow(Context context)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	Cursor c= sqlDB.query("transactionsdata", null, null, null, null, null, null);
		c.moveToLast();
		int transactionUniqueId= c.getInt(c.getColumnIndex("transaction_unique_id"));
		c.close();
		
		sqlDB.close();
		sqlDBOpenHelper.close();
		
		return transactionUniqueId;
	}
	
	
	
	/**We are counting 7 days back from today and deleting auths which are older than that*/
	void deleteAuthBelow7Days(Context context)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
		
		/*---USE FOR DELETING ONLY AUTHS OLDER THAN SEVEN DAYS---*/
		sqlDB.execSQL("DELETE FROM transactionsdata where transaction_type = 'Auth' AND search_date < '"+getCustomDate(-7)+"'");//delete where date is older than seven days
		
		sqlDB.close();
		sqlDBOpenHelper.close();
	}
	
	
	
	void deleteTransBelow60Days(Context context)
	{
		Database sqlDBOpenHelper= new Database(context, "transactionsdata.db", null, 1);
    	SQLiteDatabase sqlDB= sqlDBOpenHelper.getWritableDatabase();
    	
		
    	sqlDB.execSQL("DELETE FROM transactionsdata where search_date < '"+getCustomDate(-60)+"'");//delete where date is older than sixty days
		
		sqlDB.close();
		sqlDBOpenHelper.close();
	}
	
	
	/**Method to get the date shifted from today by the number of days we are passing to the function*/
	private String getCustomDate(int number)
	{
		Calendar calendar= new GregorianCalendar();
		calendar.add(Calendar.DAY_OF_YEAR, number);//Add the value in minus (-) if needed
		SimpleDateFormat searchDateFormat= new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String result_date = searchDateFormat.format(calendar.getTime());//pass a millisecond value to format it
		result_date= result_date.replace("GMT", "");
		return result_date;
	}
}
