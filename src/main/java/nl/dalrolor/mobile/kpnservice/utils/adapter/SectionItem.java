package nl.dalrolor.mobile.kpnservice.utils.adapter;

/**
 * A section header row: only a title.
 *
 * @see BottomMenuFragmentListAdapter
 */
public class SectionItem implements Item {

    /**
     * Final, so the header's title cannot change after the item is built.
     */
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Always a section header.
     */
    @Override
    public boolean isSection() {
        return true;
    }
}
