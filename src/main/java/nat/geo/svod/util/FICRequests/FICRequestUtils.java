/*
 * Builds query strings. formatQueryString repeats one name for a list of values.
 * getEncryptionToken returns either "?skip=1" or "?token=" followed by a SHA-1 hex digest of the
 * percent-encoded params plus a fixed suffix.
 */
package nat.geo.svod.util.FICRequests;

import android.net.Uri;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class FICRequestUtils {

	public static String formatQueryString(String singleParamName, ArrayList<String> values) {
		String result = "?";

		// Example: name "id" with values ["a b", "c"] gives "?id=a+b&id=c", and an empty list
		// gives just "?".
		for (Iterator<String> iterator = values.iterator(); iterator.hasNext();) {
			try {
				String value = iterator.next();
				result += URLEncoder.encode(singleParamName, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + (iterator.hasNext() ? "&" : "");
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static String getEncryptionToken(TreeMap<String, String> params) {
		return getEncryptionToken(params, true);
	}

	public static String getEncryptionToken(TreeMap<String, String> params, boolean useEncodedRequests) {

		String result;

		if (!useEncodedRequests)
			result = "?skip=1";
		else {

			String concatenatedString = "";
			// Pairs join with no separator, in TreeMap key order, so {b=2, a=1} gives "a=1b=2".
			// Null params leave an empty string before the suffix.
			if (params != null) {
				Set<Entry<String, String>> set = params.entrySet();
				Iterator<Entry<String, String>> i = set.iterator();
				while (i.hasNext()) {
					Entry mentry = i.next();
					try {
						concatenatedString += Uri.encode(mentry.getKey().toString(), "UTF-8") + "=" + Uri.encode(mentry.getValue().toString(), "UTF-8");
					} catch (Exception e) {
					}
				}
			}

			// Uri.encode leaves "!", "(" and ")" unescaped, so they are percent-encoded here by
			// hand.
			concatenatedString = concatenatedString.replace("!", "%21");
			concatenatedString = concatenatedString.replace("(", "%28");
			concatenatedString = concatenatedString.replace(")", "%29");

			concatenatedString += "YOUR_REQUEST_TOKEN_SALT";

			try {
				// If hashing throws, the unhashed string is used as the token.
				concatenatedString = sha1(concatenatedString);
			} catch (Exception e) {
			}

			result = "?token=" + concatenatedString;
		}

		return result;
	}

	private static String sha1(String input) throws NoSuchAlgorithmException {
		MessageDigest mDigest = MessageDigest.getInstance("SHA1");
		byte[] result = mDigest.digest(input.getBytes());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			// Adding 0x100 forces three hex digits and dropping the first keeps two: byte 0x0a
			// gives 266, then "10a", then "0a".
			sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
		}

		return sb.toString();
	}
}
