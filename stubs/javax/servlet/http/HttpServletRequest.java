// Stand-in for the servlet API (javax.servlet, first level): only the members this project calls.
package javax.servlet.http;

/**
 * Empty here, unlike the servlet API.
 */
public interface HttpServletRequest {
}
