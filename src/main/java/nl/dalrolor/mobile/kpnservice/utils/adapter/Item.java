package nl.dalrolor.mobile.kpnservice.utils.adapter;

/**
 * An interface for Item type.
 *
 * @see BottomMenuFragmentListAdapter
 */
public interface Item {
    boolean isSection();
}
