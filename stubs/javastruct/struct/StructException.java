// Stand-in for the JavaStruct library's StructException (not served by the Maven mirror).
package struct;

/**
 * Thrown when an object cannot be packed into or unpacked from bytes.
 */
public class StructException extends Exception {

    public StructException(String message) {
        super(message);
    }

    public StructException(String message, Throwable cause) {
        super(message, cause);
    }
}
