// Stand-in for the maker's com.ai.ipu.basic properties reader: loads a properties file from the
// classpath.
package com.ai.ipu.basic.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesHelper {

    private final Properties properties = new Properties();

    public PropertiesHelper(String name) throws IOException {
        try (InputStream in = PropertiesHelper.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new FileNotFoundException(name);
            }
            properties.load(in);
        }
    }

    public Object get(String key) {
        return properties.get(key);
    }

    public Map<String, String> getProMap() {
        Map<String, String> proMap = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            proMap.put(key, properties.getProperty(key));
        }
        return proMap;
    }
}
