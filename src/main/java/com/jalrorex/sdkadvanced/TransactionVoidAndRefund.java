/*
 * Sends void and refund requests for an earlier card transaction to a payment web service as
 * form-encoded HTTP POSTs, and parses the XML reply with SAX into a ParsedExampleDataSet. Both
 * public methods take the same path: build a fixed parameter list through nvp, post it with the
 * shared HttpClient, and on status 200 decode the body and run it through an ExampleHandler. They
 * then log the first result entries and return the data set. A non-200 status, an I/O failure or a
 * parsing failure returns null. Each call overwrites the reader, data-set and status fields, so on
 * a shared instance those fields reflect only the latest reply.
 */
package com.jalrorex.sdkadvanced;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class TransactionVoidAndRefund {
	/**
	 * One client serves both methods; each call releases its connection in a finally block, so
	 * calls can follow one another on the same instance.
	 */
	private final HttpClient client = new HttpClient();

	XMLReader xr;
	/**
	 * Replaced by every successful parse and handed back to the caller, so a later call swaps the
	 * field but not a reference the caller already holds.
	 */
	private ParsedExampleDataSet myParsedExampleDataSet;
	/**
	 * First Result value of the most recent parsed reply; it is assigned only on success, so a
	 * failed call leaves the previous value in place.
	 */
	private String requeststatus = null;
	/**
	 * Nothing in this class assigns it, so both requests send MagData as an empty string.
	 */
	private String MagData = "";

	public TransactionVoidAndRefund() {

	}

	/**
	 * Cancels the transaction identified by PNRef by sending TransType Void with an empty Amount;
	 * returns the parsed reply, or null when the request or parsing fails.
	 */
	public ParsedExampleDataSet voidTransaction(String GlobalUserName,
			String GlobalPassword, String PNRef) throws IOException {
		APIBLogs.d("TransactionVoidAndRefund", "============" + PNRef);

		// The gateway base comes from the sdkadvanced.gateway system property, falling back to the
		// built-in default, and the service path is appended to it.
		PostMethod post = new PostMethod(
				System.getProperty("sdkadvanced.gateway", "https://secure.gateway.example") + "/ws/transact.asmx/ProcessCreditCard");

		// Every field is sent, and the unused ones are sent empty; each value passes through nvp,
		// so a null PNRef or credential goes out as an empty string.
		NameValuePair[] params = { nvp("GlobalUserName", GlobalUserName),
				nvp("GlobalPassword", GlobalPassword),
				nvp("TransType", "Void"), nvp("CardNum", ""),
				nvp("ExpDate", ""), nvp("MagData", MagData),
				nvp("NameOnCard", ""), nvp("Amount", ""),
				nvp("InvNum", ""), nvp("PNRef", PNRef),
				nvp("Zip", ""), nvp("Street", ""), nvp("CVNum", ""),
				nvp("ExtData", "") };
		post.setRequestBody(params);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes the request body into memory; an IOException here is swallowed, so the request
		// is still sent.
		try {
			post.getRequestEntity().writeRequest(baos);
		} catch (IOException e) {
		} finally {
			baos.close();
		}

		try {

			// Execute the method.
			int responseCode = client.executeMethod(post);
			APIBLogs.e("TransactionVoidAndRefund", ":responseCode::"
					+ responseCode);

			// Only status 200 leads to reading and parsing the body; any other code is logged and
			// ends the call with null.
			if (responseCode == 200) {
				String charset = post.getResponseCharSet();

				byte[] body = post.getResponseBody();

				InputStream is = new ByteArrayInputStream(body);
				APIBLogs.e("TransactionVoidAndRefund",
						"charset data is::: " + charset.toString());
				APIBLogs.e("TransactionVoidAndRefund",
						"input Stream data is:::" + is.toString());
				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try {
					SAXParser sp = spf.newSAXParser();

					/* Get the XMLReader of the SAXParser we created. */
					xr = sp.getXMLReader();
					/* Keep external entities out of the response parsing where supported */
					try {
						// Turns off external entity resolution; a parser that does not support
						// these features throws, the exception is ignored and parsing continues
						// with its defaults.
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception featureException) {
					}
					/* Create a new ContentHandler and apply it to the XML-Reader */
					ExampleHandler xmlhandler = new ExampleHandler();
					xr.setContentHandler(xmlhandler);
					StringBuilder sb = new StringBuilder();
					int bytes_read;
					byte[] buffer = new byte[512];
					bytes_read = 0;
					ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
					// The whole reply is decoded at once in the reported charset, then the text
					// is re-encoded as UTF-8 for the parser.
					while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
						responseBytes.write(buffer, 0, bytes_read);
					}
					// An unknown charset name makes toString throw UnsupportedEncodingException,
					// which the catch below turns into a null result.
					sb.append(responseBytes.toString(charset));
					APIBLogs.i("TransactionVoidAndRefund",
							"response  data is:::" + sb.toString());
					// The text is handed to the parser as UTF-8 bytes, whatever charset the reply
					// arrived in.
					xr.parse(new InputSource(new ByteArrayInputStream(sb
							.toString().getBytes("UTF-8"))));

					// Parsing has finished.
					// Our ExampleHandler now provides the parsed data to us.
					myParsedExampleDataSet = xmlhandler.getParsedData();
					// A Result of "0" takes the branch that also logs the message and auth code,
					// for example four log lines in all; any other value, such as "12", logs only
					// the result and status. An empty result list makes get(0) throw, and the
					// method returns null.
					if (myParsedExampleDataSet.getExtractedResultArrayList()
							.get(0).toString().equals("0")) {
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"---1---"
										+ myParsedExampleDataSet.toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata::::::name========="
										+ myParsedExampleDataSet
												.getExtractedResultArrayList()
												.get(0).toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata::::::::status========="
										+ myParsedExampleDataSet
												.getExtractedResMsgArrayList()
												.get(0).toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata::::::::name========="
										+ myParsedExampleDataSet
												.getExtractedMessageArrayList()
												.get(0).toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata:::::::AuthCode========="
										+ myParsedExampleDataSet
												.getExtractedAuthCodeArrayList()
												.get(0).toString());
					} else {
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata::::::name========="
										+ myParsedExampleDataSet
												.getExtractedResultArrayList()
												.get(0).toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata::::::::status========="
										+ myParsedExampleDataSet
												.getExtractedResMsgArrayList()
												.get(0).toString());
					}
					// Recorded only after the logging succeeds, so a failed parse never updates
					// requeststatus.
					requeststatus = myParsedExampleDataSet
							.getExtractedResultArrayList().get(0).toString();
					APIBLogs.w("TransactionVoidAndRefund", "-------"
							+ requeststatus);
					return myParsedExampleDataSet;

				} catch (Exception e) {
					// Catches parser setup and parse errors, an unsupported charset and empty
					// result lists, and reports all of them as null.
					APIBLogs.e("TransactionVoidAndRefund",
							":Error in getting the data::" + e.toString());
					return null;
				}

			} else {
				APIBLogs.e("TransactionVoidAndRefund",
						":responseCode is failed::");
				return null;
			}

		} catch (IOException ioe) {
			APIBLogs.e("TransactionVoidAndRefund",
					":Error in getting the data::" + ioe.toString());
			return null;
		} finally {
			// Runs on every return path, including the null ones, so the connection goes back to
			// the client before the next call.
			post.releaseConnection();
		}
	}// closing the void()

	/**
	 * Same flow as voidTransaction, but it sends TransType Return and puts the refund amount in
	 * Amount, trimmed by nvp; a null amount goes out as an empty string.
	 */
	public ParsedExampleDataSet returnTransaction(String GlobalUserName,
			String GlobalPassword, String PNRef, String amount)
			throws IOException {

		PostMethod post = new PostMethod(
				System.getProperty("sdkadvanced.gateway", "https://secure.gateway.example") + "/ws/transact.asmx/ProcessCreditCard");

		NameValuePair[] params = { nvp("GlobalUserName", GlobalUserName),
				nvp("GlobalPassword", GlobalPassword),
				nvp("TransType", "Return"), nvp("CardNum", ""),
				nvp("ExpDate", ""), nvp("MagData", MagData),
				nvp("NameOnCard", ""), nvp("Amount", amount),
				nvp("InvNum", ""), nvp("PNRef", PNRef),
				nvp("Zip", ""), nvp("Street", ""), nvp("CVNum", ""),
				nvp("ExtData", "") };
		post.setRequestBody(params);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			post.getRequestEntity().writeRequest(baos);
		} catch (IOException e) {
		} finally {
			baos.close();
		}

		try {

			// Execute the method.

			int responseCode = client.executeMethod(post);
			APIBLogs.e("TransactionVoidAndRefund", ":responseCode::"
					+ responseCode);

			// As in voidTransaction, any status other than 200 returns null without reading the
			// body.
			if (responseCode == 200) {
				String charset = post.getResponseCharSet();

				byte[] body = post.getResponseBody();

				InputStream is = new ByteArrayInputStream(body);
				APIBLogs.e("TransactionVoidAndRefund",
						"charset data is::: " + charset.toString());
				APIBLogs.e("TransactionVoidAndRefund",
						"input Stream data is:::" + is.toString());
				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try {
					SAXParser sp = spf.newSAXParser();

					/* Get the XMLReader of the SAXParser we created. */
					xr = sp.getXMLReader();
					/* Keep external entities out of the response parsing where supported */
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception featureException) {
					}
					/* Create a new ContentHandler and apply it to the XML-Reader */
					ExampleHandler xmlhandler = new ExampleHandler();
					xr.setContentHandler(xmlhandler);
					StringBuilder sb = new StringBuilder();

					int bytes_read;
					byte[] buffer = new byte[512];
					bytes_read = 0;
					ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
					while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
						responseBytes.write(buffer, 0, bytes_read);
					}
					// The body is decoded in the charset the server reported, then re-encoded as
					// UTF-8 for the parser on the next step.
					sb.append(responseBytes.toString(charset));
					APIBLogs.i("TransactionVoidAndRefund",
							"response  data is:::" + sb.toString());
					xr.parse(new InputSource(new ByteArrayInputStream(sb
							.toString().getBytes("UTF-8"))));

					// Parsing has finished.
					// Our ExampleHandler now provides the parsed data to us.
					myParsedExampleDataSet = xmlhandler.getParsedData();
					// Result "0" logs the result, status, message and auth code; other results log
					// only the result and status, and an empty list ends in the catch with null.
					if (myParsedExampleDataSet.getExtractedResultArrayList()
							.get(0).toString().equals("0")) {
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"---1---"
										+ myParsedExampleDataSet.toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata:::::name========="
										+ myParsedExampleDataSet
												.getExtractedResultArrayList()
												.get(0).toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata:::::::status========="
										+ myParsedExampleDataSet
												.getExtractedResMsgArrayList()
												.get(0).toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata::::::::name========="
										+ myParsedExampleDataSet
												.getExtractedMessageArrayList()
												.get(0).toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata:::::::AuthCode========="
										+ myParsedExampleDataSet
												.getExtractedAuthCodeArrayList()
												.get(0).toString());
					} else {
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata::::::name========="
										+ myParsedExampleDataSet
												.getExtractedResultArrayList()
												.get(0).toString());
						APIBLogs.e(
								"TransactionVoidAndRefund",
								"parseddata::::::::status========="
										+ myParsedExampleDataSet
												.getExtractedResMsgArrayList()
												.get(0).toString());
					}

					// Set only after a successful parse and log, so a failed refund leaves the
					// previous status in place.
					requeststatus = myParsedExampleDataSet
							.getExtractedResultArrayList().get(0).toString();
					APIBLogs.w("TransactionVoidAndRefund", "-------"
							+ requeststatus);
					return myParsedExampleDataSet;

				} catch (Exception e) {
					APIBLogs.e("TransactionVoidAndRefund",
							":Error in getting the data::" + e.toString());
					return null;
				}

			} else {
				APIBLogs.e("TransactionVoidAndRefund",
						":responseCode is failed::");
				return null;
			}

		} catch (IOException ioe) {
			APIBLogs.e("TransactionVoidAndRefund",
					":Error in getting the data::" + ioe.toString());
			return null;
		} finally {
			// Releases the connection whether the call returns data, returns null or throws.
			post.releaseConnection();
		}
	}// closing of Return();

	/**
	 * StringUtils.trimToEmpty strips surrounding whitespace and maps null to "", so " 12.50 " is
	 * sent as "12.50" and null is sent as "".
	 */
	private NameValuePair nvp(String name, String value) {
		NameValuePair nvps = new NameValuePair(name,
				StringUtils.trimToEmpty(value));
		return nvps;
	}
}
