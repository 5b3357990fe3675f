/*
 * Holds one content answer from the service: its numeric id, a user rate, the solution text, the
 * cross navigation entries, the popular result that was clicked to reach it and a list of related
 * popular results. Apart from plain accessors, its only logic turns the related results into a
 * JSON array string by joining each entry's own JSON output.
 */
package nl.dalrolor.mobile.kpnservice.soap.responseObjects;

import java.util.ArrayList;
import java.util.List;

import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;

/**
 * Represents result object which contain content data.
 * Provide methods for manipulate cross navigation in content
 * and getting json string with related popular results.
 */
public class ContentResult extends BaseResult
{
    public static final String GROUP_KEY = "Content";
    public static final String ID_KEY = "ID";
    public static final String SOLUTION_KEY = "Solution";
    public static final String TITLE_KEY = "Question";

    public List<MenuData.CrossNav> crossNavsList;
    private PopularResult clickedParent;
    private int id;
    private int rate;
    private String solution;
    private ArrayList<PopularResult> mRelatedPopularResults;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public ArrayList<PopularResult> getRelatedPopularResults() {
        return mRelatedPopularResults;
    }

    public void setRelatedPopularResults(ArrayList<PopularResult> popularResults) {
        mRelatedPopularResults = popularResults;
    }

    public String getRelatedPopularResultsJsonString() {
        // Null and empty lists are both rejected with a NullPointerException rather than returning
        // "[]", so callers must set a non-empty list first.
        if (mRelatedPopularResults == null || mRelatedPopularResults.size() <= 0) {
            throw new NullPointerException("mRelatedPopularResults empty");
        }

        StringBuilder result = new StringBuilder();
        // One-based counter compared with the list size, so a comma follows every entry but the
        // last: with three results the output is [a,b,c], where a, b and c are each entry's
        // toJsonObject text.
        int i = 1;

        result.append("[");

        for (PopularResult mPopularResult : mRelatedPopularResults) {

            result.append(mPopularResult.toJsonObject());

            if (i < mRelatedPopularResults.size()) {
                result.append(",");
            }
            i++;
        }
        result.append("]");

        return result.toString();
    }

    public PopularResult getClickedParent() {
        return clickedParent;
    }

    public List<MenuData.CrossNav> getCrossNavsList() {
        return crossNavsList;
    }

    public void setCrossNavsList(final List<MenuData.CrossNav> crossNavsList) {
        this.crossNavsList = crossNavsList;
    }

    public void setClickedParent(final PopularResult clickedParent) {
        this.clickedParent = clickedParent;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(final String solution) {
        this.solution = solution;
    }
}
