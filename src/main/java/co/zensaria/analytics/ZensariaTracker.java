package co.zensaria.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Properties of one analytics event, put without the checked JSONException.
 */
public class ZensariaTracker extends JSONObject {

	public ZensariaTracker put(String name, String value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			// Only a null name is refused; the property is then left out.
			e.printStackTrace();
		}
		return this;
	}
}
