/*
 * Holds one video entry as a raw JSONObject together with the title of the section it belongs to,
 * and reports itself as a non-section Item.
 */
package nl.dalrolor.mobile.kpnservice.utils.adapter;

import org.json.JSONObject;

public class VideoItem  implements Item {

    private JSONObject jsonObject;
    private String sectionTitle;

    /**
     * Replaces only the JSON data; the section title set in the constructor stays fixed.
     */
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public VideoItem(JSONObject jsonObject, String sectionTitle) {
        this.jsonObject = jsonObject;
        this.sectionTitle = sectionTitle;
    }

    public JSONObject getJsonObject() {
        return this.jsonObject;
    }

    public String getSectionTitle() {
        return this.sectionTitle;
    }

    @Override
    public boolean isSection() {
        // Always false, so this object is treated as an entry, never as a section header.
        return false;
    }

}
