package cn.brirovia.ad.http;

/**
 * Events of an HttpHandler request.
 */
public interface HttpListener {
	public void startHttpConnection();
	public void finishHttpConnection(byte[] data);
	public void errorHttpConnection(Exception e);
}
