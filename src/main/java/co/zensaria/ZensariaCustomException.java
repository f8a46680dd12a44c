package co.zensaria;

/**
 * Exception created only to report an unexpected state to the crash reporter.
 */
public class ZensariaCustomException extends Exception {

    public ZensariaCustomException(String message) {
        super(message);
    }

    public ZensariaCustomException(String message, Throwable cause) {
        super(message, cause);
    }
}
