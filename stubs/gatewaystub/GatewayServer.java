package gatewaystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the payment gateway and the receipts service, which can't be reached from here: a
 * small HTTP server on 127.0.0.1 that answers what the SDK sends, keeping its state in memory.
 * ProcessCreditCard takes Sale, Auth, Force, Void and Return; the receipts SOAP takes
 * UploadReceipt and UpdateReceipt (it keeps the address, and sends no mail). The address on file
 * for a card, which the AVS check compares the Zip and Street with, is set by addCardholder.
 * Run on its own: java gatewaystub.GatewayServer PORT USERNAME PASSWORD
 */
public final class GatewayServer {

	/** One approved transaction, by its PNRef. */
	private static final class Transaction {
		String type;
		String card;
		String amount;
		String invoice;
		long refundedCents;
		boolean voided;
		boolean captured;
	}

	private static final Pattern TRACK1 = Pattern.compile("%?B(\\d{12,19})\\^[^^]*\\^(\\d{4})");
	private static final Pattern TRACK2 = Pattern.compile(";?(\\d{12,19})=(\\d{4})");

	private final HttpServer server;
	private final String userName;
	private final String password;
	private final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
	private final Map<String, String[]> cardholders = new HashMap<String, String[]>();
	private final Map<String, String> receiptEmails = new HashMap<String, String>();
	private int nextNumber = 1000;

