/*
 * String request that Volley's queue serves by the priority in a public field, LOW unless a caller
 * changes it.
 */
package app.category;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class LowPriorityStringRequest extends StringRequest {


    /**
     * Public and mutable; setting it before the request is queued changes where the queue places
     * it.
     */
    public Request.Priority priority = Request.Priority.LOW;

    public LowPriorityStringRequest(int method, String url, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, listener,errorListener);
    }


    @Override
    public Request.Priority getPriority() {
        return priority;
    }

}
