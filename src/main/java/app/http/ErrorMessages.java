/*
 * Maps the error codes 1 to 3 to fixed English messages; any other code, including zero or a
 * negative one, gets the generic fallback text.
 */
package app.http;

public final class ErrorMessages {

    public final static ErrorMessages instance = new ErrorMessages();

    public static String errorMessage(int type) {
        switch (type){
            case 1:
                return "Null response";
            case 2:
                return "The body is Null";
            case 3:
                return "Error Json Format";
            default:
                break;
        }
        return "unknow error";
    }
}
