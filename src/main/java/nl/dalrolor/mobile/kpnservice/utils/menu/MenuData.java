package nl.dalrolor.mobile.kpnservice.utils.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the menu tree ("Home"); its children are the main categories.
 */
public class MenuData extends MenuCategory {

    /**
     * A menu entry below the root: a main group, a product (it has a db_product), a category of a
     * product or an answer. It knows its parent and the SOAP host it belongs to.
     */
    public static class Category extends MenuCategory {
        private int db_category;
        private String dbHost;
        private int dbProduct;
        private boolean main;
        private Category parent;
        private List<CrossNav> crossNavs;
        private ArrayList<Subject> subjects;

        public void setDb_category(int db_category) {
            this.db_category = db_category;
        }

        public String getDbHost() {
            return dbHost;
        }

        public void setDbHost(String dbHost) {
            this.dbHost = dbHost;
        }

        public int getDbProduct() {
            return dbProduct;
        }

        public void setDbProduct(int dbProduct) {
            this.dbProduct = dbProduct;
        }

        public boolean isMain() {
            return main;
        }

        public void setMain(boolean main) {
            this.main = main;
        }

        /**
         * Null for the children of the root.
         */
        public Category getParent() {
            return parent;
        }

        public void setParent(Category parent) {
            this.parent = parent;
        }

        public List<CrossNav> getCrossNavs() {
            return crossNavs;
        }

        public void setCrossNavs(List<CrossNav> crossNavs) {
            this.crossNavs = crossNavs;
        }

        public ArrayList<Subject> getSubjects() {
            return subjects;
        }

        /**
         * @return true when the entry has a db_product
         */
        public boolean isProduct() {
            // A dbProduct of 0 counts as "not a product".
            return dbProduct != 0;
        }
    }

    /**
     * A subject of a category; it is shown and requested like a category.
     */
    public static class Subject extends Category {

        /**
         * A subject has a single title, used both in the menu and on the page.
         */
        public void setTitle(String title) {
            setTitleMenu(title);
            setTitlePage(title);
        }

        public void setParentCategory(Category parentCategory) {
            // A subject's parent is the category that lists it, so getParent works the same as for
            // any other category.
            setParent(parentCategory);
        }
    }

    /**
     * A link to another app shown under an answer; Gson fills it from the menu's "crosnav".
     */
    public static class CrossNav {
        /**
         * Gson fills these fields by reflection, which is why the class has only getters.
         */
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
