/*
 * Builds auto-logon credentials and a login URL from a numeric user id, a username and a name,
 * through the single shared instance returned by getInstance. buildSFSSPAutoLogonURL first calls
 * buildSFSSPAutoLogonUsername, which lowercases, filters and repairs the username into an
 * id-prefixed email-like string. It then calls buildSFSSPAutoLogonPasswordHash, which hex-encodes
 * an MD5 digest of the name, a fixed word and the id, and substitutes both results into a format
 * string.
 */
package com.syratec.emailupdater;

import java.security.MessageDigest;

public class SFSSPAutoLogonFactory {


	/**
	 * Filtering is applied one character at a time after lowercasing, so uppercase letters survive
	 * as lowercase while spaces, plus signs and other characters are dropped.
	 */
	private static final String ALLOWED_CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyz-_@.";
	private static final String DEFAULT_USERNAME = "username@username.com";
	private static final String DEFAULT_DOMAIN = "@vcc.acme.example";

	private class SFSSPAutoLogonBadUserIdException extends Exception {

		public SFSSPAutoLogonBadUserIdException(String message) {
			super(message);
		}
	}

	private class SFSSPAutoLogonBadDigestException extends Exception {

		public SFSSPAutoLogonBadDigestException(String message) {
			super(message);
		}
	}
	
	/**
	 * Created eagerly and returned by getInstance; the class keeps no per-call state, so one
	 * instance serves every caller.
	 */
	private static SFSSPAutoLogonFactory factory = new SFSSPAutoLogonFactory();

	public String buildSFSSPAutoLogonUsername(long userId, String username)
			throws SFSSPAutoLogonBadUserIdException {
		if (userId <= 0)
			throw new SFSSPAutoLogonBadUserIdException(
					"UserID is null or less than zero!");
		if (username == null || "".equals(username))
			username = DEFAULT_USERNAME;

		username = username.toLowerCase();

		StringBuffer checkedUsername = new StringBuffer();
		for (int i = 0; i < username.length(); i++)
			if (ALLOWED_CHARACTERS.contains(username.subSequence(i, i + 1)))
				checkedUsername.append(username.charAt(i));
		username = checkedUsername.toString();

		// With no @ left after filtering, the whole string is treated as the local part, and
		// DEFAULT_DOMAIN supplies the domain.
		if (!username.contains("@"))
			username += DEFAULT_DOMAIN;
		else {
			String[] parts = username.split("@", 2);
			String userPart = parts[0];
			String domainPart = parts[1];

			// The split limit of 2 leaves any later @ inside the domain part, where it is turned
			// into a label separator.
			if (username.indexOf("@") != username.lastIndexOf("@"))
				domainPart = domainPart.replace('@', '.');

			String[] domains = null;
			if (domainPart.indexOf(".") != -1)
				domains = domainPart.split("\\.");
			else
				domains = new String[] { domainPart };

			for (int i = 0; i < domains.length; i++)
				domains[i] = formatAsValidDomainName(domains[i]);

			if (domains.length < 2)
				domains[0] += ".com";
			else
				domains[domains.length - 1] = formatAsValidTLD(domains[domains.length - 1]);

			StringBuffer checkedDomainname = new StringBuffer();
			for (int i = 0; i < domains.length; i++) {
				checkedDomainname.append(domains[i]);
				if (i != domains.length - 1)
					checkedDomainname.append('.');
			}

			username = userPart + "@" + checkedDomainname.toString();
		}
		username = userId + "_" + username;

		return username;
	}

	public String buildSFSSPAutoLogonPasswordHash(long userId, String name)
			throws SFSSPAutoLogonBadDigestException {
		try {
			MessageDigest md5computer = MessageDigest.getInstance("MD5");
			byte[] password = (name + "Acme" + userId).getBytes();
			md5computer.update(password, 0, password.length);
			byte[] digest = md5computer.digest();
			if (digest == null)
				throw new SFSSPAutoLogonBadDigestException(
						"Cannot compute MD5 digest!");
			StringBuilder strDigest = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading one,
				// giving zero-padded pairs; byte 0x0A gives 266, then "10a", then "0a". Sixteen
				// digest bytes yield 32 characters.
				strDigest.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1).toLowerCase());
			}
			return strDigest.toString();
		} catch (Exception e) {
			throw new SFSSPAutoLogonBadDigestException(
					"No MD5 algorithm available!");
		}
	}

	public String buildSFSSPAutoLogonURL(long userId, String username, String name)
			throws SFSSPAutoLogonBadUserIdException, SFSSPAutoLogonBadDigestException {
		return buildSFSSPAutoLogonURL(null, userId, username, name);
	}

	public String buildSFSSPAutoLogonURL(String base, long userId, String username, String name)
			throws SFSSPAutoLogonBadUserIdException,
			SFSSPAutoLogonBadDigestException {
		username = buildSFSSPAutoLogonUsername(userId, username);
		String pwdHash = buildSFSSPAutoLogonPasswordHash(userId, name);

		
		if (base == null)
			base = "https://na2.salesforce.com/sserv/login.jsp?un=%s&pw=%s&width=1024&height=768&orgId=YOUR_ORG_ID&startURL=&jse=0";
		boolean hasWildCard = base.contains("%s");

		// a valid format holds exactly two "%s" placeholders
		if (hasWildCard
				&& (base.length() - base.replace("%s", "").length()) != 4)
			throw new SFSSPAutoLogonBadUserIdException(
					"Bad string format in \"Company Properties\": " + base);

		// A base without %s is returned unchanged, so the computed username and hash do not appear
		// in the result.
		return hasWildCard ? String.format(base, username, pwdHash) : base;
	}

	public static SFSSPAutoLogonFactory getInstance() {
		return factory;
	}

	/**
	 * Pads a label so it neither starts nor ends with - or _ and has at least two characters;
	 * "-abc_" becomes "a-abc_z" and "y" becomes "y01".
	 */
	protected String formatAsValidDomainName(String domainName) {
		if (domainName.charAt(0) == '_' || domainName.charAt(0) == '-')
			domainName = "a" + domainName;
		if (domainName.charAt(domainName.length() - 1) == '_'
				|| domainName.charAt(domainName.length() - 1) == '-')
			domainName += "z";

		if (domainName.length() < 2)
			domainName += "01";

		return domainName;
	}

	/**
	 * Any label outside this fixed list of eight TLDs is replaced by "com".
	 */
	protected String formatAsValidTLD(String tld) {
		if (!"com".equals(tld) && !"org".equals(tld) && !"net".equals(tld)
				&& !"gov".equals(tld) && !"us".equals(tld)
				&& !"biz".equals(tld) && !"info".equals(tld) && !"ws".equals(tld))
			return "com";
		return tld;
	}
}
