package SeldeRo;

import java.util.HashMap;

/**
 * The values of a row, by column name.
 */
public class DataRow extends HashMap<String, Object> {
}
