/*
 * Maps a command name to an operation code string through a table that is built lazily. Names not
 * in the table, and null, all map to the same fallback code "LX_500004". Both methods lock the
 * class, so lookups never run while the table is being filled.
 */
package unnamed;

import java.util.HashMap;

public class OpCodeMapper {
    private static HashMap<String, String> opCodeMap = null;

    /**
     * Example: "music|extra" is cut to "music" before the lookup. "|music" keeps its leading bar
     * because a bar at index 0 is not cut, so it is not found and yields the fallback.
     * HashMap.get(null) returns null, so a null name also yields the fallback.
     */
    public static synchronized String mapOperationCode(String cpaCode) {
        if (opCodeMap == null) {
            initOpCodeMap();
        }
        if (cpaCode != null) {
            // only the part before '|' is looked up
            int index = cpaCode.indexOf(124);
            if (index > 0) {
                cpaCode = cpaCode.substring(0, index);
            }
        }
        String code = opCodeMap.get(cpaCode);
        if (code == null) {
            return "LX_500004";
        }
        return code;
    }

    /**
     * "app" and "applaunch" share one code, and "messagesms" and "microblogsms" map explicitly to
     * the fallback code. opCodeMap is assigned before it is filled; the shared class lock keeps
     * mapOperationCode from reading it half built.
     */
    private static synchronized void initOpCodeMap() {
        HashMap<String, String> map = new HashMap<>();
        opCodeMap = map;
        map.put("telephone", "LX_100001");
        opCodeMap.put("message", "LX_100002");
        opCodeMap.put("contactscreate", "LX_100003");
        opCodeMap.put("contactssend", "LX_100004");
        opCodeMap.put("schedule", "LX_100005");
        opCodeMap.put("music", "LX_100006");
        opCodeMap.put("app", "LX_100007");
        opCodeMap.put("applaunch", "LX_100007");
        opCodeMap.put("appsearch", "LX_100008");
        opCodeMap.put("website", "LX_100009");
        opCodeMap.put("restaurant", "LX_100010");
        opCodeMap.put("other", "LX_100011");
        opCodeMap.put("train", "LX_100012");
        opCodeMap.put("flight", "LX_100013");
        opCodeMap.put("hotel", "LX_100014");
        opCodeMap.put("stock", "LX_100015");
        opCodeMap.put("telephone_fee", "LX_100016");
        opCodeMap.put("lottery", "LX_100017");
        opCodeMap.put("lbs", "LX_100018");
        opCodeMap.put("map", "LX_100019");
        opCodeMap.put("news", "LX_100020");
        opCodeMap.put("translation", "LX_100021");
        opCodeMap.put("dialog", "LX_100022");
        opCodeMap.put("weather", "LX_100023");
        opCodeMap.put("data_transfer", "LX_100024");
        opCodeMap.put("telephone_credits", "LX_100025");
        opCodeMap.put("driver_point", "LX_100026");
        opCodeMap.put("motor_violation", "LX_100027");
        opCodeMap.put("v_cinema", "LX_100028");
        opCodeMap.put("cinemas", "LX_100029");
        opCodeMap.put("email", "LX_100030");
        opCodeMap.put("picture", "LX_100031");
        opCodeMap.put("novel", "LX_100032");
        opCodeMap.put("microblog", "LX_100033");
        opCodeMap.put("local_search", "LX_100035");
        opCodeMap.put("messagesms", "LX_500004");
        opCodeMap.put("microblogsms", "LX_500004");
    }
}
