/*
 * Volley request that uploads one file plus two text fields as a multipart body and reports only
 * the HTTP status code. The constructor builds the parts at once, getBody serialises them into
 * memory, and getBodyContentType returns the entity's content type; both come from the same
 * entity, so the boundary in the header matches the body.
 */
package app.category;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysaro.dronalite.Utils.Utils;

import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartUploadRequest extends Request<Integer> {

	/**
	 * Browser-compatible mode; the parts are added once in the constructor and reused by each
	 * getBody call.
	 */
	public MultipartEntity multipartEntity = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE);

    public final Response.Listener listener;
	public final File file;

	public String data;
	public MultipartUploadRequest(int method, String url,
			Response.Listener<Integer> listener, Response.ErrorListener errorListener,
			File file, String data) {
		super(method, url, errorListener);

		this.listener = listener;
		this.file = file;
		this.data = data;

		// Runs after file and data are assigned, since the parts read both fields.
		buildMultipartBody();
	}


	@Override
	public Response<Integer> parseNetworkResponse(NetworkResponse response) {

		// The status code is the result, as in IntegerRequest; the response body is discarded.
		return Response.success(response.statusCode,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public void deliverResponse(Integer bitmap) {

		listener.onResponse(bitmap);
	}


	public final void buildMultipartBody() {

		// Only logs the path; the file part is added whether or not the file exists.
		if(file.exists()){

			Utils.logByLevel("e","Image File Path:",file.getAbsolutePath());
		}

		// Parts go in as "file", then "operation" with the value "upload", then "data".
		multipartEntity.addPart("file", new FileBody(this.file));

		try {
			multipartEntity.addPart("operation", new StringBody("upload"));

			multipartEntity.addPart("data",
					new StringBody(this.data));
		} catch (UnsupportedEncodingException e) {
			VolleyLog.e("e", "UnsupportedEncodingException");
		}
	}

	/**
	 * Serializes the multipart entity into the request body.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole entity, file included, is written into memory; an IOException is logged and
		// whatever was written so far is returned.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			multipartEntity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog
					.e("e",
							"IOException writing to ByteArrayOutputStream bos, building the multipart request.");
		}

		return bos.toByteArray();
	}

	/**
	 * Returns the content type of the POST request.
	 */
	@Override
	public String getBodyContentType() {
		String content = multipartEntity.getContentType().getValue();
		return content;
	}
}
