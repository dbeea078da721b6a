/*
 * Reads a venue location's name and id from one row map. toString shows them as "name: id", which
 * gives "null: null" when both keys are missing.
 */
package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;
import java.util.Map;

public class VenueLocation implements Serializable {
    public String name;
    public String id;

    public VenueLocation(Map<String, Object> rowData) {
        name = (String) rowData.get("name");
        id = (String) rowData.get("id");
    }

    @Override
    public String toString() {
        return name + ": " + id;
    }

}
