/*
 * Builds a SOAP UploadReceipt request from one transaction's details, posts it to the receipts
 * endpoint and, on success, records the returned receipt id with the device position against the
 * saved transaction. onPreExecute starts a location lookup whose callback fills latitude and
 * longitude; doInBackground then runs uploadReceipt, which reads those fields at whatever values
 * they hold by then, so a position that has not arrived is sent as 0. onPostExecute stops the GPS,
 * reports "Successful" or "Failed" to the optional handler, and writes to DatabaseTransactions
 * only on success.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Uploads a receipt for one saved transaction and stores the returned receipt id and location at
 * mDataSavedPosition. The result is 0 when a receipt id came back and 1 otherwise.
 */
class EmailReceiptRequest extends AsyncTask<Void, Void, Integer> {

	private Context context = null;
	private String receipt_id = "";
	/**
	 * Identifies the saved transaction to DatabaseTransactions.saveEmailReceiptId when an id comes
	 * back.
	 */
	private int mDataSavedPosition = 0;
	/**
	 * Must hold at least four characters: uploadReceipt takes its last four, and a shorter value
	 * makes substring throw, which doInBackground turns into 1.
	 */
	private String cardnumber = "";
    private String invoicenum = "";
	private String nameonCard = "";
	private String auth_code = "";
	private String amount = "";
	private String transType = "";
	private String customer_name = "";
	/**
	 * Set by the location callback registered in onPreExecute and read by uploadReceipt and
	 * onPostExecute; both stay 0 when no non-null location is delivered.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Optional; when it is null no result message is sent, but a returned receipt id is still
	 * saved.
	 */
	private Handler mHandler = null;
	private MyLocation myLocation = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
    private SharedAppUtils mAppUtilsInstance = null;

	EmailReceiptRequest(Context context1, int mDataSavedPosition1,
            String cardnumber1, String invoicenum1, String nameonCard1,
			String auth_code1, String amount1, String transType1,
			String customer_name1) {
		this.context = context1;
		this.mDataSavedPosition = mDataSavedPosition1;
		this.cardnumber = cardnumber1;
        this.invoicenum = invoicenum1;
		this.nameonCard = nameonCard1;
		this.auth_code = auth_code1;
		this.amount = amount1;
		this.transType = transType1;
		this.customer_name = customer_name1;
		APIBLogs.i("EmailReceiptRequest", new StringBuilder("EmailReceiptRequest ---- mDataSavedPosition=")
				                          .append(mDataSavedPosition1)
				                          .append(" invoicenum=").append(invoicenum1).append(" nameonCard=")
				                          .append(nameonCard1).append(" auth_code=").append(auth_code1)
				                          .append(" amount=").append(amount1).append(" transType=")
				                          .append(transType1).toString());
		// Only stores the arguments and fetches the two singletons here; no network or location
		// work starts until the task is executed.
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(context1);
        mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	/**
	 * Needs to be called before the task finishes for onPostExecute to deliver the outcome
	 * message.
	 */
	void setHandler(Handler mHandler1) {
		this.mHandler = mHandler1;
	}

	protected void onPreExecute() {
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				// A null location leaves the coordinates unchanged, 0 unless an earlier callback
				// set them.
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		};
		myLocation = new MyLocation();
		myLocation.getLocation(context, locationResult);
	} 

