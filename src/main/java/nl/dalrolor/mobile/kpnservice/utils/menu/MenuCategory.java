/*
 * Abstract bean that holds one menu entry's text and image fields and its child MenuData.Category
 * entries, filled in by callers through setters. Each field stays null until it is set, and no
 * value is checked. The children list is stored and returned as the same reference.
 */
package nl.dalrolor.mobile.kpnservice.utils.menu;

import java.util.ArrayList;

public abstract class MenuCategory {
    private String menuType;
    private String id;
    private String imgMenu;
    private String imgTile;
    private String descriptionPage;
    private String titlePage;
    private String titleMenu;
    /**
     * Children use the MenuData.Category type, so entries can nest into a menu tree of any depth.
     */
    private ArrayList<MenuData.Category> children;
    private String imgHeader;

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String mMenuType) {
        this.menuType = mMenuType;
    }

    public String getId() {
        return id;
    }

    public void setId(String mId) {
        this.id = mId;
    }

    public String getImgMenu() {
        return imgMenu;
    }

    public void setImgMenu(String mImgMenu) {
        this.imgMenu = mImgMenu;
    }

    public String getImgTile() {
        return imgTile;
    }

    public void setImgTile(String mImgTile) {
        this.imgTile = mImgTile;
    }

    public String getImgHeader() {
        return imgHeader;
    }

    public void setImgHeader(String mImgHeader) {
        this.imgHeader = mImgHeader;
    }

    public String getDescriptionPage() {
        return descriptionPage;
    }

    public void setDescriptionPage(String mDescriptionPage) {
        this.descriptionPage = mDescriptionPage;
    }

    public String getTitlePage() {
        return titlePage;
    }

    public void setTitlePage(String mTitlePage) {
        this.titlePage = mTitlePage;
    }

    public String getTitleMenu() {
        return titleMenu;
    }

    public void setTitleMenu(String mTitleMenu) {
        this.titleMenu = mTitleMenu;
    }

    public ArrayList<MenuData.Category> getChildren() {
        return children;
    }

    /**
     * The list is kept by reference, so later changes by the caller show up through getChildren.
     */
    public void setChildren(ArrayList<MenuData.Category> mChildren) {
        this.children = mChildren;
    }

    /**
     * @return The title of the Menu Item
     */
    @Override
    public String toString() {
        // This gives null when setTitleMenu was never called.
        return this.getTitleMenu();
    }
}
