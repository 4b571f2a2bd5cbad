/*
 * Pairs a status code with a message; TabClient returns one for each outcome of saving card data.
 */
package app.ad;

public class Result {
    public int code;
    public String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }
}
