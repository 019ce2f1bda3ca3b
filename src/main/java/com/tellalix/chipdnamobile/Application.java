package com.tellalix.chipdnamobile;

/**
 * A card application offered for selection.
 */
class Application {
    final String name;
    final String aid;

    Application(String name, String aid) {
        this.name = name;
        this.aid = aid;
    }

    @Override
    public String toString() {
        return name;
    }
}
