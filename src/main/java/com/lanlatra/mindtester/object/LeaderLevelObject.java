/*
 * Holds a single leader level name, set and read through plain accessors.
 */
package com.lanlatra.mindtester.object;

public class LeaderLevelObject {

    String name;

    public LeaderLevelObject() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
