/*
 * Declares an empty class with no fields or methods.
 */
package nl.dalrolor.mobile.kpnservice.utils.server;

public class ServerUtils {
}
