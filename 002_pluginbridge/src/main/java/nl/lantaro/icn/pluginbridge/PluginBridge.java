/*
 * Runs a plugin service in-process and keeps its output for reading afterwards. invoke finds the
 * plugin, then the service, by case-insensitive ID, fills a fresh DummyRequest with the given
 * parameters, and executes the service against a fresh DummyResponse. It returns this bridge so
 * the result getters can be chained. Each invoke replaces the stored response, so the getters
 * describe only the last call and need at least one invoke first, because the response field
 * starts null.
 */
package nl.lantaro.icn.pluginbridge;

import com.ibm.ecm.extension.Plugin;
import com.ibm.ecm.extension.PluginService;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.ecm.util.PluginUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class PluginBridge {
  HashMap<String, String> parameters = new HashMap<>();
  DummyResponse response = null;
  private HttpServletRequest originatingRequest;
  private PluginServiceCallbacks originatingCallbacks;
  
  public PluginBridge() {
    this.originatingRequest = null;
    this.originatingCallbacks = null;
  }
  
  public PluginBridge(HttpServletRequest originatingRequest, PluginServiceCallbacks originatingCallbacks) {
    this.originatingRequest = originatingRequest;
    this.originatingCallbacks = originatingCallbacks;
  }

  private Plugin locatePlugin(String pluginID)
    throws Exception
  {
    // Without an originating request, a new DummyRequest with local defaults is passed in its
    // place.
    for (Plugin plugin : PluginUtil.getPlugins(this.originatingRequest == null ? new DummyRequest() : this.originatingRequest)) {
      // The first plugin whose ID matches, ignoring case, is returned.
      if (plugin.getId().equalsIgnoreCase(pluginID)) {
        return plugin;
      }
    }
    throw new RuntimeException("Plugin not found: " + pluginID);
  }

  private PluginService locateService(String pluginID, String serviceID)
    throws Exception
  {
    for (PluginService service : locatePlugin(pluginID).getServices()) {
      if (service.getId().equalsIgnoreCase(serviceID)) {
        return service;
      }
    }
    throw new RuntimeException("Service not found: " + serviceID);
  }

  public PluginBridge invoke(String pluginID, String serviceID, String... parameterList)
    throws Exception
  {
    HashMap<String, String> parameterMap = new HashMap<>(this.parameters.size() / 2);
    // Arguments are read as key, value pairs: ("a","1","b","2") gives {a=1, b=2}; an odd trailing
    // key is ignored, and a repeated key keeps its last value.
    for (int i = 0; i < parameterList.length / 2; i++) {
      parameterMap.put(parameterList[i * 2], parameterList[i * 2 + 1]);
    }

    return invoke(pluginID, serviceID, parameterMap);
  }
  
  public PluginBridge invoke(String pluginID, String serviceID, HashMap<String,String> parameters)
    throws Exception
  {
     PluginService service = locateService(pluginID, serviceID);
     // Wrapping the originating request lets delegated queries, such as session and user, reach
     // the caller's real request.
     DummyRequest request = new DummyRequest(this.originatingRequest);
     for (String key : parameters.keySet()) {
       // Keys come from a map, so each one is new here, and each parameter ends up with exactly
       // one value.
       request.addMockParam(key, parameters.get(key), false);
     }
     this.response = new DummyResponse(this.originatingRequest);
     service.execute(this.originatingCallbacks, request, this.response);
     return this; 
  }

  public int getResponseStatus() {
    return this.response.getResponseStatus();
  }

  public String getResponseAsString()
    throws UnsupportedEncodingException
  {
    return this.response.getResponseAsString();
  }

  public DummyResponse getServletResponse() {
    return this.response;
  }

  public JSONArtifact getRepsonseAsJSON()
    throws IOException
  {
    String response = getResponseAsString();

    if (response == null) {
      return null;
    }
    // Leading whitespace is ignored, and a "[" selects an array parse; any other text is parsed as
    // an object.
    if (response.trim().startsWith("[")) {
      return JSONArray.parse(response);
    }
    return JSONObject.parse(response);
  }
}
