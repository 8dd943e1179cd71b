package app.cloudant;

import app.http.Interceptor;
import app.http.Request;

/**
 * Sets one header on every request: "Authorization" by default, holding the token given.
 */
public class AuthInterceptor implements Interceptor {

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
    public Request intercept(Request request) {

        // Replaces any value already set for this header name.
        request.builder.headers.put(headerName, token);
        return request;
    }
}
