// Stand-in for the Facebook SDK's GraphUser: the fields of a /me answer, by Graph API name.
package com.facebook.model;

import java.util.Map;

public class GraphUser {

    private final Map<String, Object> fields;

    public GraphUser(Map<String, Object> fields) {
        this.fields = fields;
    }

    public String getId() {
        return (String) fields.get("id");
    }

    public String getName() {
        return (String) fields.get("name");
    }

    public String getBirthday() {
        return (String) fields.get("birthday");
    }

    public GraphPlace getLocation() {
        return (GraphPlace) fields.get("location");
    }

    public Map<String, Object> asMap() {
        return fields;
    }
}
