/*
 * Emails an already uploaded receipt: it looks up the receipt id and stored signature for one
 * saved transaction, posts a SOAP UpdateReceipt request with the target address, and shows a
 * dialog with the outcome. onPreExecute reads the receipt id and opens a non-cancelable progress
 * dialog; doInBackground runs updateReceipt, which leaves the status line and body in fields;
 * onPostExecute classifies them into one of three messages. Pressing OK saves the customer name
 * and email to the transaction, then sets a result action and finishes the calling activity
 * selected by whichActivity.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.iharder.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class EmailUsingReceiptId extends AsyncTask<String, Void, Integer> {

	private Context context = null;
	private ProgressDialog postDialog = null;
	private String mReceiptId = "";
	/**
	 * Holds the full status line, such as "HTTP/1.1 200 OK", the only value (ignoring case) that
	 * onPostExecute accepts as a reply.
	 */
	private String mEmailResponseStatus = "";
	private String mEmailResponseData = "";
	private int mDataSavedPosition = 0;
	private String email_id = "";
	private String name = "";
	/**
	 * Selects the type context is cast to in alertOkButton: 1 ActivityEmailReceipt, 2
	 * ActivityDetail, 3 ActivityTransactionDetailPage; context must really be that type or the
	 * cast throws, and any other value finishes nothing.
	 */
	private int whichActivity = 0;
	CustomizeSDKAdvanced mCustomizeInstance = null;
	SharedAppUtils mAppUtilsInstance = null;

	EmailUsingReceiptId(Context context1, int mDataSavedPosition1, String name1, String email_id1, int which1) {
		this.context = context1;
		this.mDataSavedPosition = mDataSavedPosition1;
		this.name = name1;
		this.email_id = email_id1;
		this.whichActivity = which1;
		APIBLogs.i("EmailUsingReceiptId", new StringBuilder("EmailUsingReceiptId ---- mDataSavedPosition=")
				.append(mDataSavedPosition1).append(" name=").append(name1)
				.append(" email_id=").append(email_id1).append(" which=")
				.append(which1).toString());
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(context1);
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	/**
	 * Runs on the UI thread, so the receipt id lookup is done before the worker starts and is read
	 * by doInBackground from the field.
	 */
	protected void onPreExecute() {
		mReceiptId = DatabaseTransactions.getInstance().getReceiptId(context, mDataSavedPosition);
		APIBLogs.i("EmailUsingReceiptId", new StringBuilder("EmailUsingReceiptId ---- getReceiptId=")
				.append(mReceiptId).toString());
		postDialog = new ProgressDialog(context);
		postDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		postDialog.setMessage("Sending mail...");
		// Not cancelable, so the spinner stays until onPostExecute dismisses it.
		postDialog.setCancelable(false);
		postDialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			// The receipt id goes into the request as it was stored, without passing through
			// getXMLString.
			updateReceipt(mReceiptId);
		} catch (Exception e) {
			APIBLogs.i("EmailUsingReceiptId",
					new StringBuilder("exception thrown\n").append(e.getMessage()).toString());
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 0) {
			if (mEmailResponseStatus.equalsIgnoreCase("HTTP/1.1 200 OK")) {
				String sData = mEmailResponseData;
				// A 200 reply can still fail: searchError reports ERROR when the body contains
				// "Error".
				String response_status = searchError(sData);

				if (response_status.equalsIgnoreCase("ERROR")) {
					APIBLogs.i("EmailUsingReceiptId", "Response data is::: ERROR ");
					// Each message is shown only while the progress dialog is still showing, so if
					// it was already gone no dialog appears and no activity is finished.
					if (postDialog.isShowing()) {
						postDialog.dismiss();
						showEmailDialog("E-mail was unable to send. Try again.");
					}
				} else {
					if (postDialog.isShowing()) {
						postDialog.dismiss();
						showEmailDialog("Email sent successfully");
					}
				}
			} else {
				APIBLogs.i("EmailUsingReceiptId", "Response data is::: ERROR ");
				if (postDialog.isShowing()) {
					postDialog.dismiss();
					showEmailDialog("Unable to connect to server or Network not available.");
				}
			}
		} else if (result == 1) {
			// Result 1 means updateReceipt threw, typically on a transport failure, and gets the
			// same message as a non-200 status.
			if (postDialog.isShowing()) {
				postDialog.dismiss();
				showEmailDialog("Unable to connect to server or Network not available.");
			}
		}
	}

	/**
	 * Reads the stored signature bytes and Base64-encodes them; a null result, an encoding failure
	 * or a short encoding all send an empty signature_image.
	 */
	void updateReceipt(String email_receipt_id) throws IOException {
		String sign = "";
		byte[] temp = DatabaseTransactions.getInstance().getSignature(context, mDataSavedPosition);
		if (temp != null) {
			try {
				sign = Base64.encodeBytes(temp);
			} catch (Exception e) {
				APIBLogs.e("EmailUsingReceiptId", new StringBuilder("Error in--").append(e.toString()).toString());
				sign = "";
			}
		}

		if (sign != null) {
			// An encoding under 100 characters, about 75 bytes of image data, is treated as no
			// signature.
			if (sign.length() < 100) {
				sign = "";
			}
		} else {
			sign = "";
		}

		// Only the auth values and email_id go through getXMLString; the receipt id and Base64
		// signature are inserted as they are.
		String xmlRequest = new StringBuilder("<SOAP-ENV:Envelope  xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://payments.example/SOAP/Receipts\">")
							.append("<SOAP-ENV:Body>" ).append("<ns1:UpdateReceipt>")
							.append("<ns1:auth_username>").append(mAppUtilsInstance.getXMLString("YOUR_RECEIPT_USERNAME".trim())).append("</ns1:auth_username>")
							.append("<ns1:auth_password>").append(mAppUtilsInstance.getXMLString("YOUR_RECEIPT_PASSWORD".trim())).append("</ns1:auth_password>")
					        .append("<ns1:receipt_id>").append(email_receipt_id).append("</ns1:receipt_id>")
					        .append("<ns1:signature_image>").append(sign).append("</ns1:signature_image>")
					        .append("<ns1:email_to>").append(mAppUtilsInstance.getXMLString(email_id)).append("</ns1:email_to>")
					        .append("</ns1:UpdateReceipt>") 
					        .append("</SOAP-ENV:Body>")
					        .append("</SOAP-ENV:Envelope>").toString();

		HttpClient httpclient = new DefaultHttpClient();
		// The base comes from the system property sdkadvanced.receipts when it is set, else the
		// built-in default.
		HttpPost httppost = new HttpPost(System.getProperty("sdkadvanced.receipts", "https://mobileapi.receipts.example") + "/pal/receipts2/soap-server.php");

		StringEntity se = new StringEntity(xmlRequest, "UTF-8");
		se.setContentType("text/xml");
		httppost.setHeader("Content-Type","application/soap+xml; charset=utf-8");
		httppost.setEntity(se);

		// Any HTTP status is recorded rather than thrown; only transport failures raise
		// IOException here.
		HttpResponse httpResponse = httpclient.execute(httppost);
		// Captured here and compared in onPostExecute, with the body below searched for an error.
		mEmailResponseStatus = httpResponse.getStatusLine().toString();
		InputStream is = httpResponse.getEntity().getContent();
		int bytes_read = 0;
		byte[] buffer = new byte[512];
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
		// The whole reply is decoded at once as UTF-8, and the stream and the client's connections
		// are released however the read ends.
		try {
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				responseBytes.write(buffer, 0, bytes_read);
			}
		} finally {
			is.close();
			httpclient.getConnectionManager().shutdown();
		}
		sb.append(responseBytes.toString("UTF-8"));
		// Read only by onPostExecute, after the worker has finished.
		mEmailResponseData = sb.toString();
	}

	/**
	 * The OK handler branches on the message text itself, so the strings passed in must keep
	 * containing "Email sent successfully", "Unable to connect" or "Try again." for a branch to
	 * run; any other text leaves the dialog closed with nothing finished.
	 */
	void showEmailDialog(String mAlertDialogMessage1) {
		final String mAlertDialogMessage = mAlertDialogMessage1;
		new AlertDialog.Builder(context)
				.setIcon(mAppUtilsInstance.getDrawable(context, "ps_icon.png"))
				.setTitle(mCustomizeInstance.getApplicationName())
				.setMessage(mAlertDialogMessage)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
								if (mAlertDialogMessage.equalsIgnoreCase("Email sent successfully")) {
									alertOkButton(1);
								} else if (mAlertDialogMessage.contains("Unable to connect")) {
									// For whichActivity 2 the failure text is also saved as the
									// declinedReason preference before finishing.
									if (whichActivity == 2) {
	                                    APIBSharedPreferences.getInstance(context)
	                                            .savePreference("declinedReason",
														"Unable to connect to server or Network not available.");
									}
									alertOkButton(2);
								} else if (mAlertDialogMessage.contains("Try again.")) {
									if (whichActivity == 2) {
		                                APIBSharedPreferences.getInstance(context)
                                                .savePreference("declinedReason",
														"E-mail was unable to send. Try again.");
									}
									alertOkButton(2);
								}
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * value 1 sends an approved action chosen by whichActivity, any other value sends "declined";
	 * customer details are saved first in both cases, and the result code is RESULT_OK either way,
	 * so callers tell outcomes apart by the action.
	 */
	private void alertOkButton(int value) {
		APIBLogs.i("EmailUsingReceiptId", new StringBuilder("EmailUsingReceiptId ---- mDataSavedPosition=")
				.append(mDataSavedPosition).append(" name=").append(name)
				.append(" email_id=").append(email_id).toString());
		DatabaseTransactions.getInstance().saveCustomerDetails(context, name, email_id, mDataSavedPosition);
		Intent i = new Intent();
		if (value == 1) {
			if (whichActivity == 1) {
				i.setAction("approvedSale");
				((ActivityEmailReceipt) context).setResult(Activity.RESULT_OK, i);
				((ActivityEmailReceipt) context).finish();
			} else if (whichActivity == 2) {
				i.setAction("approvedRecent");
				((ActivityDetail) context).setResult(Activity.RESULT_OK, i);
				((ActivityDetail) context).finish();
			} else if (whichActivity == 3) {
				i.setAction("approvedVoidOrRefund");
				((ActivityTransactionDetailPage) context).setResult(Activity.RESULT_OK, i);
				((ActivityTransactionDetailPage) context).finish();
			}
		} else {
			if (whichActivity == 1) {
				i.setAction("declined");
				((ActivityEmailReceipt) context).setResult(Activity.RESULT_OK, i);
				((ActivityEmailReceipt) context).finish();
			} else if (whichActivity == 2) {
				i.setAction("declined");
				((ActivityDetail) context).setResult(Activity.RESULT_OK, i);
				((ActivityDetail) context).finish();
			} else if (whichActivity == 3) {
				i.setAction("declined");
				((ActivityTransactionDetailPage) context).setResult(Activity.RESULT_OK, i);
				((ActivityTransactionDetailPage) context).finish();
			}
		}
	}

	/**
	 * Case-sensitive search anywhere in the body: a reply holding "<Status>Error</Status>" gives
	 * ERROR, while one with only lower-case "error" gives SUCCESS.
	 */
	String searchError(String input) {
		String sName = null;
		if (input.indexOf("Error") == -1) {
			sName = "SUCCESS";
		} else {
			sName = "ERROR";
		}
		return sName;
	}
}
