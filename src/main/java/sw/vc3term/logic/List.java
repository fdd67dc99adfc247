/*
 * Holds the terminal list that the SDK's UA returns, looks up entries in it, and fills in map
 * positions for some terminals from a data-center query. loadTermList must run after setClient and
 * before getMe, getTermByName or iterator can return anything, because all three read the shared
 * termMap. updatePosition collects the names of the matching hosts and sends one SQL select
 * through the client's Misc. It then parses the XML reply and writes X and Y into the HostInfo
 * objects held in termMap.
 */
package sw.vc3term.logic;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sw.pub.LogFile;
import sw.pub.PubFun;
import sw.vc3term.sdk.UADef;

class List implements LogicDef.IList {

	/**
	 * One parsed result row; bValid becomes true only after host_name, PosX, PosY and PosZ have
	 * all been read in that order.
	 */
	public static class TermPosition {
		public String TermName;
		public double posX = 0;
		public double posY = 0;
		public double posZ = 0;
		public boolean bValid = false;
	}

	private LogicMainImpl client = null;

	/**
	 * Stays null until loadTermList runs, so each lookup returns null before then.
	 */
	private HashMap<String, UADef.HostInfo> termMap = null;

	public void setClient(LogicMainImpl logic) {
		client = logic;
	}

	public void reset() {
	}

	public void loadTermList() {
		termMap = client.getSdkMain().ua().getTermList();
	}

