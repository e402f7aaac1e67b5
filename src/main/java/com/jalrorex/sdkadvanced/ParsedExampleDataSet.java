/*
 * Holds seven growing string lists, one per reply field; each set method appends a value and each
 * get method hands out its list.
 */
package com.jalrorex.sdkadvanced;

import java.util.ArrayList;

/**
 * What ExampleHandler collects from a gateway reply: one list for each element, in the order the
 * elements came.
 */
class ParsedExampleDataSet {

	private ArrayList<String> mResultArrayList = new ArrayList<String>();
	private ArrayList<String> mResMsgArrayList = new ArrayList<String>();
	private ArrayList<String> mMessageArrayList = new ArrayList<String>();
	private ArrayList<String> mAuthCodeArrayList = new ArrayList<String>();
	private ArrayList<String> mPnrRefArrayList = new ArrayList<String>();
	private ArrayList<String> mExtDataArrayList = new ArrayList<String>();
	private ArrayList<String> mGetAVSResultArrayList = new ArrayList<String>();

	/**
	 * Each call appends rather than replaces, so a reply with two elements of one name leaves two
	 * entries, in order.
	 */
	void setExtractedResultArrayList(String value) {
		mResultArrayList.add(value);
	}

	/**
	 * Returns the field itself, so a caller's changes show in later reads.
	 */
	ArrayList<String> getExtractedResultArrayList() {
		return mResultArrayList;
	}

	void setExtractedResMsgArrayList(String value) {
		mResMsgArrayList.add(value);
	}

	ArrayList<String> getExtractedResMsgArrayList() {
		return mResMsgArrayList;
	}

	void setExtractedMessageArrayList(String value) {
		mMessageArrayList.add(value);
	}

	ArrayList<String> getExtractedMessageArrayList() {
		return mMessageArrayList;
	}

	void setExtractedAuthCodeArrayList(String value) {
		mAuthCodeArrayList.add(value);
	}

	ArrayList<String> getExtractedAuthCodeArrayList() {
		return mAuthCodeArrayList;
	}

	void setExtractedPnrRefArrayList(String value) {
		mPnrRefArrayList.add(value);
	}

	ArrayList<String> getExtractedPnrRefArrayList() {
		return mPnrRefArrayList;
	}

	void setExtractedExtDataArrayList(String value) {
		mExtDataArrayList.add(value);
	}

	ArrayList<String> getExtractedExtDataArrayList() {
		return mExtDataArrayList;
	}

	/**
	 * Named unlike the others, but it appends the same way.
	 */
	void setGetAVSResultArrayList(String value) {
		mGetAVSResultArrayList.add(value);
	}

	/**
	 * Empty, not null, when the reply had no such element, since every list is made with the
	 * object.
	 */
	ArrayList<String> getGetAVSResultArrayList() {
		return mGetAVSResultArrayList;
	}
}
