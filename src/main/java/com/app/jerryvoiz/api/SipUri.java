package com.app.jerryvoiz.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIP address helpers.
 */
public class SipUri {

	/**
	 * Group 1 is the display name without its quotes, and group 2 is the user part before "@", ">"
	 * or ";". For example, "sip:100@host;transport=udp" gives "100".
	 */
	private static final Pattern CONTACT = Pattern.compile("^(?:\"?([^\"<]*?)\"?\\s*<)?(?:sips?:)?([^@>;]*)(?:@[^>]*)?>?.*$");

	/**
	 * What to show for a contact such as "Name" &lt;sip:user@host&gt;: the display name when
	 * there is one, else the user part.
	 */
	public static String getDisplayedSimpleContact(String uri) {
		if (uri == null) {
			return "";
		}
		Matcher m = CONTACT.matcher(uri.trim());
		if (!m.matches()) {
			return uri;
		}
		String name = m.group(1);
		// A blank name, as in "<sip:100@host>", falls back to the user part.
		return name != null && name.trim().length() > 0 ? name.trim() : m.group(2);
	}
}
