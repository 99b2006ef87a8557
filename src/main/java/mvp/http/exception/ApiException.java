package mvp.http.exception;

import retrofit2.HttpException;

/**
 * A transport error of an HTTP call: the HTTP status for an error response, else -1.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = cause instanceof HttpException ? ((HttpException) cause).code() : -1;
    }

    public int getCode() {
        return code;
    }
}
