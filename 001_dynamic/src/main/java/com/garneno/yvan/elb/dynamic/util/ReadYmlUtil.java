/*
 * Resolves a "${key}" or "${key:default}" placeholder against the Spring environment of a
 * statically held context and reports whether the value is exactly "true".
 */
package com.garneno.yvan.elb.dynamic.util;

import org.springframework.context.ApplicationContext;

public class ReadYmlUtil {
    /**
     * Must be assigned before get is called, because get reads the environment from it directly.
     */
    public static ApplicationContext applicationContext = null;


    public static boolean get(String placeholder) {
        if (!placeholder.startsWith("${")) {
            return false;
        }
        if (!placeholder.endsWith("}")) {
            return false;
        }
        // Removes every $, { and } anywhere in the text, so "${a}b}" becomes the key "ab".
        placeholder = placeholder.replace("$", "");
        placeholder = placeholder.replace("{", "");
        placeholder = placeholder.replace("}", "");
        if (placeholder.contains(":")) {
            // "${key:default}" form: look up key, falling back to the default value
            String[] placeholders = placeholder.split("\\:", -1);
            System.out.println(applicationContext.getEnvironment().getProperty(placeholders[0], placeholders[1]).equals("true"));
            return applicationContext.getEnvironment().getProperty(placeholders[0], placeholders[1]).equals("true");

        } else {
            // A missing key yields false, as does any value other than exactly "true".
            return applicationContext.getEnvironment().getProperty(placeholder)==null?false:
                    applicationContext.getEnvironment().getProperty(placeholder).equals("true");
        }
    }


}
