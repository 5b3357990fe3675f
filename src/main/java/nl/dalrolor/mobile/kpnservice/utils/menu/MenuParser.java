/*
 * Builds the app's navigation menu from several inputs and hands it to AppMenu. Line-based
 * rapports are merged into a shared tree of nested LinkedHashMaps under fixed prive and zakelijk
 * roots. On every fourth such call the tree is turned into lists by addChildren, ordered by
 * sortInIOSway, wrapped in a Home root, serialized with Gson and passed on, and then the stored
 * static callback is told the rapport is done. A JSON rapport instead gets parent fields filled in
 * and is passed on directly, and omit rapports add ids to the lists returned by getOmit().
 * Separately, getMenuData turns stored menu JSON into MenuData and Category objects.
 */
package nl.dalrolor.mobile.kpnservice.utils.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.dalrolor.mobile.kpnservice.AppPreferences;
import nl.dalrolor.mobile.kpnservice.KpnService;
import nl.dalrolor.mobile.kpnservice.soap.requests.SoapRequestManager.SoapRequestManagerCallbacks;
import nl.dalrolor.mobile.kpnservice.utils.Helper;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData.Category;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData.CrossNav;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData.Subject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuParser {
	
	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Created lazily by getInstance; the public constructor still allows separate instances, each
	 * with its own tree and counter.
	 */
	private static MenuParser instance = null;
	/**
	 * Static, so every instance shares it; the list overloads set it only while it is null,
	 * whereas the JSON overload always replaces it.
	 */
	private static SoapRequestManagerCallbacks mSoapRequestCallback;
    private Context ctx;
	/**
	 * Keyed tree in which each node is a map with title, images, hostType, ids and a children map
	 * keyed by child title; parseMenu writes into it and addChildren reads it. It is never
	 * cleared, so each round of rapports merges into the nodes left by earlier rounds.
	 */
	private LinkedHashMap<String,Object> tree;
    /**
     * Counts calls to the list overload of receiveRapport, whatever their type; it goes back to 0
     * when it reaches 4 and the menu is built.
     */
    int done = 0;

	/**
	 * Seeds the tree with the two fixed roots, whose children maps start empty and fill as
	 * rapports arrive; LinkedHashMap keeps insertion order, so prive stays before zakelijk in the
	 * built menu.
	 */
	public MenuParser(){
        // prepare the objects which are already present in the iOS tree
        LinkedHashMap<String, Object>prive = new LinkedHashMap<String, Object>() {{
            put("title", "Privé");
            put("main",1);
            put("children", new LinkedHashMap<String,Object>());
            put("imgMenu", "zm");
            put("imgTile", "dash_consument");
            put("imgHeader", "dash_detail_vastbellen");
        }};
        LinkedHashMap<String, Object>zakelijk = new LinkedHashMap<String, Object>() {{
            put("title", "Zakelijk");
            put("main",1);
            put("children", new LinkedHashMap<String,Object>());
            put("imgMenu", "zm");
            put("imgTile", "dash_zm_vastbellen");
            put("imgHeader", "dash_zm_detail_vastbellen");
        }};
        // The roots carry no id key, so addChildren uses their keys prive and zakelijk as ids, and
        // sortInIOSway tests for exactly those.
        tree = new LinkedHashMap<String,Object>();
        tree.put("prive", prive);
        tree.put("zakelijk", zakelijk);

	};


    /**
     * Returns the live map that parseMenu keeps adding to, so changes a caller makes show up in
     * the next built menu.
     */
    public LinkedHashMap<String,Object> getTree() {
        return tree;
    }


    /**
     * Must be called before getVideoMenu, which reads assets through this context.
     */
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; there is no
     * locking around the null check.
     */
    public static MenuParser getInstance(){
		if (instance == null)
			instance = new MenuParser();
		return instance;
	}

    /**
     * Reads the whole video.json asset into one string; an IOException or IllegalArgumentException
     * is printed and the method returns null instead.
     */
    private String getVideoMenu(){
        String menu;
        try {
            InputStream source = ctx.getAssets().open("video.json");
            menu = Helper.getStringFromInputStream(source);
            return menu;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return null;
    }



	/**
	 * Creating tree from input string
	 * 
	 * @param jsonString the menu as JSON string
	 */
	public MenuData getMenuData(String jsonString){
		
		MenuData mResult = null;
		
		try {
			// The JSONObject constructor throws before saveMenu runs, so only parseable menus are
			// stored in preferences and invalid input returns null.
			JSONObject mJSONObject = new JSONObject(jsonString);
			AppPreferences.getInstance().saveMenu(jsonString);
			mResult = getMenuTree(mJSONObject);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Can not parse String to JSONObject", e);
		}
		
		return mResult;		
	}
	
	/**
	 * Builds the root: the title fills both page and menu title, and the children array becomes
	 * top-level categories with no parent. A JSONException is logged and the partly filled root is
	 * still returned.
	 */
	private MenuData getMenuTree(JSONObject jsonObject){
		
		MenuData mCategory = new MenuData();
		try {
			mCategory.setId(jsonObject.isNull("id") ? null : jsonObject.getString("id"));
			mCategory.setTitlePage(jsonObject.isNull("title") ? null : jsonObject.getString("title"));
			mCategory.setTitleMenu(jsonObject.isNull("title") ? null : jsonObject.getString("title"));
			
			if(!jsonObject.isNull("children")){
				JSONArray jsonArray = jsonObject.getJSONArray("children");
				mCategory.setChildren(getChildrenCategories(jsonArray, null));
			}
			
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Can not parse MenuData.Category from JSONObject", e);
		}
		
		return mCategory;
	}
	
	/**
	 * Each element is parsed on its own; one that is not an object is logged and skipped, so the
	 * list may be shorter than the array while the rest keep their order.
	 */
	private ArrayList<Category> getChildrenCategories(JSONArray jsonArray, Category parent){
		ArrayList<Category> arrayList = new ArrayList<Category>();
		for(int i = 0; i < jsonArray.length(); i++){
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				arrayList.add(getMenuCategory(jsonObject, parent));
			} catch (JSONException e) {
				Log.e(LOG_TAG, "Can not parse children elements", e);
			}
		}		
		return arrayList;
	}	
	
	/**
	 * Same scheme as getChildrenCategories, but every element yields a Subject linked to
	 * parentCategory; an element that is not an object is skipped.
	 */
	private ArrayList<Subject> getChildrenSubjects(JSONArray jsonArray, Category parentCategory){
		ArrayList<Subject> arrayList = new ArrayList<MenuData.Subject>();
		for(int i = 0; i < jsonArray.length(); i++){
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				arrayList.add(getMenuSubject(jsonObject, parentCategory));
			} catch (JSONException e) {
				Log.e(LOG_TAG, "Can not parse children subjects", e);
			}
		}		
		return arrayList;
	}	
	
	/**
	 * title and db_category are required here: if either is missing, the exception is logged and
	 * the Subject comes back with only the fields set before the failure, and without its parent.
	 */
	private Subject getMenuSubject(JSONObject jsonObject, Category parentCategory){
		Subject subject = new Subject();
		try {
			subject.setTitle(jsonObject.getString("title"));
			subject.setDb_category(jsonObject.getInt("db_category"));
			subject.setParentCategory(parentCategory);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Can not parse MenuData.Subject object from json", e);
		}	
		return subject;
	}
	
	/**
	 * Copies the fields, using null, 0 or false when a key is missing or null, links the parent,
	 * then recurses into children so every nested Category points back to this one. On a
	 * JSONException, such as a db_category that is not a number, the remaining steps are skipped
	 * and the partly filled Category is still returned.
	 */
	private Category getMenuCategory(JSONObject jsonObject, Category parent){

		Category mCategory = new Category();
		try {
			
			mCategory.setId(jsonObject.isNull("id") ? null : jsonObject.getString("id"));
			mCategory.setTitlePage(jsonObject.isNull("title") ? null : jsonObject.getString("title"));
			mCategory.setTitleMenu(jsonObject.isNull("title") ? null : jsonObject.getString("title"));
			mCategory.setDb_category(jsonObject.isNull("db_category") ? 0 : jsonObject.getInt("db_category"));
			mCategory.setDbHost(jsonObject.isNull("hostType") ? null : jsonObject.getString("hostType"));
			mCategory.setDbProduct(jsonObject.isNull("db_product") ? 0 : jsonObject.getInt("db_product"));
			mCategory.setImgTile(jsonObject.isNull("imgTile") ? null : jsonObject.getString("imgTile"));
			mCategory.setImgHeader(jsonObject.isNull("imgHeader") ? null : jsonObject.getString("imgHeader"));
			mCategory.setImgMenu(jsonObject.isNull("imgMenu") ? null : jsonObject.getString("imgMenu"));
			// getBoolean accepts a JSON boolean or the strings true and false; any other value
			// throws, which ends parsing of this object before its parent and children are set.
			mCategory.setMain(jsonObject.isNull("main") ? false : jsonObject.getBoolean("main"));


			mCategory.setParent(parent);
			
			if(!jsonObject.isNull("children")){
				JSONArray jsonArray = jsonObject.getJSONArray("children");
				mCategory.setChildren(
					getChildrenCategories(jsonArray, mCategory)
				);
			}

            //Some times items is renamed to children
			if(!jsonObject.isNull("items")){
				// When both children and items are present, items wins, because this second
				// setChildren replaces the list built from children.
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				mCategory.setChildren(
                        getChildrenCategories(jsonArray, mCategory)
                );
			}
			
			if(!jsonObject.isNull("crosnav")){
				Gson gson = new Gson();
				// The crosnav array is re-serialized and mapped by Gson onto CrossNav fields;
				// Arrays.asList returns a fixed-size list backed by the array, so adding to it
				// later throws.
				CrossNav[] arr = gson.fromJson(jsonObject.getJSONArray("crosnav").toString(), CrossNav[].class);
				mCategory.setCrossNavs(Arrays.asList(arr));
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, "Can not parse MenuData.Category from JSONObject", e);
		}
		
		return mCategory;
	}

    // entry point for receiving rapport, can be multiple rapports
    public void receiveRapport(String json,SoapRequestManagerCallbacks callback){
        // set the callback: the activity whose start sequence asked for this report

        mSoapRequestCallback = callback;

        // Expects children to hold at least three entries, the third having items whose entries
        // have items arrays; any other shape throws a JSONException, which is printed and leaves
        // the remaining entries untouched.
        try {
            JSONObject obj = new JSONObject(json);

            // give every item below the third top-level child's items a parent
            JSONArray bellenChildren = ((JSONObject)(obj.getJSONArray("children").get(2))).getJSONArray("items");
            // Only the third top-level child is walked: each of its items is a group, and each
            // entry of a group's items goes to parseMenu with an empty parent, so it starts from
            // its own parent field.
            for(int j = 0; j < bellenChildren.length(); j++) {
                for (int i = 0; i < bellenChildren.getJSONObject(j).getJSONArray("items").length(); i++) {
                    parseMenu("", bellenChildren.getJSONObject(j).getJSONArray("items").getJSONObject(i));
                }
            }
            // The JSONObjects were changed in place, so re-serializing obj carries the added
            // parent fields to AppMenu.
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Outside the try, so AppMenu receives the changed string on success and the original
        // string on failure, and the callback fires in both cases.
        AppMenu.getInstance().setMenuData(json);
        mSoapRequestCallback.onRapportCompleted();
    }


    /**
     * Pushes a parent value down a subtree; a non-empty parent argument wins over the item's own
     * parent field, which is read only when the argument is empty. Example: {parent:A,
     * items:[{items:[]}, {parent:B}]} called with "" gives both children parent A, the second
     * child's B being overwritten. If no ancestor has a parent field, every node gets an empty
     * one.
     */
    private void parseMenu(String parent, JSONObject item){
        try {
            if (TextUtils.isEmpty(parent) && !item.isNull("parent"))
                parent = item.getString("parent");

            // A leaf is a node with no items or an empty items array; it gets the parent and
            // recursion stops there.
            if (item.isNull("items") || item.getJSONArray("items").length() <= 0) {
                item.put("parent", parent);
            }else{
                for (int i = 0; i < item.getJSONArray("items").length();i++) {
                    item.put("parent", parent);
                    parseMenu(parent, item.getJSONArray("items").getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // entry point for receiving rapport, can be multiple rapports
	public void receiveRapport(List<String> rapport, String type, SoapRequestManagerCallbacks callback){
		
		// set the callback	
		if (mSoapRequestCallback == null)
			mSoapRequestCallback = callback;

        // The counter rises before the lines are merged, so the fourth call both adds its own
        // lines and builds the menu.
        done++;
        this.parseMenu(rapport, type);

        // build the menu once all four rapports have arrived
        if (done == 4) {
            // Reset first so the next four calls form a new round; the tree itself keeps its
            // nodes.
            done = 0;
            Log.i(LOG_TAG, " ready to parse menu to required format");
            //  return the tree back to iOS format with children array
            ArrayList<LinkedHashMap<String, Object>> topChildren = addChildren(tree);

            // now need to sort the tree in appropriate order
            sortInIOSway(topChildren);

            // Root in the shape getMenuTree reads, with id, title and a children array holding the
            // prive and zakelijk entries.
            LinkedHashMap<String, Object> singleRoot = new LinkedHashMap<String, Object>();
            singleRoot.put("id", "categories");
            singleRoot.put("imgMenu", "categories");
            singleRoot.put("title", "Home");
            singleRoot.put("children", topChildren);

            Gson gson = new Gson();
            // Gson writes the nested LinkedHashMaps and ArrayLists as JSON objects and arrays in
            // their current order.
            String json = gson.toJson(singleRoot);
            AppMenu.getInstance().setMenuData(json);
            mSoapRequestCallback.onRapportCompleted();
        }
	}


    /**
     * Children are put into fixed slots by title; a child whose title is not listed follows them,
     * and the slots no child filled are dropped. Example: prive children titled "Internet",
     * "Televisie" and "X" come out as "Televisie", "Internet", "X".
     */
    private void sortInIOSway(ArrayList<LinkedHashMap<String, Object>> topChildren) {
        // Relies on the ids set by addChildren: roots carry their tree keys and their children
        // carry their titles, so slot names are matched case-sensitively against titles as spelled
        // in the rapports. Every item whose id is not prive takes the zakelijk branch.
        for (LinkedHashMap<String, Object> item : topChildren) {
            if (item.get("id").equals("prive")) {
                ArrayList<LinkedHashMap<String, Object>> children = (ArrayList<LinkedHashMap<String, Object>>) item.get("children");
                // Holds one null per child, padded to six, so every slot index exists and
                // unmatched children are appended after all slots.
                ArrayList<LinkedHashMap<String, Object>> childrenIOS = new ArrayList<LinkedHashMap<String, Object>>(children.size());
                for (LinkedHashMap<String, Object> placeHolder : children){
                    childrenIOS.add(null);
                }
                while (childrenIOS.size() < 6) childrenIOS.add(null);
                for (LinkedHashMap<String, Object> subItem : children) {
                    //"Mobiel bellen en internet",
                    // "KPN Compleet", "Televisie", "Pakketten", "Vast Bellen", "Internet"]
                    // set objects in order
                    try{
                        if (subItem.get("id").equals("Mobiel bellen en internet"))
                            childrenIOS.set(0,subItem);

                        if (subItem.get("id").equals("KPN Compleet"))
                            childrenIOS.set(1,subItem);

                        if (subItem.get("id").equals("Televisie"))
                            childrenIOS.set(2,subItem);

                        if (subItem.get("id").equals("Pakketten"))
                            childrenIOS.set(3,subItem);

                        if (subItem.get("id").equals("Vast Bellen"))
                            childrenIOS.set(4,subItem);

                        if (subItem.get("id").equals("Internet"))
                            childrenIOS.set(5,subItem);
                    }catch(IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                    // A child placed in a slot is found by contains and not added twice; any other
                    // child lands after the slots, in its original order.
                    if (!childrenIOS.contains(subItem)) childrenIOS.add(subItem);
                }
                // Dropping the nulls closes the gaps of unfilled slots; the original list is then
                // refilled in place, so the map entry keeps the same list object.
                childrenIOS.removeAll(Collections.singleton(null));

                ((ArrayList<LinkedHashMap<String, Object>>) item.get("children")).clear();
                ((ArrayList<LinkedHashMap<String, Object>>) item.get("children")).addAll(childrenIOS);
            }else{
                // else go zakelijk
                ArrayList<LinkedHashMap<String, Object>> children = (ArrayList<LinkedHashMap<String, Object>>) item.get("children");
                // Same scheme with five slots. Example: children Cloud, Nieuws, Zakelijk bellen
                // make 3 nulls padded to 5; Cloud goes to slot 2, Nieuws is appended at index 5,
                // Zakelijk bellen goes to slot 1, and after dropping nulls the order is Zakelijk
                // bellen, Cloud, Nieuws.
                ArrayList<LinkedHashMap<String, Object>> childrenIOS = new ArrayList<LinkedHashMap<String, Object>>(children.size());
                for (LinkedHashMap<String, Object> placeHolder : children){
                    childrenIOS.add(null);
                }
                while (childrenIOS.size() < 5) childrenIOS.add(null);
                for (LinkedHashMap<String, Object> subItem : children) {
                    //"Mobiel bellen en internet",
                    // "Zakelijk bellen", "Cloud", "Pakketten", "Zakelijk internet"
                    // set objects in order
                    if (subItem.get("id").equals("Mobiel bellen en internet"))
                        childrenIOS.set(0,subItem);

                    if (subItem.get("id").equals("Zakelijk bellen"))
                        childrenIOS.set(1,subItem);

                    if (subItem.get("id").equals("Cloud"))
                        childrenIOS.set(2,subItem);

                    if (subItem.get("id").equals("Pakketten"))
                        childrenIOS.set(3,subItem);

                    if (subItem.get("id").equals("Zakelijk internet"))
                        childrenIOS.set(4,subItem);
                    if (!childrenIOS.contains(subItem)) childrenIOS.add(subItem);
                }
                childrenIOS.removeAll(Collections.singleton(null));

                ((ArrayList<LinkedHashMap<String, Object>>) item.get("children")).clear();
                ((ArrayList<LinkedHashMap<String, Object>>) item.get("children")).addAll(childrenIOS);
           }
        }
    }


    /**
     * Turns a map of nodes keyed by title into a list of flat output maps, recursing into
     * non-empty children maps; an empty children map produces no children key at all. Every node
     * is expected to carry a children map, which the constructor and parseMenu both add.
     */
    private ArrayList<LinkedHashMap<String, Object>> addChildren(LinkedHashMap<String,Object> inputMap) {
        ArrayList<LinkedHashMap<String, Object>> values = new ArrayList<LinkedHashMap<String, Object>>();
        for (String keyin : inputMap.keySet() ){

            LinkedHashMap<String, Object> item = (LinkedHashMap<String, Object>)inputMap.get(keyin);

            LinkedHashMap<String,Object> newvalue =new LinkedHashMap<String,Object>() ;
            // items that carry an id use their host type as key
            if (item.get("id") != null){
                // Nodes made by the constructor and parseMenu have no id key, so only maps holding
                // one take their hostType as id.
                keyin = item.get("hostType").toString();
            }

            newvalue.put("id", keyin);

            // title
            newvalue.put("title", item.get("title"));

            // imagemenu
            newvalue.put("imgMenu", item.get("imgMenu"));

            // img tile
            newvalue.put("imgTile", item.get("imgTile"));

            // header image
            newvalue.put("imgHeader", item.get("imgHeader"));

            LinkedHashMap<String, Object> children = (LinkedHashMap<String, Object>) item.get("children");
            if (children.size() > 0) {
                // the item contains children
                newvalue.put("children", addChildren(children));
            }

            // main and hostType are copied only when present: the fixed roots carry main, parsed
            // nodes carry hostType as db_host.
            if (item.get("main") != null )
                newvalue.put("main", item.get("main"));

            // After this, a node with a product_id gets db_category when it has no children and
            // db_product otherwise. Example: the line Internet,12;34 makes a childless node with
            // category_id 12 and product_id 34, so it gets db_category 12; with children it would
            // get db_product 34. When the line did not match the parent pattern, product_id is
            // null and neither key is written.
            if (item.get("hostType") != null )
                newvalue.put("db_host", item.get("hostType"));

            // category is used if no children available
            // first check if product has children, and now use product Id or category Id
            if (item.get("product_id") != null) {
                // if no children, use the category instead
                if ( ((LinkedHashMap<String,Object>) item.get("children")).size() == 0)
                    newvalue.put("db_category", item.get("category_id"));
                else
                    newvalue.put("db_product", item.get("product_id"));
            }

            values.add(newvalue);
        }

        return values;

    }

	/**
	 * Reads omit rapport lines as comma-separated fields and adds each line's id to the omit list
	 * chosen by its db name. The callback is stored when none is set but is not called here.
	 */
	public void receiveOmitRapport(List<String> rapport, String type, SoapRequestManagerCallbacks callback){
		
		// set the callback	
		if (mSoapRequestCallback == null)
			mSoapRequestCallback = callback;
			
		// each string holds id, title and db
        // go through the strings
        Pattern pattern = Pattern.compile("\"[^\"\r\n]*\"|[^,\r\n]*",Pattern.CASE_INSENSITIVE);
        // The pattern matches either a quoted field, which may contain commas, or a run of
        // non-comma characters, and also matches empty strings at commas and at the end. Example:
        // 12,"A, B",Klanten Glas yields 12, "A, B" with its quotes, and Klanten Glas, plus empty
        // matches between them.
        for (String item : rapport) {
            LinkedHashMap<String,Object> outputdict = new LinkedHashMap<String, Object>();
            Matcher matcher = pattern.matcher(item);
            List<String> matchList = new ArrayList<String>();
            while (matcher.find()) {
                matchList.add(matcher.group());
            }
            // Only non-empty matches advance the counter, so the first three become id, title and
            // db and any further ones are ignored. An empty field takes no position, so a line
            // with an empty title stores its db value as the title.
            int countMatch = 1;
            for (String match : matchList) {
                if (match.length() > 0) {
                    // assumes that id, title and db is always inside.
                    switch (countMatch) {
                        case 1:
                            outputdict.put("id", match.replaceAll("", ""));
                            Log.i(LOG_TAG + ": ID OMIT : ", match);
                            break;
                        case 2:
                            outputdict.put("title", match.replaceAll("", ""));
                            Log.i(LOG_TAG + ": TITLE OMIT : ", match);
                            break;
                        case 3:
                            outputdict.put("db", match.replaceAll("", ""));
                            Log.i(LOG_TAG + ": db OMIT : ", match);
                            break;

                    }
                    countMatch += 1;
                }
            }
            // map db names to the omit list keys
            LinkedHashMap<String,String> dictMapping = new LinkedHashMap<String,String>(){{ put("Klanten ZM", "zm"); put("FAQ – KPN", "mobile"); put("Klanten KPN","cm"); put("Klanten Glas","fiber");}};

            // Each mapping name is tested as a substring of db, so a db containing several names
            // adds the id to several lists, and a line without a db matches none. In the example
            // above, Klanten Glas adds 12 to the fiber list.
            for (String dbname : dictMapping.keySet()){
                if (outputdict.get("db") != null && ((String)outputdict.get("db")).contains(dbname)){
                    // Expects the omit map to already hold a list under each mapped key; that list
                    // is changed in place and put back under the same key.
                    Map<String,ArrayList<Object>> omitDict = KpnService.getInstance().getOmit();
                    ArrayList<Object> omitList = omitDict.get(dictMapping.get(dbname));
                    omitList.add(outputdict.get("id"));
                    omitDict.put(dictMapping.get(dbname), omitList);
                }
            }
        }
	}
	
	
	/**
	 * Merges rapport lines into the prive tree, or the zakelijk one when type is zm; any other
	 * type goes to prive. Each line is a path of title,number pairs, every pair becomes a node one
	 * level below the previous one, and nodes are looked up by title, so lines sharing a prefix
	 * share nodes.
	 */
	private LinkedHashMap<String, Object> parseMenu(List<String> rapport, String type){

        // add each rapport line to the zakelijk or prive part of the tree
        Log.i(LOG_TAG + ": TYPE : ", type);
        for (String item : rapport) {
            LinkedHashMap<String,Object> t = type.equals("zm") ? (LinkedHashMap<String,Object>) tree.get("zakelijk") : ( LinkedHashMap<String,Object> ) tree.get("prive");


            // Anchored to the whole line, so it matches at most once: group 2 is the first number
            // after the leading title, and group 4, a number after a semicolon, replaces it when
            // present. Example: Internet > Glasvezel,12;34 gives product id 34, Internet,12 gives
            // 12, and a line starting with a digit gives none.
            Pattern parentPattern = Pattern.compile("^[^0-9]+?( > .+?)?,([0-9]+)(;([0-9]+))?.*$", Pattern.CASE_INSENSITIVE);

            // Each line starts again at the root's children; the daughter loop below moves this
            // reference one level down per match.
            LinkedHashMap<String, Object>  children = (LinkedHashMap<String, Object>)t.get("children");

            // remove all "" from the item
            item = item.replaceAll("\"", "");
            Log.i("item : ", item);

            // Both patterns run on the line after all double quotes have been removed.
            Matcher parentMatcher = parentPattern.matcher(item);
            String productId = null;
            while (parentMatcher.find()){
                productId = parentMatcher.group(2);

                if (parentMatcher.group(4) != null && parentMatcher.group(4).length() > 0){
                    //div parent
                    productId = parentMatcher.group(4);
                }
            }

            if (productId != null)
                Log.i("Product id : " ,productId);

            // daughters
            Pattern daughterPattern = Pattern.compile("(,?([^0-9]+?)( > (.+?))?,([0-9]+)(;([0-9]+))?)", Pattern.CASE_INSENSITIVE);
            // Each find is one title,number pair with an optional > subtitle and ;number, and the
            // title itself holds no digits. Example: Internet > Glasvezel,12;34 gives Internet
            // with category 12 and subtitle Glasvezel with category 34; A,1,B,2 gives A and then B
            // nested under A, the leading comma of the second pair being taken by the optional
            // comma.
            Matcher daughterMatcher = daughterPattern.matcher(item);
            String title;
            while (daughterMatcher.find()){


                // New node for this pair; it enters the tree only if no sibling with the same
                // title exists, otherwise it is dropped and the existing node is reused. All nodes
                // from one line share the product id found above.
                LinkedHashMap<String,Object>  insertDict = new LinkedHashMap<String,Object> ();

                insertDict.put("title", daughterMatcher.group(2));
                insertDict.put("hostType", type);
                insertDict.put("product_id", productId );

                // imgMenu, imgTile, imgHeader
                String dashType = "dash_";
                // Images depend on the title, compared case-insensitively; zm rapports get the
                // dash_zm_ prefix for names built from dashType, while cloud, pakketten and kpn
                // compleet use fixed names, and a title matching none of the checks gets no image
                // keys.
                if (type.equals("zm"))
                    dashType += "zm_";

                title = daughterMatcher.group(2);
                if (title.equalsIgnoreCase("mobiel bellen en internet")){
                    // set menu images
                    insertDict.put("imgMenu", "mobiel");
                    insertDict.put("imgTile", dashType + "mobiel");
                    insertDict.put("imgHeader", dashType + "detail_mobiel");
                }

                if (title.equalsIgnoreCase("zakelijk bellen")){
                    insertDict.put("imgMenu", "bellen");
                    insertDict.put("imgTile", dashType + "vastbellen");
                    insertDict.put("imgHeader", dashType + "detail_vastbellen");
                }

                if (title.equalsIgnoreCase("cloud")){
                    insertDict.put("imgMenu", "cloud");
                    insertDict.put("imgTile", "dash_zm_cloud");
                    insertDict.put("imgHeader", "dash_zm_detail_cloud");
                }

                if (title.equalsIgnoreCase("pakketten")){
                    insertDict.put("imgMenu", "pakketten");
                    insertDict.put("imgTile", "dash_zm_detail_pakketten");
                    insertDict.put("imgHeader", "dash_zm_detail_pakketten");
                }

                if (title.equalsIgnoreCase("zakelijk internet")){
                    insertDict.put("imgMenu", "internet");
                    insertDict.put("imgTile", dashType + "internet");
                    insertDict.put("imgHeader", dashType + "detail_internet");
                }
                // start prive checking

                if (title.equalsIgnoreCase("vast bellen")){
                    insertDict.put("imgMenu", "bellen");
                    insertDict.put("imgTile", dashType + "vastbellen");
                    insertDict.put("imgHeader", dashType + "detail_vastbellen");
                }

                if (title.equalsIgnoreCase("internet")){
                    insertDict.put("imgMenu", "internet");
                    insertDict.put("imgTile", dashType + "internet");
                    insertDict.put("imgHeader", dashType + "detail_consument");
                }

                if (title.equalsIgnoreCase("televisie")){
                    insertDict.put("imgMenu", "televisie");
                    insertDict.put("imgTile", dashType + "televisie");
                    insertDict.put("imgHeader", dashType + "detail_televisie");
                }

                if (title.equalsIgnoreCase("kpn compleet")){
                    insertDict.put("imgMenu", "pakketten");
                    insertDict.put("imgTile", "dash_vastbellen");
                    insertDict.put("imgHeader", "dash_detail_vastbellen");
                }

                // end prive checking

                insertDict.put("category_id", daughterMatcher.group(5));

                // children
                insertDict.put("children", new LinkedHashMap<String,Object>());

                // Put only when absent, so the first line naming a title decides that node's
                // images, category and product id.
                if ( children.get(insertDict.get("title")) == null)
                    children.put((String)insertDict.get("title"), insertDict);

                // now loop inside the children
                children = (LinkedHashMap<String, Object>) ((LinkedHashMap<String, Object>) children.get(insertDict.get("title"))).get("children");

                // A > subtitle becomes a child of the node just placed, and the line's next pair
                // nests under the subtitle rather than beside it.
                if ( (daughterMatcher.group(4) != null ) && (daughterMatcher.group(4).length() > 0)) {
                    // insert after parent, then keep inserting in children hierarchy
                    LinkedHashMap<String, Object> insertDict2 = new LinkedHashMap<String, Object>();
                    insertDict2.put("title", daughterMatcher.group(4) );
                    insertDict2.put("hostType", type);
                    insertDict2.put("product_id", productId);
                    insertDict2.put("category_id", daughterMatcher.group(7));
                    insertDict2.put("children", new LinkedHashMap<String, Object>());
                    // Copies imgHeader from the newly built node, even when an existing node with
                    // that title was reused above.
                    insertDict2.put("imgHeader", insertDict.get("imgHeader"));

                    if (children.get(insertDict2.get("title")) == null)
                        children.put((String) insertDict2.get("title"), insertDict2);

                    children = (LinkedHashMap<String, Object>) ((LinkedHashMap<String, Object>) children.get(insertDict2.get("title"))).get("children");
                }
            }
        }

        return tree;
    }

}
