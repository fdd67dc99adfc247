/*
 * Sends one HTTP/1.1 request per socket and retries once with a Digest Authorization header when
 * the server answers 401. A caller runs initRequest, optionally setContent, and then send. send
 * builds the text through formatRequest and writes it over a new connection; on a 401,
 * parseChallenge stores realm, nonce, qop, algorithm and opaque in the instance. These challenge
 * fields and nonceCount survive later initRequest calls, so a reused instance adds Authorization
 * to its first attempt, and each formatted request raises nonceCount. The Digest hashes are MD5
 * digests written as lowercase hex bytes.
 */
package sw.pub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SwHttpConnect {
	public static final String DELETE = "DELETE";
	public static final String GET = "GET";
	public static final String HEAD = "HEAD";
	public static final String OPTIONS = "OPTIONS";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	public static final String TRACE = "TRACE";

	private String host = "";
	private int port = 80;
	private String username = "";
	private String password = "";

	private String authType = "Digest";

	private String qop = "";
	private String realm = "";
	private String nonce = "";
	private String algorithm = "md5";
	private String cnonce = "";
	/**
	 * Raised by every buildAuthHeader call and reset to 0 by each new challenge; it is sent as
	 * eight decimal digits.
	 */
	private int nonceCount = 0;
	private String opaque = "";
	private String uri = "";
	private String method = "GET";
	private String headers = "";
	private String contentType = "";
	private String content = "";
	private int responseCode = 0;

	private int parseResponseCode(byte[] response, int length) {
		int result = 0;
		// Only the first 20 bytes of the array are decoded, which hold the start of the status
		// line. "HTTP/1.1 401 Unauthorized" has spaces at 8 and 12, giving 401. Text not starting
		// with "HTTP/", or with no numeric code, returns 0.
		String reply = new String(response, 0, 20);
		if (reply.indexOf("HTTP/") == 0) {
			int ix_code_s = reply.indexOf(" ");
			int ix_code_e = reply.indexOf(" ", ix_code_s + 1);
			if (ix_code_s != -1 && ix_code_e != -1 && ix_code_e > ix_code_s) {
				try {
					result = Integer.parseInt(reply.substring(ix_code_s + 1, ix_code_e));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private void parseChallenge(byte[] response, int length) {
		int index = 0;
		String auth_line = null;
		String resp = new String(response, 0, length);
		// Only the first WWW-Authenticate line is read. With none, or no CRLF after it, the stored
		// challenge is left as it is.
		int ix = resp.indexOf("WWW-Authenticate:", 0);
		int ex = resp.indexOf("\r\n", ix);
		if (ix >= 0 && ex > ix) {
			auth_line = resp.substring(ix, ex);
		} else {
			return;
		}

		// Each new challenge resets the client nonce, the count and opaque, so the first request
		// after it sends nc 00000001.
		cnonce = "d196957786b4338da37dc09e877ab17c";
		nonceCount = 0;
		opaque = "";

		// Splits on spaces and commas outside quotes, so a quoted value containing either stays
		// whole.
		String[] part = auth_line.split("[ ,]+(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		for (index = 0; index < part.length; index++) {
			// The header name itself is the first token and matches no branch; token names are
			// compared case-sensitively.
			if (part[index].compareTo("Digest") == 0) {
				authType = "Digest";
			} else if (part[index].compareTo("Basic") == 0) {
				authType = "Basic";
			} else if (part[index].indexOf("qop=") == 0) {
				qop = part[index].substring("qop=".length());
				qop = unquote(qop, '\"');
				// A quoted list such as "auth,auth-int" stays one token through the split above.
				// After unquoting it is split here, and auth is chosen when offered, else the
				// first entry.
				String[] qops = qop.split("\\s*,\\s*");
				qop = Arrays.asList(qops).contains("auth") ? "auth" : qops[0];
			} else if (part[index].indexOf("realm=") == 0) {
				realm = part[index].substring("realm=".length());
				realm = unquote(realm, '\"');
			} else if (part[index].indexOf("nonce=") == 0) {
				nonce = part[index].substring("nonce=".length());
				nonce = unquote(nonce, '\"');
			} else if (part[index].indexOf("algorithm=") == 0) {
				algorithm = part[index].substring("algorithm=".length());
				// Lowercased before unquoting, so "MD5-sess" and "md5-sess" both select the
				// session variant in DigestCalcHA1.
				algorithm = algorithm.toLowerCase();
				algorithm = unquote(algorithm, '\"');
			} else if (part[index].indexOf("opaque=") == 0) {
				opaque = part[index].substring("opaque=".length());
				opaque = unquote(opaque, '\"');
			}
		}
	}

	/**
	 * Appends one header line to those built by initRequest. The next initRequest discards it, so
	 * call this after initRequest.
	 */
	public void addHeaderField(String key, String value) {
		headers += String.format("%s: %s\r\n", key, value);
	}

	/**
	 * Order is request line, headers, Authorization, length and type, blank line, then body.
	 * Content-Length counts the bytes of the body in the default charset.
	 */
	public String formatRequest() {
		String request;

		request = String.format("%s %s HTTP/1.1\r\n", method, uri);
		request += headers;
		// buildAuthHeader runs on every call, so formatting twice raises nonceCount twice.
		request += buildAuthHeader();
		if (this.content != null && !this.content.isEmpty()) {
			request += String.format("Content-Length: %d\r\n", this.content.getBytes().length);
			request += String.format("Content-Type: %s\r\n", this.contentType);
		}
		request += "\r\n";
		if (this.content != null && !this.content.isEmpty()) {
			request += this.content;
		}

		return request;
	}

	/**
	 * Returns "" until a challenge has supplied realm and nonce and a username is set, so the
	 * first request goes out without credentials. Otherwise the count rises by one and is
	 * formatted to 8 digits, so the first use gives "00000001".
	 */
	private String buildAuthHeader() {
		String auth_field = "";
		if (username == null || username.isEmpty() || realm == null || realm.isEmpty() || nonce == null
				|| nonce.isEmpty()) {
			return "";
		}

		this.nonceCount += 1;
		String nc_str = String.format("%08d", this.nonceCount);

		byte[] ha1_hex = DigestCalcHA1(
				this.algorithm, this.username, this.realm, this.password, this.nonce, this.cnonce);
		// For auth-int, the last argument carries H(entity-body).
		String body_hash = md5Hex(this.content == null ? "" : this.content);
		byte[] digest = DigestCalcResponse(ha1_hex,
				this.nonce, nc_str, this.cnonce, this.qop, this.method, this.uri, body_hash);
		String digest_str = new String(digest);
		String opaque_str = this.opaque.isEmpty() ? "" : String.format(", opaque=\"%s\"", this.opaque);

		// Without qop, the header leaves out cnonce, nc and qop, matching the shorter response
		// hash that DigestCalcResponse builds for an empty qop.
		if (this.qop.isEmpty()) {
			auth_field = String.format("Authorization: Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\"%s\r\n",
					this.username, this.realm, this.nonce, this.uri,
					digest_str, opaque_str);
		} else {
			auth_field = String.format(
					"Authorization: Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", cnonce=\"%s\", nc=%s, qop=\"%s\", response=\"%s\"%s\r\n",
					this.username, this.realm, this.nonce, this.uri,
					this.cnonce, nc_str, this.qop, digest_str, opaque_str);
		}

		return auth_field;
	}

	/**
	 * Expects a non-empty string. When it starts and ends with c, the first and last characters are
	 * dropped.
	 */
	private String unquote(String str, char c) {
		String ret = str;
		if (str.length() >= 2 && str.charAt(0) == c && str.charAt(str.length() - 1) == c) {
			ret = str.substring(1, str.length() - 1);
		}

		return ret;
	}

	// CALCULATE H(A1)
	public static byte[] DigestCalcHA1(
			String pszAlg,
			String pszUserName,
			String pszRealm,
			String pszPassword,
			String pszNonce,
			String pszCNonce) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (md5 == null) {
			return null;
		}

		// Hashes username:realm:password. For md5-sess, the 16-byte digest is hashed again with
		// nonce and cnonce. The result comes back as 32 hex ASCII bytes.
		md5.update(pszUserName.getBytes());
		md5.update((byte) ':');
		md5.update(pszRealm.getBytes());
		md5.update((byte) ':');
		md5.update(pszPassword.getBytes());

		byte[] HA1 = md5.digest();
		if (pszAlg.compareTo("md5-sess") == 0) {
			md5.reset();
			md5.update(HA1);
			md5.update((byte) ':');
			md5.update(pszNonce.getBytes());
			md5.update((byte) ':');
			md5.update(pszCNonce.getBytes());
			HA1 = md5.digest();
		}

		return toHexBytes(HA1);
	}

	// CALCULATE RESPONSE
	public static byte[] DigestCalcResponse(
			byte[] HA1, /* H(A1) */
			String pszNonce, /* nonce from server */
			String pszNonceCount, /* 8 digits */
			String pszCNonce, /* client nonce */
			String pszQop, /* qop-value: "", "auth", "auth-int" */
			String pszMethod, /* method from the request */
			String pszDigestUri, /* requested URL */
			String pszHEntity) {

		// Returns null if MD5 is unavailable. Otherwise it returns the 32 hex bytes of
		// MD5(HA1:nonce:HA2), with nc:cnonce:qop: inserted before HA2 whenever qop is non-empty.
		// HA1 must already be hex, as DigestCalcHA1 returns it.
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (md5 == null) {
			return null;
		}
		// calculate H(A2)
		md5.update(pszMethod.getBytes());
		md5.update((byte) ':');
		md5.update(pszDigestUri.getBytes());
		// For auth-int, the last argument is taken as H(entity-body) and appended to A2.
		if (pszQop.compareTo("auth-int") == 0) {
			md5.update((byte) ':');
			md5.update(pszHEntity.getBytes());
		}
		byte[] ha2_byte = md5.digest();
		// HA2 enters the response hash in its hex form, not as raw digest bytes.
		byte[] HA2 = toHexBytes(ha2_byte);

		// calculate response
		md5.reset();
		md5.update(HA1);
		md5.update((byte) ':');
		md5.update(pszNonce.getBytes());
		md5.update((byte) ':');

		// An empty qop selects the shorter form with no count, client nonce or qop.
		if (!pszQop.isEmpty()) {
			md5.update(pszNonceCount.getBytes());
			md5.update((byte) ':');
			md5.update(pszCNonce.getBytes());
			md5.update((byte) ':');
			md5.update(pszQop.getBytes());
			md5.update((byte) ':');
		}

		md5.update(HA2);
		byte[] respHASH = md5.digest();
		byte[] Response = toHexBytes(respHASH);

		return Response;
	}

	private static byte[] toHexBytes(byte[] md5_hash) {
		// Each input byte becomes two lowercase ASCII hex digits, high nibble first, so 0xA3 gives
		// 'a','3' and a 16-byte MD5 digest yields 32 bytes. Masking with 0xf after the shift
		// undoes the sign extension of negative bytes.
		byte[] hex_bytes = new byte[md5_hash.length * 2];
		byte hex_byte;

		for (int i = 0; i < md5_hash.length; ++i) {
			hex_byte = (byte) ((md5_hash[i] >> 4) & 0xf);
			if (hex_byte <= 9) {
				hex_byte += '0';
			} else {
				hex_byte = (byte) (hex_byte + 'a' - 10);
			}
			hex_bytes[i * 2] = hex_byte;

			hex_byte = (byte) (md5_hash[i] & 0xf);
			if (hex_byte <= 9) {
				hex_byte += '0';
			} else {
				hex_byte = (byte) (hex_byte + 'a' - 10);
			}
			hex_bytes[i * 2 + 1] = hex_byte;
		}

		return hex_bytes;
	}

	private static String md5Hex(String text) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Hashes the default-charset bytes of text and returns "" if MD5 is unavailable.
			return new String(toHexBytes(md5.digest(text.getBytes())));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	public void initRequest(String path, String method, String host, int port, String username, String password) {
		this.uri = path;
		// A null or empty method falls back to GET. A null or empty host, user or password, and a
		// port of 0, keep the values already stored, so only the path is always replaced.
		this.method = method == null || method.isEmpty() ? SwHttpConnect.GET : method;

		if (host != null && !host.isEmpty()) {
			this.host = host;
		}
		if (username != null && !username.isEmpty()) {
			this.username = username;
		}
		if (password != null && !password.isEmpty()) {
			this.password = password;
		}
		if (port != 0) {
			this.port = port;
		}

		// Headers are rebuilt here, dropping any added with addHeaderField, while the stored
		// challenge is kept.
		this.headers = "";
		this.headers += "Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, */*\r\n";
		this.headers += "Accept-Language: zh-cn\r\n";
		this.headers += "Accept-Encoding: gzip, deflate\r\n";
		this.headers += "User-Agent: Mozilla/4.0\r\n";
		// Uses the stored host, so a null or empty argument keeps the previous one.
		this.headers += String.format("Host: %s\r\n", this.host);
		this.headers += "Connection: Keep-Alive\r\n";

		// Body and last status are cleared, so setContent must come after initRequest.
		this.contentType = "";
		this.content = "";
		this.responseCode = 0;
	}

	public void setContent(String contentType, String content) {
		this.contentType = contentType;
		this.content = content;
	}

	/**
	 * Sends the formatted request and, if the reply status is 401, formats the request again and
	 * sends it once more. By then parseChallenge has stored the challenge, so the retry carries
	 * Authorization. A second 401 is returned as it is, and the result is the byte count of the
	 * last read, or -1.
	 */
	public int send(byte[] response, int response_len) {
		String req = this.formatRequest();
		byte[] req_bytes = req.getBytes();
		int res_len = this.send(req_bytes, req_bytes.length, response, response_len);
		if (401 == this.parseResponseCode(response, res_len)) {
			req = this.formatRequest();
			req_bytes = req.getBytes();
			res_len = this.send(req_bytes, req_bytes.length, response, response_len);
		}

		return res_len;
	}

	/**
	 * Opens a new socket for each call, with 1000 ms limits for the connect and for each read, and
	 * closes it before returning. A single read fills response, so a reply longer than one read or
	 * than response_len is cut. Returns -1 on any failure or when no response buffer is given;
	 * responseCode is only updated when a buffer is given.
	 */
	public int send(byte[] request, int request_len, byte[] response, int response_len) {
		int res_len = -1;
		Socket m_cSocket = null;

		try {
			InetSocketAddress m_cSocAddr = new InetSocketAddress(this.host, this.port);
			m_cSocket = new Socket();
			m_cSocket.setSoLinger(false, 0);
			m_cSocket.setTcpNoDelay(true);
			m_cSocket.setSoTimeout(1000);
			m_cSocket.connect(m_cSocAddr, 1000);
			if (m_cSocket.isConnected() == true) {
				DataOutputStream dos = new DataOutputStream(m_cSocket.getOutputStream());
				DataInputStream din = new DataInputStream(m_cSocket.getInputStream());

				dos.write(request, 0, request_len);

				if (response != null && response_len > 0) {
					res_len = din.read(response, 0, response_len);
					this.responseCode = this.parseResponseCode(response, res_len);
					// A 401 stores the challenge here, so that the retry in send(byte[], int) can
					// answer it.
					if (401 == this.responseCode) {
						this.parseChallenge(response, res_len);
					}
				}
			} else {
 				System.out.println("connect host failed, ip=" + this.host + ", port=" +
						this.port);
			}
			// The finally block closes the socket again, which also covers the exception path; a
			// second close on a closed socket has no effect.
			m_cSocket.close();

		} catch (Exception e) {
			System.out.println("exception|" + e.toString());
		} finally {
			if (m_cSocket != null) {
				try {
					m_cSocket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return res_len;
	}
}
