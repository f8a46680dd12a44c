package co.zensaria.api.model;

/**
 * The app server's answer to a login: the Zensaria token and the result name. Gson fills the
 * fields by their names from the JSON {"token": ..., "result": ...}.
 */
public class ZensariaStatus {

    private String token;
    private String result;

    public ZensariaStatus(String token, String result) {
        this.token = token;
        this.result = result;
    }

    public String getZensariaToken() {
        return token;
    }
}
