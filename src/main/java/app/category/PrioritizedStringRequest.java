/*
 * JSON-posting Volley request whose reply is handed back as a plain string decoded with the
 * charset from the response headers, and whose queue priority comes from a public field.
 */
package app.category;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

public class PrioritizedStringRequest extends JsonRequest {


    /**
     * Public and mutable, NORMAL by default; read by getPriority when the queue orders requests.
     */
    public Request.Priority priority = Request.Priority.NORMAL;

    public PrioritizedStringRequest(int method, String url, String requestBody, Response.Listener<Object> listener,
                                    Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }


    @Override
    public Response parseNetworkResponse(NetworkResponse response) {

        try {
            // parseCharset falls back to Volley's default charset when the headers name none.
            String utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
              return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only when decoding fails; the exception is printed and null is returned instead
        // of an error response.
        return null;
    }


    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    @Override
    public int compareTo(Object other) {
        // Orders by priority first, then by the sequence the queue assigned.
        return super.compareTo((Request) other);
    }
}