	/**
	 * Exact, case-sensitive match against the client's user name; null on either side gives false.
	 */
	public boolean isMe(String uri) {
		if (uri != null && client.getUserName() != null) {
			if (uri.compareTo(client.getUserName()) == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int update() {
		// Returns -1 while the SDK chain is not ready; otherwise the UA's result code is passed
		// through.
		if (client == null || client.getSdkMain() == null || client.getSdkMain().ua() == null) {
			return -1;
		}
		return client.getSdkMain().ua().updateList("<version=\"2\">");
	}

	@Override
	public UADef.HostInfo getMe() {
		if (termMap != null) {
			String name = client.getFullName();
			return termMap.get(name);
		} else {
			return null;
		}
	}

	@Override
	public UADef.HostInfo getTermByName(String name) {
		if (termMap != null && name != null) {
			// The MCU prefix is added before lookup, so callers pass the bare name.
			name = client.addMcuPrefix(name);
			return termMap.get(name);
		} else {
			return null;
		}
	}

	@Override
	public Iterator<Map.Entry<String, UADef.HostInfo>> iterator() {
		if (termMap != null) {
			return termMap.entrySet().iterator();
		} else {
			// Callers must check for null when the list has not been loaded.
			return null;
		}
	}

	@Override
	public int updatePosition() {
		// Counts the hosts whose position was set; it is returned even after an exception.
		int iRet = 0;
		try {
			String sqlWhere = "";
			int i = 0;
			boolean bFirst = true;
			Iterator<Map.Entry<String, UADef.HostInfo>> iter = iterator();
			// collect the host names (without domain prefix) of the matching host types
			while (iter != null && iter.hasNext()) {
				Map.Entry<String, UADef.HostInfo> entry = iter.next();
				UADef.HostInfo subinfo = entry.getValue();
				// Only type 2 with subType 9, or type 7, take part.
				if ((subinfo.type == 2 && subinfo.subType == 9) ||
						subinfo.type == 7) {
					if (!bFirst) {
						sqlWhere = sqlWhere + ", ";
					}
					// i counts matched hosts and sizes termList.
					++i;
					// Keeps the text after the first dot, or the whole name when there is none,
					// because indexOf gives -1. Quotes are doubled for the SQL literal, so "a.b'c"
					// becomes 'b''c'.
					String hostname = subinfo.hostName.substring(subinfo.hostName.indexOf(".") + 1).replace("'", "''");
					sqlWhere = sqlWhere + "'" + hostname + "'";
					if (bFirst) {
						bFirst = false;
					}
				}
			}
			if (sqlWhere.isEmpty()) {
				return 0;
			}

			TermPosition[] termList = new TermPosition[i];
			Misc.DataCenterResultInfo resultInfo = new Misc.DataCenterResultInfo();
			String sSql = "Sender=\r\nType=DBAccess\r\nCmd=SQLSelect\r\nID=\r\nTable=vc3_host_list\r\nResultFormat=ValueInAttr\r\n"
					+ "SQLString=SELECT host_name,PosX,PosY,PosZ FROM vc3_host_list where host_name in(" + sqlWhere
					+ ")";
			int lRet = client.getMisc().sendToCenter(sSql, 7, false, 0, null, 0, resultInfo);
			if (lRet < 0 || resultInfo.sResult.isEmpty() || resultInfo.byteLen <= 0) {
				return 0;
			}

			// The reply has header lines before the XML; the +2 skips the CRLF, and an XML start
			// at position 0 or a missing one yields 0.
			int nXmlStart = resultInfo.sResult.indexOf("\r\n<");
			if (nXmlStart <= 0) {
				return 0;
			}
			String szContent = resultInfo.sResult.substring(nXmlStart + 2);

			ByteArrayInputStream xmlStream = new ByteArrayInputStream(szContent.getBytes("GBK"));

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Rejects a DOCTYPE when the parser supports this feature; otherwise parsing goes
				// on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// parser does not support this feature
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlStream);
			Element registernode = doc.getDocumentElement();

			NodeList childNodes = registernode.getChildNodes();

			// i is reused to count result elements with at least four attributes, each taking slot
			// i-1.
			i = 0;
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node node = childNodes.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					if (elem.getAttributes().getLength() < 4) {
						continue;
					}
					++i;

					// Attributes are read by position 0 to 3 and their names checked. A mismatch
					// leaves the slot null or with bValid false.
					Node subNode = elem.getAttributes().item(0);
					String nodename = subNode.getNodeName();
					if (nodename == null || !nodename.equalsIgnoreCase("host_name")) {
						continue;
					}
					String strHost = subNode.getNodeValue();
					if (strHost.isEmpty()) {
						continue;
					}
					termList[i - 1] = new TermPosition();
					termList[i - 1].TermName = subNode.getNodeValue();

					subNode = elem.getAttributes().item(1);
					nodename = subNode.getNodeName();
					if (nodename == null || !nodename.equalsIgnoreCase("PosX")) {
						continue;
					}
					String strX = subNode.getNodeValue();
					if (strX.isEmpty()) {
						continue;
					}
					termList[i - 1].posX = PubFun.Num.parseDouble(strX, 0.0);

					subNode = elem.getAttributes().item(2);
					nodename = subNode.getNodeName();
					if (nodename == null || !nodename.equalsIgnoreCase("PosY")) {
						continue;
					}
					String strY = subNode.getNodeValue();
					if (strY.isEmpty()) {
						continue;
					}
					termList[i - 1].posY = PubFun.Num.parseDouble(strY, 0.0);

					subNode = elem.getAttributes().item(3);
					nodename = subNode.getNodeName();
					if (nodename == null || !nodename.equalsIgnoreCase("PosZ")) {
						continue;
					}
					strY = subNode.getNodeValue();
					if (strY.isEmpty()) {
						continue;
					}
					termList[i - 1].posZ = PubFun.Num.parseDouble(strY, 0.0);

					termList[i - 1].bValid = true;
				}
			}

			// A second pass compares each host's name, with any dot prefix removed, against the
			// valid rows. The first match copies X and Y into the HostInfo and stops the inner
			// loop.
			iter = iterator();
			while (iter != null && iter.hasNext()) {
				Map.Entry<String, UADef.HostInfo> entry = iter.next();
				UADef.HostInfo subinfo = entry.getValue();
				if ((subinfo.type == 2 && subinfo.subType == 9) ||
						subinfo.type == 7) {
					for (int j = 0; j < i; ++j) {
						if (termList[j] != null && termList[j].bValid) {
							String hostname = subinfo.hostName;
							if (subinfo.hostName.contains(".")) {
								hostname = subinfo.hostName.substring(subinfo.hostName.indexOf(".") + 1);
							}
							if (hostname.equals(termList[j].TermName)) {
								subinfo.posX = termList[j].posX;
								subinfo.posY = termList[j].posY;
								++iRet;
								LogFile.i("get Position", hostname + ", x=" + subinfo.posX + ", y=" + subinfo.posY);
								break;
							}
						}
					}
				}
			}
			return iRet;
		} catch (Exception e) {
			// Any exception is logged, and the count reached so far is returned.
			LogFile.i("updatePosition", "catch exception");
		}
		return iRet;
	}
}
