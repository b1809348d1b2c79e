package com.ixvozo.DBScriptTool.generator;

/**
 * Constants shared by the generators and the screen that shows their text.
 */
public class GeneratorConstants {
    public static final String NEW_LINE = "\n";
}
