/*
 * Turns a server reply, chosen by request type, into a typed result object. The reply is parsed as
 * XML and the tree below its root is flattened into a map from key strings to text values, from
 * which the log-config and upload parsers read fixed keys. Empty input, an XML failure or a
 * missing status each yield null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ResponseParser
{
	private static LogConfig parseLogConfig(String response)
	{
		if(response == null || response.length() == 0)
			return null ;
		
		HashMap<String , String> map = parseToMap(response);
		
		if(map == null)
			return null ;
		
	    String status = map.get("status");
	    if(status == null || status.length() == 0)
	    	return null ;
	    
	    LogConfig config = new LogConfig();
	    // Success means a status of 000000, case-insensitively; a missing or non-numeric loglimit
	    // or logmode is printed and leaves that setter uncalled.
	    config.setSuccess(status.equalsIgnoreCase("000000") ? true : false);
	    config.setDescInfo(map.get("descinfo"));
	    config.setUid(map.get("uid"));
    	try {
			config.setLogLimit(Integer.parseInt(map.get("loglimit")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			config.setLogMode(Integer.parseInt(map.get("logmode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
  
	    return config ;
	}
	
	static ResponseObject parseResponse(int requestType , String response)
    {
        if(response == null || response.length() <= 0)
            return null ;
        
        // 36 and 25 are the type codes the request manager uses for log-config and upload
        // requests; any other type returns null.
        switch(requestType)
        {
            // log config response
            case 36:
                return parseLogConfig(response);
            // log upload response
            case 25:
                return parseUploadResponse(response);

        }
        
        return null ;
    }
	
    /**
     * A leaf that is the only node of its name is keyed parent plus name, repeated leaves append
     * their index, and nodes with children always recurse with the index appended. Two log leaves
     * under the root give log0 and log1, while a status element holding a code child gives
     * status0code.
     */
    private static void flattenMap(String parent, HashMap<String , String> map,
            LinkedHashMap<String , List<XmlNode>> node)
    {
        Iterator<Map.Entry<String , List<XmlNode>>> iterator = node.entrySet()
                .iterator();
        for ( int index = 0; index < node.size(); index++)
        {
            Map.Entry<String , List<XmlNode>> entry = iterator.next();
            for ( int vIndex = 0; vIndex<entry.getValue().size(); vIndex++)
            {
                LinkedHashMap<String , List<XmlNode>> childNode = entry
                        .getValue().get(vIndex).getChildren();
                // null or empty
                if (childNode == null || childNode.size() == 0)
                {
                    if (1 == entry.getValue().size())
                    {
                        map.put(parent + entry.getKey(), entry.getValue()
                                .get(vIndex).getValue());
                    }
                    else
                    {
                        map.put(parent + entry.getKey() + vIndex, entry
                                .getValue().get(vIndex).getValue());
                    }
                }
                else
                {
                    flattenMap(parent + entry.getKey() + vIndex, map, childNode);
                }
            }
        }
    }
	
	private static UploadResponse parseUploadResponse(String response)
	{
		if(response == null || response.length() == 0)
			return null ;
		
		HashMap<String , String> map = parseToMap(response);
		
		if(map == null)
			return null ;
		
	    String status = map.get("status");
	    if(status == null || status.length() == 0)
	    	return null ;
	    
	    UploadResponse uploadResponse = new UploadResponse();
	    // Upload success is the word success, case-insensitively, and the forbidtime value becomes
	    // the error message.
	    uploadResponse.setSuccess(status.equalsIgnoreCase("success") ? true : false);
	    uploadResponse.setDescInfo(map.get("descinfo"));
	    uploadResponse.setErrorMessage(map.get("forbidtime"));
  
	    return uploadResponse ;
	}
	
	private static HashMap<String , String> parseToMap(String str)
	{
		if (str == null || str.length() == 0)
			return null;
		HashMap<String , String> map = new HashMap<String , String>();
		
		try
		{
			// Flattening starts at the root's children with an empty prefix, so root-level keys
			// are plain tag names; any exception from parsing or walking becomes null.
			flattenMap("", map, XmlParser.parse(str).getRoot().getChildren());
		}
		catch (Exception e)
		{
			return null;
		}

		return map;
	}
}