	/**
	 * A reply without a receipt_id element, such as an error status or a fault, returns 1 as a
	 * thrown exception does, and receipt_id stays "".
	 */
	@Override
	protected Integer doInBackground(Void... params) {

		try {
			uploadReceipt();
		} catch (Exception e) {
			e.printStackTrace();
			APIBLogs.i("EmailReceiptRequest", new StringBuilder("exception thrown\n")
			.append(e.getMessage()).toString());
			return 1;
		}
		if (receipt_id.length() == 0) {
			return 1;
		}
		return 0;

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (myLocation != null) {
			// Location updates are stopped whatever the outcome, since onPreExecute always started
			// them.
			myLocation.removeGPS();
		}
		if (result == 0) {
			APIBLogs.i("EmailReceiptRequest", new StringBuilder("EmailReceiptRequest ----- receipt id = ")
			.append(receipt_id).toString());
			if (mHandler != null) {
				// Both outcomes use what 1; the obj text "Successful" or "Failed" tells them
				// apart.
				mHandler.obtainMessage(1, "Successful").sendToTarget();
			}
			// The coordinates are stored as text through StringBuilder, so a missing fix is saved
			// as "0.0".
			DatabaseTransactions.getInstance().saveEmailReceiptId(context,
					receipt_id, mDataSavedPosition, new StringBuilder().append(latitude).toString(), 
					new StringBuilder().append(longitude).toString());
		} else if (result == 1)	{
			if (mHandler != null) {
				mHandler.obtainMessage(1, "Failed").sendToTarget();
			}
			APIBLogs.i("EmailReceiptRequest", "EmailReceiptRequest ----- exception thrown while getting email receipt id");
		}
	}

