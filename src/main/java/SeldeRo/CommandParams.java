/*
 * Adapts OperationParams to the FTP commands' vocabulary. get reads an input as text, setField
 * sets an output field and commit ends the current row. response returns this same object, so
 * inputs and outputs share one instance.
 */
package SeldeRo;

import java.util.Map;

/**
 * The inputs and output rows of one FTP command, under the names the FTP commands use.
 */
public class CommandParams extends OperationParams {

    public CommandParams(Map<String, ?> inputs) {
        super(inputs);
    }

    public String get(String name) {
        return getString(name);
    }

    public void setField(String name, String value) {
        setOutput(name, value);
    }

    public void commit() {
        commitRow();
    }

    public CommandParams response() {
        return this;
    }

    /**
     * Empties the fields of the current row whose names match the mask.
     */
    public void setMask(String mask) {
        getOutput().clear(mask);
    }
}
