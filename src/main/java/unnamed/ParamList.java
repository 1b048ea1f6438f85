/*
 * Ordered list of name/value pairs. addParam turns a null value into the empty string, and
 * getParams returns the live list rather than a copy. Param is an inner class, so it needs an
 * enclosing ParamList instance.
 */
package unnamed;

import java.util.ArrayList;

public class ParamList {
    private ArrayList<Param> params = new ArrayList<>();

    public ArrayList<Param> getParams() {
        return this.params;
    }

    public class Param {
        public String name;
        public String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public void addParam(String name, String value) {
        if (value == null) {
            value = "";
        }
        this.params.add(new Param(name, value));
    }
}
