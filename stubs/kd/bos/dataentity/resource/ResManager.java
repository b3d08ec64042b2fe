/* Stand-in for the host platform's resource manager, not the host itself: returns the given text, formatted. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... params) {
        return params.length == 0 ? text : String.format(text, params);
    }

    public static String loadResFormat(String text, String key, String project, Object... params) {
        return loadKDString(text, key, project, params);
    }
}
