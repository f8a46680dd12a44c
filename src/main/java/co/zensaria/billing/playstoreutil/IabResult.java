package co.zensaria.billing.playstoreutil;

/**
 * The outcome of a billing call: the store's response code (0 is OK) or one of IabHelper's own
 * negative codes, with a message for the log.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return message;
    }

    public int getResponse() {
        return response;
    }
}
