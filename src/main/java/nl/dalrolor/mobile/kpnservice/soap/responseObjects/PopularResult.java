package nl.dalrolor.mobile.kpnservice.soap.responseObjects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a SummaryContentList (popular, recommended or search result). Its JSON form is
 * what the app stores (bookmarks, last search) and what the article page hands back for a related
 * item.
 */
public class PopularResult extends BaseResult {

    private static final String ID_KEY = "id";
    private static final String TITLE_KEY = "title";
    private static final String DB_HOST_KEY = "dbHost";
    private static final String CATEGORY_ID_KEY = "categoryId";
    private static final String PRODUCT_ID_KEY = "productId";
    private static final String CLICKED_PARENT_KEY = "clickedParent";

    private int id;
    private String dbHost;
    private int categoryId;
    private int productId;

    public PopularResult() {
    }

    /**
     * Reads the form written by toJsonObject, and also the Gson form of a ContentResult (a
     * bookmark without a clicked parent id), where the host sits in "clickedParent".
     */
    public PopularResult(JSONObject jsonObject) throws JSONException {
        // id is required: getInt throws JSONException when the key is missing or its value is not
        // a number.
        setId(jsonObject.getInt(ID_KEY));
        // The isNull check keeps a JSON null from becoming the text "null".
        setTitle(jsonObject.isNull(TITLE_KEY) ? null : jsonObject.getString(TITLE_KEY));
        // dbHost takes precedence over clickedParent. If neither is present, dbHost stays null.
        if (!jsonObject.isNull(DB_HOST_KEY)) {
            setDbHost(jsonObject.getString(DB_HOST_KEY));
        } else if (!jsonObject.isNull(CLICKED_PARENT_KEY)) {
            JSONObject parent = jsonObject.getJSONObject(CLICKED_PARENT_KEY);
            setDbHost(parent.isNull(DB_HOST_KEY) ? null : parent.getString(DB_HOST_KEY));
        }
        // optInt gives 0 when the key is absent, so forms without these keys read back as 0.
        setCategoryId(jsonObject.optInt(CATEGORY_ID_KEY));
        setProductId(jsonObject.optInt(PRODUCT_ID_KEY));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The SOAP answer gives the id as attribute text.
     */
    public void setId(String id) {
        // Example: " 12 " is read as 12. Text that is not a number throws NumberFormatException.
        this.id = Integer.parseInt(id.trim());
    }

    public String getDbHost() {
        return dbHost;
    }

    public void setDbHost(String dbHost) {
        this.dbHost = dbHost;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * @return JSON text with the keys id, title, dbHost, categoryId and productId
     */
    public String toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ID_KEY, id);
            // With org.json, put with a null value removes the key. A null title or dbHost is
            // therefore left out, and the constructor reads it back as null.
            jsonObject.put(TITLE_KEY, getTitle());
            jsonObject.put(DB_HOST_KEY, dbHost);
            jsonObject.put(CATEGORY_ID_KEY, categoryId);
            jsonObject.put(PRODUCT_ID_KEY, productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
