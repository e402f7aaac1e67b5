/*
 * SAX callbacks that copy the text of selected response elements into a ParsedExampleDataSet.
 * startElement raises a flag for a wanted element, characters appends text while any flag is up,
 * and endElement hands the gathered text to the matching setter and empties the buffer.
 * startDocument replaces the data set, so getParsedData returns results from the most recent parse
 * only.
 */
package com.jalrorex.sdkadvanced;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of Result, RespMSG, Message, AuthCode, PNRef, ExtData and GetAVSResult. It
 * matches on localName, or on qName where a parser that is not namespace-aware leaves localName
 * empty.
 */
class ExampleHandler extends DefaultHandler {

	private boolean in_result;
	private boolean in_resmsg;
	private boolean in_message;
	private boolean in_auth;
	private boolean in_pnref;
	private boolean in_ext;
	private boolean in_GetAVSResult;
	/**
	 * One buffer shared by all seven elements; only one element's text is meant to be in it at a
	 * time.
	 */
	private StringBuffer nodeData;

	/**
	 * Initialized here as well, so getParsedData returns an empty set before any parse has run.
	 */
	private ParsedExampleDataSet myParsedExampleDataSet = new ParsedExampleDataSet();

	public ExampleHandler() {
		in_result = false;
		in_resmsg = false;
		in_message = false;
		in_auth = false;
		in_pnref = false;
		in_ext = false;
		in_GetAVSResult = false;
		nodeData = new StringBuffer();
	}

	public ParsedExampleDataSet getParsedData() {
		return this.myParsedExampleDataSet;
	}

	@Override
	public void startDocument() throws SAXException {
		myParsedExampleDataSet = new ParsedExampleDataSet();
	}
	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		if (localName.length() == 0) localName = qName;
		if (localName.equals("Result")) {
			in_result = true;
		} else if (localName.equals("RespMSG")) {
			in_resmsg = true;
		} else if (localName.equals("Message")) {
			in_message = true;
		} else if (localName.equals("AuthCode")) {
			in_auth = true;
		} else if (localName.equals("PNRef")) {
			in_pnref = true;
		} else if (localName.equals("ExtData")) {
			in_ext = true;
		} else if (localName.equals("GetAVSResult")) {
			in_GetAVSResult = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.length() == 0) localName = qName;
		if (localName.equals("Result")) {
			// Each end tag calls its setter once, so two Result elements call
			// setExtractedResultArrayList twice, once with each text.
			myParsedExampleDataSet.setExtractedResultArrayList(nodeData.toString());
			in_result = false;
		} else if (localName.equals("RespMSG")) {
			myParsedExampleDataSet.setExtractedResMsgArrayList(nodeData.toString());
			in_resmsg = false;
		} else if (localName.equals("Message")) {
			myParsedExampleDataSet.setExtractedMessageArrayList(nodeData.toString());
			in_message = false;
		} else if (localName.equals("AuthCode")) {
			myParsedExampleDataSet.setExtractedAuthCodeArrayList(nodeData.toString());
			in_auth = false;
		} else if (localName.equals("PNRef")) {
			myParsedExampleDataSet.setExtractedPnrRefArrayList(nodeData.toString());
			in_pnref = false;
		} else if (localName.equals("ExtData")) {
			myParsedExampleDataSet.setExtractedExtDataArrayList(nodeData.toString());
			in_ext = false;
		} else if (localName.equals("GetAVSResult")) {
			myParsedExampleDataSet.setGetAVSResultArrayList(nodeData.toString());
			in_GetAVSResult = false;
		}
		// Cleared after every end tag, wanted or not, so text of one element never carries into
		// the next.
		nodeData.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Text outside the seven elements is dropped; the parser may deliver one element's text in
		// several calls, and the pieces are appended in order.
		if (in_result || in_resmsg || in_message || in_auth || in_pnref
				|| in_ext || in_GetAVSResult) {
			try {
				nodeData.append(ch, start, length);
			} catch (Exception e) {
				APIBLogs.e("ExampleHandler", new StringBuilder(" :raised in characters()...").append(e.toString()).toString());
			}
		}
	}
}
