/*
 * Holds a user name field and a password field, both final, which the constructor sets to fixed
 * values.
 */
package nl.dalrolor.mobile.kpnservice.utils.server;

public class ServerSoap {
    private final String USER_NAME;
    private final String PASSWORD;

    public ServerSoap() {
        USER_NAME = "example_user";
        PASSWORD = "PASSWORD_PLACEHOLDER";
    }

}
