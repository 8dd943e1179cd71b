/*
 * Puts one fixed header on each HTTP request it intercepts. The one-argument constructor uses
 * Authorization as the header name.
 */
package app.cloudant;

import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;

public class AuthInterceptor implements HttpConnectionRequestInterceptor {

    public final String token;
    public final String headerName;

    public AuthInterceptor(String token) {
        this(token, "Authorization");
    }

    public AuthInterceptor(String token, String headerName) {
        this.token = token;
        this.headerName = headerName;
    }

    @Override
    public HttpConnectionInterceptorContext interceptRequest(HttpConnectionInterceptorContext request) {

        // The header map is changed in place and the same context object is returned.
        request.connection.requestProperties.put(headerName, token);
        return request;
    }
}
