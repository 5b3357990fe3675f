package nl.dalrolor.mobile.kpnservice.soap.responseObjects;

/**
 * Shared part of the SOAP result objects: the title shown for a result.
 */
public class BaseResult {

    /**
     * Null until setTitle is called, and it may stay null. PopularResult stores a JSON null title
     * as null.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
