/*
 * Turns a "${name}" or "${name:default}" placeholder into a boolean by reading the name from the
 * Spring environment of a static context, which must be set before get runs.
 */
package com.garneno.yvan.elb.dynamic.util;

import org.springframework.context.ApplicationContext;

public class ReadYmlBooleanUtil {
    public static ApplicationContext APPLICATION_CONTEXT;

    /**
     * Resolves a "${property}" or "${property:default}" placeholder and tells whether its value is "true".
     */
    public static boolean get(String key) {
        if (!key.startsWith("${")) {
            return false;
        }
        if (!key.endsWith("}")) {
            return false;
        }
        // Removes every '$', '{' and '}', so "${a:true}" becomes "a:true".
        key = key.replace("$", "");
        key = key.replace("{", "");
        key = key.replace("}", "");
        if (key.contains(":") && key.length() > 1) {
            String[] s = key.split("\\:");
            // For "${a:}", split drops the empty default and leaves one element, so the lookup
            // uses the name alone.
            if (s.length > 1) {
                return APPLICATION_CONTEXT.getEnvironment().getProperty(s[0], s[1]).equals("true");
            }
            return APPLICATION_CONTEXT.getEnvironment().getProperty(s[0]) == null ? false : APPLICATION_CONTEXT.getEnvironment().getProperty(s[0]).equals("true");
        }
        return APPLICATION_CONTEXT.getEnvironment().getProperty(key) == null ? false : APPLICATION_CONTEXT.getEnvironment().getProperty(key).equals("true");
    }
}
