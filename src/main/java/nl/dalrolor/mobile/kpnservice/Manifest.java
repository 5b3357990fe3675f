package nl.dalrolor.mobile.kpnservice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * The C2D_MESSAGE permission name for this package, used for push message delivery.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="nl.dalrolor.mobile.kpnservice.permission.C2D_MESSAGE";
    }
}
