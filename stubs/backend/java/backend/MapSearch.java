// Stand-in for the Baidu map search server (api.map.baidu.example): reverse geocoding and place search over data/places.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MapSearch {

	/** A point farther than this from every place lies outside the city the table covers. */
	private static final double CITY_RADIUS = 50000;
	/** Places within this distance are listed as the point's surroundings. */
	private static final double POI_RADIUS = 1000;
	private static final int POI_MAX = 5;

	private MapSearch() {
	}

	static void register() {
		Backend.route("api.map.baidu.example/geocoder", request -> {
			String[] location = request.param("location").split(",");
			double lat = Double.parseDouble(location[0].trim());
			double lng = Double.parseDouble(location[1].trim());
			List<JsonObject> places = places();
			places.sort(Comparator.comparingDouble(p -> distance(lat, lng, p)));
			JsonObject answer = new JsonObject();
			// Unlike the real map service, which covers its whole map, this stub answers only from
			// its own places table and gives status 1 for any point more than 50 km from every
			// place in it.
			if (places.isEmpty() || distance(lat, lng, places.get(0)) > CITY_RADIUS) {
				answer.addProperty("status", 1);
				return answer.toString();
			}
			String address = places.get(0).get("address").getAsString();
			JsonArray poi = new JsonArray();
			for (JsonObject p : places) {
				if (poi.size() < POI_MAX && distance(lat, lng, p) <= POI_RADIUS) {
					poi.add(p);
				}
			}
			answer.addProperty("status", 0);
			answer.addProperty("address", address);
			answer.addProperty("city", address.substring(address.indexOf('省') + 1, address.indexOf('市')));
			answer.add("poi", poi);
			return answer.toString();
		});
		Backend.route("api.map.baidu.example/place", request -> {
			String region = request.param("region") == null ? "" : request.param("region");
			String query = request.param("query") == null ? "" : request.param("query");
			JsonArray results = new JsonArray();
			for (JsonObject p : places()) {
				String name = p.get("name").getAsString(), address = p.get("address").getAsString();
				if (address.contains(region) && (name.contains(query) || address.contains(query) || p.get("uid").getAsString().equals(query))) {
					results.add(p);
				}
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("status", 0);
			answer.add("results", results);
			return answer.toString();
		});
	}

	private static List<JsonObject> places() throws java.io.IOException {
		List<JsonObject> places = new ArrayList<JsonObject>();
		for (JsonElement e : JsonParser.parseString(Backend.data("places.json")).getAsJsonArray()) {
			places.add(e.getAsJsonObject());
		}
		return places;
	}

	/** Great-circle distance in metres from (lat, lng) to a place. */
	private static double distance(double lat, double lng, JsonObject place) {
		double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(place.get("lat").getAsDouble());
		double dLat = lat2 - lat1, dLng = Math.toRadians(place.get("lng").getAsDouble() - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
