/*
 * Holds an age group, a gender and two string maps, read from or written to JSON under age_group,
 * gender, contact and remark. The JSON constructor fills every field and uses -1 and "" when keys
 * are absent. a() writes back only the fields that hold values.
 */
package com.umeng.fb.a;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该类的目的：封装用户画像信息（年龄段、性别、联系方式、备注），并可转换为 JSON。
 */

public class k {
	private static final String e = k.class.getName();
	/**
	 * -1 means no age group; a() omits the key in that case.
	 */
	int a_3 = -1;
	String b_3 = "";
    Map<String, String> c;

    Map<String, String> d;

	public k() {
		c = new HashMap<String, String>();

		d = new HashMap<String, String>();
    }

	k(JSONObject jUserInfo) throws JSONException {
        this.a_3 = jUserInfo.optInt("age_group", -1);

        this.b_3 = jUserInfo.optString("gender", "");

		this.c = new HashMap<String, String>();

		this.d = new HashMap<String, String>();

		// A missing or non-object contact or remark entry leaves its map empty.
		JSONObject contactInfo = jUserInfo.optJSONObject("contact");
		if (contactInfo != null) {

			Iterator<String> it = contactInfo.keys();
			while (it.hasNext()) {
				String keyStr = it.next();

				this.c.put(keyStr, contactInfo.getString(keyStr));

			}
		}

            JSONObject remarkInfo = jUserInfo.optJSONObject("remark");
            a.b.b.c(e, remarkInfo + "");
		if (remarkInfo != null) {

			Iterator<String> it = remarkInfo.keys();
			while (it.hasNext()) {
				String keyStr = it.next();

				this.d.put(keyStr, remarkInfo.getString(keyStr));

			}
		}
    }

    /**
     * Empty maps and an unset age group are left out. On JSONException the partly filled object is
     * still returned.
     */
    public JSONObject a() {
        JSONObject root = new JSONObject();
        try {
            if (a_3 > -1) {
                root.put("age_group", a_3);
            }
            if (!a.b.f.b(b_3)) {

                root.put("gender", b_3);
            }
			if (this.c != null && this.c.size() > 0) {
				JSONObject contactJSON = new JSONObject();

				for (Map.Entry<String, String> entry : c.entrySet()) {
					contactJSON.put(entry.getKey(), entry.getValue());
				}
				root.put("contact", contactJSON);
			}
			if (this.d != null && this.d.size() > 0) {
				JSONObject remarkJSON = new JSONObject();

				for (Map.Entry<String, String> entry : d.entrySet()) {
					remarkJSON.put(entry.getKey(), entry.getValue());
				}
				root.put("remark", remarkJSON);
			}

			return root;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

    /**
     * Stores the given map itself, so later changes by the caller also show up in b() and a().
     */
    public void a(Map map) {
        this.c = map;
    }

    public Map b() {
        return c;
    }
}
