/*
 * Phase-out check result; a true phaseout makes the splash screen open Phaseout.
 */
package nl.dalrolor.mobile.kpnservice.model;

public class PhaseOut {


    public boolean phaseout;

    public String message;

}
