/*
 * Creates the SQLite schema for saved transactions: one transactionsdata table whose autoincrement
 * transaction_unique_id keys each row, holding card, customer, location, receipt, signature and
 * refund fields.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class  Database extends SQLiteOpenHelper{

	public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	public  void onCreate(SQLiteDatabase db1)
	{
		// search_date is the only column declared not null, so any insert that leaves it out
		// fails; signature is a blob, amount a float, search_date a date, and the rest are text.
		String create=new StringBuilder("create table transactionsdata(transaction_unique_id integer primary key autoincrement, ")
										 .append("global_username text, global_password text, transaction_type text, card_number text, name_on_card text, ")
										 .append("amount float, invoice_number text, zip_code text, bill_street text, ")
										 .append("extra_data text, customer_name text, customer_email text, transaction_date text, transaction_time text, signature blob, ")
										 .append("email_date text, initial_transaction_type text, latitude text, longitude text, ") 
										 .append("auth_code text, ") 
										 .append("card_type text, pn_ref text, transaction_receipt_id text, search_date date not null, is_prtial_refunded text);").toString(); 

		// SQLiteOpenHelper calls onCreate only when the database file does not yet exist, so this
		// statement runs once per fresh database.
		db1.execSQL(create);
	}
 
	 public  void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	 {
	 }
}
