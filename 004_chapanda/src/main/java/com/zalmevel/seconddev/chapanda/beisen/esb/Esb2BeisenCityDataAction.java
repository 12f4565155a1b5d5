/*
 * Flattens a city tree, passed in through an ESB serverless call, into one flat JSON array of
 * key/value pairs. execute parses "cityData" and dispatches each top-level item. Plain pairs go
 * straight to splitArray2Normal. Items carrying a child list go to splitArrayNoNormal1, which
 * emits the parent pair and passes children with lists of their own to level 2, which in turn
 * passes them to level 3. Every helper appends to the single totalArray handed down, and the
 * result is returned under "data" with code 200.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import java.util.HashMap;
import java.util.Map;
import org.springframework.stereotype.Service;

// Static helpers that split nested bracketed city strings into key/value JSON entries in a shared array.
@Service("Esb2BeisenCityDataAction")
public class Esb2BeisenCityDataAction implements EsbServerlessRpcRemoteInterface {

    /**
     * Splits the city tree in "cityData" (a JSON array of [name,code] items, each followed by its
     * children as [[name,code],...]) into key/value entries, parents before their children.
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        JSONArray totalArray = new JSONArray();
        // A missing "cityData" becomes the text "null", which fastjson parses to null; the loop
        // condition then skips everything, so an empty "data" array is returned.
        JSONArray cityArray = JSONArray.parseArray(String.valueOf(params.get("cityData")));
        for (int i = 0; cityArray != null && i < cityArray.size(); i++) {
            String itemStr = cityArray.getString(i);
            // getString on a nested array yields its JSON text, and "[[" only appears in that text
            // when the item carries a child list.
            if (itemStr.contains("[[")) {
                splitArrayNoNormal1(itemStr, totalArray);
            } else {
                splitArray2Normal(itemStr, totalArray);
            }
        }
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("data", totalArray);
        return WeaResult.success(actionMap);
    }

    public static void splitArrayNoNormal1(String itemStr, JSONArray totalArray) {
        if (itemStr.contains("[[")) {
            //斯里兰卡[ [ 卡卢特勒,194000001 ],[ 孔提,194082079 ],[ 直布罗陀,194102099 ],[ 亭可马里,194098086 ],[ 斯里兰卡,94 ] ],个人独自生活,194104136,194071001,194083089,840002158
            String shengfen1 = "[" + itemStr.substring(+1, itemStr.indexOf("[[") - 1).replace(",", ":") + "]";
            splitArray2Normal(shengfen1, totalArray);

            // Continuing the example, the text from the second bracket of "[[" up to but excluding
            // the final "]", prefixed with "[", is [["B","2"]], the child list alone.
            String itemSt1 = "[" + itemStr.substring(itemStr.indexOf("[[") + 1, itemStr.length() - 1);
            JSONArray itemArray = JSONArray.parseArray(itemSt1);
            for (int j = 0; j < itemArray.size(); j++) {
                String itemStr2 = itemArray.getString(j);
                if (itemStr2.contains("[[")) {
                    splitArrayNoNormal2(itemStr2, totalArray);
                } else {
                    splitArray2Normal(itemStr2, totalArray);
                }

            }
        }

    }

    /**
     * The parent and children are cut the same way as at level 1, one level deeper; children with
     * their own lists go on to level 3.
     */
    public static void splitArrayNoNormal2(String itemStr, JSONArray totalArray) {
        if (itemStr.contains("[[")) {
            String shengfen2 = "[" + itemStr.substring(+1, itemStr.indexOf("[[") - 1).replace(",", ":") + "]";
            splitArray2Normal(shengfen2, totalArray);

            String itemStr1 = "[" + itemStr.substring(itemStr.indexOf("[[") + 1, itemStr.length() - 1);
            JSONArray itemArray = JSONArray.parseArray(itemStr1);
            for (int j = 0; j < itemArray.size(); j++) {
                String itemStr2 = itemArray.getString(j);
                if (itemStr2.contains("[[")) {
                    splitArrayNoNormal3(itemStr2, totalArray);
                } else {
                    splitArray2Normal(itemStr2, totalArray);
                }
            }
        }

    }

    public static void splitArrayNoNormal3(String itemStr, JSONArray totalArray) {
        if (itemStr.contains("[[")) {
            String shengfen3 = "[" + itemStr.substring(+1, itemStr.indexOf("[[") - 1).replace(",", ":") + "]";
            splitArray2Normal(shengfen3, totalArray);

            String itemStr1 = "[" + itemStr.substring(itemStr.indexOf("[[") + 1, itemStr.length() - 1);

            JSONArray itemArray = JSONArray.parseArray(itemStr1);
            for (int j = 0; j < itemArray.size(); j++) {
                String itemStr2 = itemArray.getString(j);
                // deeper nesting is not handled at this level
                if (!itemStr2.contains("[[")) {
                    splitArray2Normal(itemStr2, totalArray);
                }
            }
        }
    }

    // Turns "[a,b]" style text into "[{a:b}]" and adds each entry as {"key":..,"value":..}
    public static void splitArray2Normal(String itemStr, JSONArray totalArray) {

        // ["B","2"] becomes [{"B":"2"}]. Every comma is turned into a colon, so each bracket must
        // hold exactly one name/code pair.
        itemStr = itemStr.replace("[", "[{").replace("]", "}]").replace(",", ":");
        JSONArray itemArray = JSONArray.parseArray(itemStr);
        for (int n = 0; n < itemArray.size(); n++) {
            JSONObject itemJson = itemArray.getJSONObject(n);
            for (Map.Entry<String, Object> entry : itemJson.entrySet()) {
                String key = String.valueOf(entry.getKey());
                // String.valueOf turns numeric codes into strings, so every value in the output is
                // text.
                String value = String.valueOf(entry.getValue());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("value", value);
                // Appending to the shared array in call order is what places each parent ahead of
                // its children.
                totalArray.add(jsonObject);
            }
        }
    }
}
