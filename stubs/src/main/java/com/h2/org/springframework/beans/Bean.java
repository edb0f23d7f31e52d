// Stand-in for com.h2.org.springframework.beans.Bean of the SDK's small Spring-like container (not served by any registry): one <bean> definition.
package com.h2.org.springframework.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of one bean: its id, class name and properties.
 */
public class Bean {

    private String _id;

    private String _className;

    private final List<IValueBean> _properties = new ArrayList<IValueBean>();

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getClassName() {
        return _className;
    }

    public void setClassName(String className) {
        _className = className;
    }

    public List<IValueBean> getProperties() {
        return _properties;
    }

    public void addProperty(IValueBean property) {
        _properties.add(property);
    }
}
