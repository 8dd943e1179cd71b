/*
 * Holds a private error code and message, each with a fixed default string.
 */
package app.error;

public class ErrorInfo {
	private String code = "ERROR_GENERIC";
	private String message = "UNKNOWN_ERROR";
}
