/*
 * Fixed codes that TabClient puts in a Result: zero for success, minus one for failure.
 */
package app.ad;

public class StatusCodes {
    public static final int OK = 0;
    public static final int ERROR = -1;
}
