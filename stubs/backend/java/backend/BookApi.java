// Stand-in for the 先锋书库 book server: its version is the highest version of the books in data/books.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class BookApi {

	private BookApi() {
	}

	static void register() {
		Backend.route("api.example/book/index.php/bookApi/getBookVersion", request -> {
			int version = 0;
			for (JsonElement book : JsonParser.parseString(Backend.data("books.json")).getAsJsonArray()) {
				version = Math.max(version, book.getAsJsonObject().get("version").getAsInt());
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("result", "{\"version\":" + version + "}");
			return answer.toString();
		});
	}
}
