package sun.servlet.http;

/**
 * A request line that does not parse.
 */
public class InvalidRequestException extends Exception {
}
