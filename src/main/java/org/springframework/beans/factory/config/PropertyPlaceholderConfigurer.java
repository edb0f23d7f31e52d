/*
 * Holds one location string and declares a callback that resolves a placeholder name to a string.
 */
package org.springframework.beans.factory.config;

public class PropertyPlaceholderConfigurer {
	
	private String _location;

	public String getLocation() {
		return _location;
	}

	public void setLocation(String location) {
		_location = location;
	}

    public interface PlaceholderResolver {

        String resolvePlaceholder(String placeholder);
    }
}