	public GatewayServer(int port, String userName, String password) throws IOException {
		this.userName = userName;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ws/transact.asmx/ProcessCreditCard", this::processCreditCard);
		server.createContext("/pal/receipts2/soap-server.php", this::receipts);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		GatewayServer gateway = new GatewayServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("gateway and receipts service on http://127.0.0.1:" + gateway.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The billing address on file for a card, which the AVS check compares with. */
	public synchronized void addCardholder(String cardNumber, String zip, String street) {
		cardholders.put(cardNumber, new String[] { zip, street });
	}

	/** The address a receipt is to be e-mailed to, or null. */
	public synchronized String getReceiptEmail(String receiptId) {
		return receiptEmails.get(receiptId);
	}

	private void processCreditCard(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : read(exchange).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		String reply;
		synchronized (this) {
			reply = transact(form);
		}
		respond(exchange, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response>" + reply + "</Response>");
	}

	private String transact(Map<String, String> form) {
		if (!userName.equals(form.get("GlobalUserName")) || !password.equals(form.get("GlobalPassword"))) {
			return element("Result", "1") + element("RespMSG", "Invalid Login Information");
		}
		String type = form.get("TransType");
		long cents = toCents(form.get("Amount"));
		if (!type.equals("Void") && cents <= 0) {
			return element("Result", "2") + element("RespMSG", "Invalid Argument") + element("Message", "INVLD AMOUNT");
		}
		if (type.equals("Sale") || type.equals("Auth")) {
			return newCharge(type, form, cents);
		}
		Transaction original = transactions.get(form.get("PNRef"));
		if (type.equals("Force") && original != null && original.type.equals("Auth") && !original.captured && !original.voided) {
			original.captured = true;
			return approve(record("Sale", original.card, form.get("Amount"), original.invoice), original.card, "");
		}
		if (type.equals("Void") && original != null && !original.voided) {
			original.voided = true;
			return approve(record("Void", original.card, original.amount, original.invoice), original.card, "");
		}
		if (type.equals("Return") && original != null && original.type.equals("Sale") && !original.voided
				&& original.refundedCents + cents <= toCents(original.amount)) {
			original.refundedCents += cents;
			return approve(record("Return", original.card, form.get("Amount"), original.invoice), original.card, "");
		}
		return decline("Original transaction not found or not eligible");
	}

	private String newCharge(String type, Map<String, String> form, long cents) {
		String card = form.get("CardNum");
		String expiry = form.get("ExpDate");
		String magData = form.get("MagData");
		if (magData != null && magData.length() > 0) {
			// NAB2@format@encoding@ksn@track
			String[] parts = magData.split("@", 5);
			String track = parts[2].equalsIgnoreCase("BASE64")
					? new String(Base64.getDecoder().decode(parts[4]), StandardCharsets.ISO_8859_1)
					: new String(hexToBytes(parts[4]), StandardCharsets.ISO_8859_1);
			Matcher matcher = TRACK1.matcher(track);
			if (!matcher.find()) {
				matcher = TRACK2.matcher(track);
				if (!matcher.find()) {
					return decline("Unreadable card data");
				}
			}
			card = matcher.group(1);
			// Tracks hold YYMM, typed cards MMYY.
			expiry = matcher.group(2).substring(2) + matcher.group(2).substring(0, 2);
		}
		if (!passesLuhn(card)) {
			return decline("Invalid card number");
		}
		if (expiry == null || !expiry.matches("\\d{4}")
				|| YearMonth.of(2000 + Integer.parseInt(expiry.substring(2)), Math.max(1, Math.min(12, Integer.parseInt(expiry.substring(0, 2)))))
						.isBefore(YearMonth.now())) {
			return decline("Card expired");
		}
		String invoice = form.get("InvNum");
		String extData = form.get("ExtData");
		if (extData == null || !extData.contains("<Force>T</Force>")) {
			for (Transaction earlier : transactions.values()) {
				if ((earlier.type.equals("Sale") || earlier.type.equals("Auth")) && earlier.card.equals(card)
						&& toCents(earlier.amount) == cents && earlier.invoice.equals(invoice)) {
					return element("Result", "110") + element("RespMSG", "Duplicate Transaction");
				}
			}
		}
		String avs = "";
		String zip = form.get("Zip");
		if (zip != null && zip.length() > 0) {
			String[] onFile = cardholders.get(card);
			boolean zipMatches = onFile != null && onFile[0].equals(zip);
			boolean streetMatches = onFile != null && onFile[1].equalsIgnoreCase(form.get("Street"));
			avs = element("GetAVSResult", onFile == null ? "U" : zipMatches ? (streetMatches ? "Y" : "Z") : (streetMatches ? "A" : "N"));
		}
		return approve(record(type, card, form.get("Amount"), invoice), card, avs);
	}

	private String record(String type, String card, String amount, String invoice) {
		Transaction transaction = new Transaction();
		transaction.type = type;
		transaction.card = card;
		transaction.amount = amount;
		transaction.invoice = invoice == null ? "" : invoice;
		String pnRef = String.valueOf(++nextNumber);
		transactions.put(pnRef, transaction);
		return pnRef;
	}

	private String approve(String pnRef, String card, String avs) {
		return element("Result", "0") + element("RespMSG", "Approved") + element("Message", "APPROVAL")
				+ element("AuthCode", "A" + pnRef) + element("PNRef", pnRef) + avs
				+ element("ExtData", "CardType=" + cardType(card) + ",BatchNum=1");
	}

	private static String decline(String reason) {
		return element("Result", "12") + element("RespMSG", "Declined") + element("Message", reason);
	}

	private static String cardType(String card) {
		if (card.startsWith("4")) {
			return "Visa";
		} else if (card.startsWith("34") || card.startsWith("37")) {
			return "Amex";
		} else if (card.startsWith("6")) {
			return "Discover";
		} else if (card.startsWith("5") || card.startsWith("2")) {
			return "MasterCard";
		}
		return "Other";
	}

	private static boolean passesLuhn(String card) {
		if (card == null || !card.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < card.length(); i++) {
			int digit = card.charAt(card.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	private static long toCents(String amount) {
		try {
			return Math.round(Double.parseDouble(amount) * 100);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private void receipts(HttpExchange exchange) throws IOException {
		String request = read(exchange);
		String reply;
		synchronized (this) {
			if (request.contains("<ns1:UploadReceipt>")) {
				String id = String.valueOf(++nextNumber);
				receiptEmails.put(id, null);
				reply = "<ns1:UploadReceiptResponse><ns1:receipt_id>" + id + "</ns1:receipt_id></ns1:UploadReceiptResponse>";
			} else if (request.contains("<ns1:UpdateReceipt>") && receiptEmails.containsKey(field(request, "receipt_id"))) {
				receiptEmails.put(field(request, "receipt_id"), field(request, "email_to"));
				reply = "<ns1:UpdateReceiptResponse><ns1:status>Sent</ns1:status></ns1:UpdateReceiptResponse>";
			} else {
				reply = "<SOAP-ENV:Fault><faultstring>Error: unknown receipt</faultstring></SOAP-ENV:Fault>";
			}
		}
		respond(exchange, "application/soap+xml; charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
						+ " xmlns:ns1=\"http://payments.example/SOAP/Receipts\"><SOAP-ENV:Body>" + reply
						+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>");
	}

	private static String field(String xml, String name) {
		int start = xml.indexOf("<ns1:" + name + ">");
		int end = xml.indexOf("</ns1:" + name + ">");
		return start < 0 || end < start ? "" : xml.substring(start + name.length() + 6, end);
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	private static String read(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static void respond(HttpExchange exchange, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
