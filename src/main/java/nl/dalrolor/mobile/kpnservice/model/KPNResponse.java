/*
 * Common response shape with a status and a message, extended by DeviceResponse.
 */
package nl.dalrolor.mobile.kpnservice.model;

public class KPNResponse {
   public String status;
   public String message;
}
