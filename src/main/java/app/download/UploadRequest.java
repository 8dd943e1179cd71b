/*
 * Holds one upload's key, status, URL, listener, optional DataVO and UploadedVO for
 * UploadManager's tasks. The listener is kept only weakly, and equality depends on the key alone.
 */
package app.download;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;

import app.listener.FileDownloadListener;

import java.lang.ref.WeakReference;

public class UploadRequest {
	private String key;
	private int status;
	private String url;
	private WeakReference<FileDownloadListener> listener;
	private DataVO data;
	private UploadedVO uploadedVO;

	public UploadRequest(String key, int status, String url,
			FileDownloadListener listener, DataVO data, boolean b, UploadedVO uploadedVO) {
		this.key = key;
		this.status = status;
		this.url = url;
		// A WeakReference lets the listener be collected while the upload runs. Callers must
		// null-check get().
		this.listener = new WeakReference<FileDownloadListener>(listener);
		this.data = data;
		this.uploadedVO = uploadedVO;
	}
	
	public String getKey() {
		return key;
	}
	
	public int getStatus() {
		return status;
	}
	
	public WeakReference<FileDownloadListener> getListener() {
		return listener;
	}
	
	public DataVO getData() {
		return data;
	}

	public void setStatus(int i) {
		this.status = i;

	}
	public UploadedVO getUploadedVO() {
		return uploadedVO;
	}

	public String getUrl()
	{
		return url;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof UploadRequest) {
			UploadRequest request = (UploadRequest)o;
			// Two requests with the same key are equal regardless of status, URL or listener.
			return key.equals(request.getKey());
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// A constant hash keeps the equals contract, because equal keys give equal hashes. Every
		// request lands in the same hash bucket.
		return 42;
	}
}
