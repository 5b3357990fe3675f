package nl.dalrolor.mobile.kpnservice.utils.menu;

/**
 * One entry of the drawer's bottom list; the tag tells which screen it opens.
 */
public class BottomMenu {

    /**
     * The order on screen is set where the items are added, not by the order of these constants.
     */
    public enum ITEM_TAGS {
        VIDEO, STORINGEN, BOOKMARKS, INSTELLINGEN
    }

    private String title;
    private ITEM_TAGS tag;

    public BottomMenu(String title, ITEM_TAGS tag) {
        this.title = title;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public ITEM_TAGS getTag() {
        return tag;
    }
}
