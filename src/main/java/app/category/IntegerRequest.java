/*
 * Volley request whose parsed result is only the HTTP status code; the body is ignored, and the
 * code is handed to the listener with cache headers taken from the response.
 */
package app.category;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class IntegerRequest extends Request<Integer> {

	public final Response.Listener listener;


	public IntegerRequest(int method, String url,
			Response.Listener<Integer> listener, Response.ErrorListener errorListener
			) {
		super(method, url, errorListener);

		this.listener = listener;
	}


	@Override
	public Response parseNetworkResponse(NetworkResponse response) {

		// The status code becomes the result, e.g. a 200 reply delivers the Integer 200 to the
		// listener.
		return Response.success(response.statusCode,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public void deliverResponse(Integer bitmap) {

		// The parameter is the status code produced above, despite its name.
		listener.onResponse(bitmap);
	}

}
