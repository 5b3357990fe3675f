/*
 * Response that adds a numeric appnifier_id to the shared status and message fields.
 */
package nl.dalrolor.mobile.kpnservice.model;

public class DeviceResponse extends KPNResponse {
    public int appnifier_id;

}
