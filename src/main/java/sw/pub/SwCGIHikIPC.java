/*
 * Reads and writes device settings as XML over HTTP, opening a fresh SwHttpConnect for each call
 * with the host, port and credentials stored by SetHost. Replies are read into an 8192-byte
 * buffer, so longer ones are cut. queryParam and modifyParam work on the XML text by plain tag
 * search, without parsing it.
 */
package sw.pub;

public class SwCGIHikIPC {
	private String host = "";
	private int port = 80;
	private String username = "";
	private String password = "";
	
	public void SetHost(String host, int port, String username, String password) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}
	
    public String getConfig(String uri) {
        String xml_data = "";
        SwHttpConnect conn = new SwHttpConnect();
        conn.initRequest(uri, SwHttpConnect.GET, this.host, this.port, this.username, this.password);
        
        byte[] rsp = new byte[8192];
        int  rsp_len = conn.send(rsp, rsp.length);
        // Only a 200 reply with data is kept. The XML part starts at "<?xml", and the index must
        // be above 0, which holds when a status line and headers come before it.
        if(200 == conn.getResponseCode() && rsp_len>0) {
            String rsp_data = new String(rsp, 0, rsp_len);
            int index = rsp_data.indexOf("<?xml");
            if(index > 0) {
                xml_data = rsp_data.substring(index);
            }
        }
        
        return xml_data;
    }
    
    public String insertKeyFrame(int channel){
    	String url = String.format("/Streaming/channels/%d/requestKeyFrame", channel);
    	return putConfig(url, null);
    }
    
    /**
     * Replaces the text between the first <param> and its closing tag, so "<a>1</a>" with a and 2
     * gives "<a>2</a>". replace swaps every copy of that opening tag plus its old value, and a
     * missing tag returns xml unchanged.
     */
    public static String modifyParam(String xml, String param, String data){
        String out = xml;
        int ix = 0;
        int ex = 0;
        String ix_str = String.format("<%s>", param);
        ix = xml.indexOf(ix_str);
        if(ix>=0){
            String ex_str = String.format("</%s>", param);
            ex = xml.indexOf(ex_str, ix+1);
            if(ex>ix){
                String old = xml.substring(ix, ex);
                String nw  = String.format("<%s>%s", param, data);
                out = out.replace(old, nw);
            }
        }
        return out;
    }
    
    public static String queryParam(String xml, String param){
        int ix = 0;
        int ex = 0;
        String out = "";
        String ix_str = String.format("<%s>", param);
        ix = xml.indexOf(ix_str);
        if(ix>=0){
            String ex_str = String.format("</%s>", param);
            ex = xml.indexOf(ex_str, ix+1);
            if(ex>ix){
                // Tags with attributes, such as <a x="1">, do not match the search, so "" comes
                // back.
                out = xml.substring(ix+ix_str.length(), ex);
            }
        }
        return out;
    }
    
    public String putConfig(String uri, String syscfg_xml) {
        String rsp_data = "";
        SwHttpConnect conn = new SwHttpConnect();
        conn.initRequest(uri, SwHttpConnect.PUT, this.host, this.port, this.username, this.password);
        conn.setContent("application/xml", syscfg_xml);
        
        byte[] rsp = new byte[8192];
        int rsp_len = conn.send(rsp, rsp.length);
        // The raw reply, headers included, is returned whatever the status.
        if(rsp_len > 0) rsp_data = new String(rsp, 0, rsp_len);
        return rsp_data;
    }
}
