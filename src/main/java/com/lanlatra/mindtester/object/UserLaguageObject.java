/*
 * A plain id and name pair. id has only a setter, so only the name can be read back from this
 * class.
 */
package com.lanlatra.mindtester.object;

/**
 * One language the server offers.
 */
public class UserLaguageObject {

    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
