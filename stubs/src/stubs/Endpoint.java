// Stand-in part: one PHP page of the shop's cloud host (see CloudHost).
package stubs;

import java.util.Map;

/**
 * One PHP page of the shop's cloud host (stand-in): answers the app's POST, whose form fields arrive decoded,
 * with the text the app's handler parses.
 */
public interface Endpoint {
    String handle(CloudHost host, Map<String, String> form) throws Exception;
}