	/**
	 * Runs on the worker thread; network IOExceptions and runtime failures propagate to
	 * doInBackground, which returns 1 for them.
	 */
	protected void uploadReceipt() throws IOException {

		// HH is the 0–23 hour, so 00:15 is written as "00:15".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		String dateTime = sdf.format(new Date(System.currentTimeMillis()));
		// Removes every "GMT" from the formatted string, so a zone printed as "GMT+05:30" leaves
		// "+05:30", and a bare "GMT" leaves a trailing space that the trim below drops.
		dateTime = dateTime.replace("GMT", "");
		// Keeps the last four characters: "1234567812345678" gives "5678", sent as
		// "xxxx-xxxx-xxxx-5678".
		String crdNum = cardnumber.substring(cardnumber.length() - 4);
		cardnumber = new StringBuilder("xxxx-xxxx-xxxx-").append(crdNum).toString();

		APIBLogs.i("EmailReceiptRequest", new StringBuilder("location coordinates are: latitude = ").append(latitude)
				.append(" and longitude = ").append(longitude).toString());

		// Text values go through getXMLString before insertion, while total is inserted as trimmed
		// raw text and lat and lng as doubles; elements with no content are sent empty.
		String xmlRequest = new StringBuilder("<SOAP-ENV:Envelope  xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://payments.example/SOAP/Receipts\">")
		            .append("<SOAP-ENV:Body>" ).append("<ns1:UploadReceipt>")
					.append("<ns1:auth_username>").append(mAppUtilsInstance.getXMLString("YOUR_RECEIPT_USERNAME".trim())).append("</ns1:auth_username>")
					.append("<ns1:auth_password>").append(mAppUtilsInstance.getXMLString("YOUR_RECEIPT_PASSWORD".trim())).append("</ns1:auth_password>")
		            .append("<ns1:merchant_id>").append(mAppUtilsInstance.getXMLString(mCustomizeInstance.getMerchantId().trim())).append("</ns1:merchant_id>")
					.append("<ns1:gt_username>").append(mAppUtilsInstance.getXMLString(mCustomizeInstance.getUserName().trim())).append("</ns1:gt_username>")

					.append("<ns1:invoice_number>").append(mAppUtilsInstance.getXMLString(invoicenum.trim())).append("</ns1:invoice_number>")
					.append("<ns1:terminal_number>").append("</ns1:terminal_number>")

					.append("<ns1:card_type>").append(mAppUtilsInstance.getXMLString(nameonCard.trim())).append("</ns1:card_type>").append("<ns1:card_number>")
		            .append(mAppUtilsInstance.getXMLString(cardnumber.trim())).append("</ns1:card_number>").append("<ns1:auth_code>")
		            .append(mAppUtilsInstance.getXMLString(auth_code.trim())).append("</ns1:auth_code>")
					.append("<ns1:date_time>").append(mAppUtilsInstance.getXMLString(dateTime.trim())).append("</ns1:date_time>")
		            .append("<ns1:cardholder_name>").append(mAppUtilsInstance.getXMLString(customer_name.trim())).append("</ns1:cardholder_name>")
					.append("<ns1:sub_total>").append("</ns1:sub_total>").append("<ns1:discount>")
					.append("</ns1:discount>").append("<ns1:tax>").append("</ns1:tax>").append("<ns1:tip>")
		            .append("</ns1:tip>").append("<ns1:total>").append(amount.trim()).append("</ns1:total>")
		            .append("<ns1:merchant_msg>").append("</ns1:merchant_msg>")
		            .append("<ns1:transaction_type>").append(mAppUtilsInstance.getXMLString(transType.trim())).append("</ns1:transaction_type>")
					.append("<ns1:email_from>").append(mAppUtilsInstance.getXMLString("do-not-reply@examplepay.example")).append("</ns1:email_from>")

					.append("<ns1:lat>").append(latitude).append("</ns1:lat>")
					.append("<ns1:lng>").append(longitude).append("</ns1:lng>")
					.append("<ns1:items>").append("</ns1:items>")
					.append("<ns1:dba_info>")
					.append("<ns1:name>").append("</ns1:name>")
					.append("<ns1:address>").append("</ns1:address>")
					.append("<ns1:city>").append("</ns1:city>")
					.append("<ns1:state>").append("</ns1:state>")
					.append("<ns1:zip>").append("</ns1:zip>")
					.append("<ns1:phone>").append("</ns1:phone>")
					.append("<ns1:url>").append("</ns1:url>")
					.append("<ns1:brand>").append("examplepay").append("</ns1:brand>")
					.append("</ns1:dba_info>")
					.append("<ns1:email_bcc>").append(mAppUtilsInstance.getXMLString("do-not-reply@examplepay.example")).append("</ns1:email_bcc>")
					.append("</ns1:UploadReceipt>").append("</SOAP-ENV:Body>")
					.append("</SOAP-ENV:Envelope>").toString();

		// A new client per call; its connection manager is shut down in the finally below.
		HttpClient httpclient = new DefaultHttpClient();
		// The base comes from the system property sdkadvanced.receipts when it is set, else the
		// built-in default, and the SOAP path is appended to it.
		HttpPost httppost = new HttpPost(System.getProperty("sdkadvanced.receipts", "https://mobileapi.receipts.example") + "/pal/receipts2/soap-server.php");

		StringEntity se = new StringEntity(xmlRequest, "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type","application/soap+xml; charset=utf-8");
		httppost.setEntity(se);

		// Only transport failures throw here; any HTTP status, including error codes, goes on to
		// the body parse.
		HttpResponse httpResponse = httpclient.execute(httppost);
		InputStream is = httpResponse.getEntity().getContent();
		int bytes_read = 0;
		byte[] buffer = new byte[512];
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
		// read returns -1 at the end of the stream. It never returns 0 here because the requested
		// length is never 0. The whole reply is decoded at once as UTF-8, as the request is sent,
		// and the stream and the client's connections are released however the read ends.
		try {
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				responseBytes.write(buffer, 0, bytes_read);
			}
		} finally {
			is.close();
			httpclient.getConnectionManager().shutdown();
		}
		sb.append(responseBytes.toString("UTF-8"));
		String response = sb.toString();
		// Takes the text between the first receipt_id start tag and the next end tag: a reply
		// holding "<ns1:receipt_id>42</ns1:receipt_id>" gives "42", and an empty element gives "",
		// which doInBackground treats as failure.
		if (response.contains("<ns1:receipt_id>")) {
			receipt_id = response.split("<ns1:receipt_id>")[1].split("</ns1:receipt_id>")[0];
		}
	}

	/**
	 * Scales both axes independently, so aspect ratio is not kept; note the argument order is
	 * height then width. A 200-wide, 100-high bitmap with newHeight 50 and newWidth 100 gives
	 * scaleWidth 0.5 and scaleHeight 0.5, yielding 100 by 50.
	 */
	Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);

		return resizedBitmap;
	}
}
