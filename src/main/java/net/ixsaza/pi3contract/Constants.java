package net.ixsaza.pi3contract;

/**
 * Authorities of the content providers this contract addresses.
 */
public class Constants {
    /**
     * Content authority for the Informant package.
     */
    public static final String AUTHORITY_INFORMANT = "net.ixsaza.informant.data";

    /**
     * Content authority for the Informant Calendar package.
     */
    public static final String AUTHORITY_CALENDAR = "net.ixsaza.informant.provider.calendar";
}
