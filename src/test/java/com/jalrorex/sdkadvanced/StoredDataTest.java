/*
 * Checks what the SDK writes to storage, using its real classes under Robolectric. It covers
 * encryption of strings and bytes, preference defaults, a transaction type change in the local
 * database and the signature screen saving a PNG to a transaction row. Each test starts from the
 * fresh singletons that the base class's @Before sets up.
 */
package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the SDK stores: encrypted values, and the customer's signature. */
public class StoredDataTest extends SdkTestCase {

	@Test
	public void cryptoRulesThatSearchAndPreferencesRestOn() {
		// Encryption must be deterministic: the same plain text gives the same string each time,
		// and a change of one digit gives a different one. Only then can an encrypted value be
		// matched by plain equality.
		String stored = StringCrypto.getEncryptedString("xxxxxxxxxxxx1111");
		assertNotEquals("xxxxxxxxxxxx1111", stored);
		assertEquals(stored, StringCrypto.getEncryptedString("xxxxxxxxxxxx1111"));
		assertNotEquals(stored, StringCrypto.getEncryptedString("xxxxxxxxxxxx1112"));
		assertEquals("xxxxxxxxxxxx1111", StringCrypto.getUncryptedString(stored));
		// An empty string must round-trip to an empty string, not to null.
		assertEquals("", StringCrypto.getUncryptedString(StringCrypto.getEncryptedString("")));
		assertNull(StringCrypto.getEncryptedString(null));
		assertNull(StringCrypto.getUncryptedString(null));
		// Plain values that were never encrypted, such as "false" or "0.00", decrypt to null
		// instead of being passed through.
		assertNull(StringCrypto.getUncryptedString("false"));
		assertNull(StringCrypto.getUncryptedString("0.00"));
		// Replacing the last four characters of a valid encrypted value must also give null, so a
		// damaged value is rejected as a whole.
		assertNull(StringCrypto.getUncryptedString(stored.substring(0, stored.length() - 4) + "AAAA"));
		// The bytes begin with the PNG signature, the same shape as a stored signature image, and
		// must come back unchanged after encryption and decryption.
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		assertArrayEquals(image, StringCrypto.decryptByteArray(StringCrypto.encryptByteArray(image)));
		assertNull(StringCrypto.decryptByteArray(null));

		APIBSharedPreferences preferences = APIBSharedPreferences.getInstance(merchant);
		// A key that was never saved, read with the default "false", comes back as an empty string
		// rather than as that default.
		assertEquals("", preferences.getPreference("pnr", "false"));
		preferences.savePreference("pnr", "1001");
		assertEquals("1001", preferences.getPreference("pnr", ""));
	}

	@Test
	public void typeChangeKeepsExtraDataAndStampsTheHourOfTheDay() {
		TimeZone zone = TimeZone.getDefault();
		// The offset below is (15 - utcHour + 36) % 24 - 12, which falls between -12 and +11. For
		// utcHour 20 it is 31 % 24 - 12 = -5, giving local hour 15. For utcHour 3 it is 48 % 24 -
		// 12 = -12, giving 3 - 12, which is 15 on the previous day. The +36 keeps the dividend
		// positive, since its smallest value is 15 - 23 + 36 = 28.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// A zone where it is now about three in the afternoon.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 36) % 24 - 12)));
		try {
			HashMap<String, String> sale = new HashMap<String, String>();
			sale.put("transaction_type", "Sale");
			sale.put("card_number", "4111111111111111");
			sale.put("amount", "12.34");
			// Extra data is set on the sale so the test can check that it survives the change of
			// type.
			sale.put("extra_data", "<Force>T</Force>");
			int id = DatabaseTransactions.getInstance().saveInitialData(merchant, sale);
			// The returned value is the unique id of the changed row, and the query below looks
			// the row up by that id.
			String voided = DatabaseTransactions.getInstance().changeTransactionType(merchant, "Void", id + "", null, "A2", "P2", true);

			// The database file is opened directly so the stored columns can be read as they are.
			// extra_data comes back encrypted and is decrypted below.
			Cursor row = new Database(merchant, "transactionsdata.db", null, 1).getReadableDatabase().rawQuery(
					"SELECT extra_data, email_date FROM transactionsdata WHERE transaction_unique_id = ?", new String[] { voided });
			row.moveToFirst();
			assertEquals("<Force>T</Force>", StringCrypto.getUncryptedString(row.getString(0)));
			// Characters 11 and 12 of email_date must hold the hour. With the local clock near
			// 15:00, a value of 13 or more shows a 24-hour hour was stamped; a 12-hour value such
			// as 03 would fail. The raw value is the failure message.
			assertTrue(row.getString(1), Integer.parseInt(row.getString(1).substring(11, 13)) >= 13);
			row.close();
		} finally {
			// The default zone is process-wide, so it is restored even if an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void signatureIsAskedForThenStoredAsPng() {
		HashMap<String, String> sale = new HashMap<String, String>();
		sale.put("transaction_type", "Sale");
		sale.put("card_number", "4111111111111111");
		sale.put("amount", "12.34");
		// The sale row is saved first, so the signature screen has a row id to store the image
		// under.
		int id = DatabaseTransactions.getInstance().saveInitialData(merchant, sale);
		Intent intent = new Intent(merchant, ActivitySignatureScreen.class);
		intent.putExtra("savedposition", id + "");
		intent.putStringArrayListExtra("forReceiptRequest",
				new ArrayList<String>(Arrays.asList(id + "", "4111111111111111", "", "Visa", "A1", "12.34", "Sale", "")));
		intent.putExtra(" ", "bancard@apia@na");
		ActivitySignatureScreen screen = Robolectric.buildActivity(ActivitySignatureScreen.class, intent).setup().get();

		// Pressing OK before anything is drawn must only show the toast and store nothing.
		screen.findViewById(APIBR.id.signature_screen_ok_button).performClick();
		// The toast uses a custom view, so its text is read from the message view inside it.
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(APIBR.id.toast_message_tv);
		assertEquals("Please Sign", message.getText().toString());
		assertNull(DatabaseTransactions.getInstance().getSignature(merchant, id));

		// One drawn stroke counts as a signature, so the second OK press goes through.
		sign(screen);
		screen.findViewById(APIBR.id.signature_screen_ok_button).performClick();

		byte[] png = DatabaseTransactions.getInstance().getSignature(merchant, id);
		// Only the first four bytes are compared, which is enough to show a PNG was stored.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		// next asserts that the e-mail receipt screen was started and builds it.
		next(screen, ActivityEmailReceipt.class);
	}
}
