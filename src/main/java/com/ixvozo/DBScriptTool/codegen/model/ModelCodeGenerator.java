/*
 * Builds source text for model classes from the tables, fields and relationships stored for one
 * database, in one of twelve target languages picked by an integer code. generate opens the
 * helper, loads the database and writes a header. buildAllModels then calls buildModelClass once
 * per table, and that method asks the per-language builders for member declarations, a parameter
 * list, constructor assignments and accessors. For ORMLite, Hibernate and Entity Framework,
 * relationship lookups made while building fields fill static text buffers and queued rewrite maps
 * that later steps read. Those buffers are reset before each table, so the builders give correct
 * text only in the order buildModelClass calls them.
 */
package com.ixvozo.DBScriptTool.codegen.model;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;
import com.ixvozo.DBScriptTool.model.ScriptParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates model classes for every table of one stored database, in the language chosen by
 * languageIndex. It reads tables, fields and relationships through dbHelper and returns all
 * classes joined into one text, preceded by a header comment.
 */
public class ModelCodeGenerator extends BaseGenerator {

    /**
     * Integer codes for the target languages. The chosen code becomes languageIndex and selects
     * the case taken in every switch below. The codes run from 0 to 11 with no gaps, so they also
     * serve as indexes into the name array of getLanguageName.
     */
    public static class ModelLanguage {

        public final static int PHP = 0;
        public final static int JAVA = 1;
        public final static int CSHARP = 2;
        public final static int VB_NET = 3;
        public final static int CPP = 4;
        public final static int PYTHON = 5;
        public final static int DELPHI = 6;
        public final static int RUBY = 7;
        public final static int SWIFT = 8;
        public final static int ANDROID_ORMLITE = 9;
        public final static int JAVA_HIBERNATE = 10;
        public final static int CSHARP_ENTITY_FRAMEWORK = 11;

        /**
         * Returns the display name written into the generated header. The array order must follow
         * the constants, so index 9 gives "Android ORMLite" for ANDROID_ORMLITE.
         */
        public static String getLanguageName(int sourceCode) {
            String[] languageNames = {"PHP", "Java", "CSharp", "VB.Net", "C++", "Python", "Delphi", "Ruby", "Swift", "Android ORMLite",
                    "Java Hibernate", "C# Entity Framework"};
            if (sourceCode >= 0 && sourceCode < languageNames.length) {
                return languageNames[sourceCode];
            } else {
                // A code below 0, or 12 and above, gets this placeholder instead of throwing, so
                // the header is still written for an unknown code.
                return "-type_language-";
            }
        }

    }

    /**
     * Chosen target language. It starts as PHP (0) and the constructor overwrites it. A value
     * outside 0..11 matches no case in any switch, so the header, every class and getLanguageType
     * all come out as empty strings and generate returns an empty text.
     */
    int languageIndex = 0;
    /**
     * Queued rewrites for the constructor parameter list. Each map holds one entry keyed by a
     * foreign key field's label, holding the text to find and the text to put in its place.
     * buildFieldDeclaration and buildHibernateField add entries, and buildParameterNames applies
     * and removes them. buildAllModels replaces the list with a new one before each table.
     */
    List<Map<String, String[]>> pendingFieldReplacements = new ArrayList<>();
    /**
     * Queued rewrites for the constructor body, filled alongside pendingFieldReplacements and
     * consumed by buildConstructorAssignments. Each one turns the setter call for a foreign key
     * field into an assignment to the object member that field became.
     */
    List<Map<String, String[]>> pendingSetterReplacements = new ArrayList<>();

    /**
     * Import lines for the other model classes that an ORMLite class refers to. Every add is
     * guarded by contains, so each class appears once. As a static field it is shared by all
     * instances; it is reset per table and swapped in for ormLiteModelsMarker once the class text
     * is complete.
     */
    static String importLines = "";
    /**
     * ForeignCollection members gathered from the primary key's relationships. buildModelClass
     * prints them right after the field declarations.
     */
    static String ormLiteForeignFields = "";
    /**
     * Getter and setter pairs for the ForeignCollection members, printed after the ordinary
     * accessors of an ORMLite class.
     */
    static String ormLiteForeignAccessors = "";

    /**
     * Hibernate counterpart of importLines, swapped in for hibernateModelsMarker at the end of the
     * Hibernate case.
     */
    static String hibernateImports = "";
    static String hibernateOneToManyFields = "";
    static String hibernateOneToManyAccessors = "";

    static String entityFrameworkImports = "";
    static String extraMembers = "";
    /**
     * ICollection navigation properties for the primary key's relationships, printed after the
     * other Entity Framework properties.
     */
    static String entityFrameworkNavigationProperties = "";
    /**
     * HashSet initialiser lines for those navigation properties. Both Entity Framework
     * constructors receive them through entityFrameworkFkInitMarker.
     */
    static String entityFrameworkFkInits = "";

    /**
     * Placeholder tokens written into the class text ahead of content that is not complete yet.
     * The import buffers keep growing until generateAccessors has run, so the ORMLite and
     * Hibernate classes put a marker where imports belong and replace it with the finished buffer
     * as their last step.
     */
    static final String ormLiteModelsMarker = "<ORMLite_Models>";
    static final String hibernateModelsMarker = "<Hibernate_Models>";
    static final String entityFrameworkModelsMarker = "<EntityFramework_Models>";
    /**
     * This marker is written into both Entity Framework constructors. String.replace swaps every
     * occurrence, so both constructors get the same initialiser lines.
     */
    static final String entityFrameworkFkInitMarker = "<EntityFramework_FkInit>";

    /**
     * Stores only the context, the database id (through BaseGenerator.init) and the language code.
     * No table is read until generate runs.
     */
    public ModelCodeGenerator(Context context, int database_id, int language_index) {
        super.init(context, database_id);
        languageIndex = language_index;
    }
    
    /**
     * Writes one member declaration per field, in the order the helper listed them. C#, VB.Net,
     * Ruby and Entity Framework add nothing here, because their members come only from
     * generateAccessors. For ORMLite and Hibernate the per-field builders also fill the
     * relationship buffers and rewrite queues, which is why buildModelClass calls this before the
     * parameter list and the constructor body. An empty list returns an empty string.
     */
    private String buildFieldDeclarations(List<ScriptCommand> fields) {
        String data = "";
        if (!fields.isEmpty()) {
            for (ScriptCommand field : fields) {
                switch (languageIndex) {
                    case ModelLanguage.PHP:
                        // PHP member named $m_ plus the label. The PHP accessors read and write
                        // $this->m_ with the same label, so the two prefixes must stay in step.
                        data += "    private $m_" + field.getLabel() + ";" + newline;
                        break;
                    case ModelLanguage.JAVA:
                        // Java member m_ plus the label, typed by getLanguageType. The Java
                        // getters and setters return and assign this.m_ with the same label.
                        data += "    private " + getLanguageType(field) + " m_" + field.getLabel() + ";" + newline;
                        break;
                    case ModelLanguage.CSHARP:
                        break;
                    case ModelLanguage.VB_NET:
                        break;
                    case ModelLanguage.CPP:
                        // C++ member for the private section. The implementation bodies and the
                        // parameterised constructor assign this->m_ plus the label.
                        data += "    " + getLanguageType(field) + " m_" + field.getLabel() + ";" + newline;
                        break;
                    case ModelLanguage.PYTHON:
                        // Python class attribute starting at None. The double underscore makes
                        // Python mangle the name inside the class body, so this attribute, the
                        // self.__ assignments in __init__ and the property accessors all refer to
                        // the same mangled name.
                        data += "     __" + field.getLabel() + " = None" + newline;
                        break;
                    case ModelLanguage.DELPHI:
                        // Delphi members are F and the capitalized label, apart from the property
                        // of the capitalized label. The Get/Set implementations in
                        // generateAccessors read and write self. with that F name.
                        data += "    F" + AppUtils.capitalize(field.getLabel()) + " : " + getLanguageType(field) + ";" + newline;
                        break;
                    case ModelLanguage.RUBY:
                        break;
                    case ModelLanguage.SWIFT:
                        // Swift stored property with an initial value; for example, a field
                        // "price" of type code 4 gives "var price: Double = 0.0". The Swift init
                        // later assigns each one from a labelled parameter.
                        data += "   var " + field.getLabel() + ": " + getDefaultInitializer(field) + newline;
                        break;
                    case ModelLanguage.ANDROID_ORMLITE:
                        // ORMLite uses the relationship-aware builder, which can return a foreign
                        // object member instead of a plain one and fills the static buffers as it
                        // goes.
                        data += buildFieldDeclaration(field);
                        break;
                    case ModelLanguage.JAVA_HIBERNATE:
                        // Hibernate follows the same pattern through buildHibernateField.
                        data += buildHibernateField(field);
                        break;
                    case ModelLanguage.CSHARP_ENTITY_FRAMEWORK:
                        break;
                }
            }
            // Drops the last character so the block ends without its final line break when newline
            // is one character long. buildModelClass adds its own newlines after each call.
            if (data.length() > 0) {
                data = data.substring(0, data.length() - 1);
            }
        }
        return data;
    }

    /**
     * Swift declaration suffix made of a type and an initial value. Not-null fields lose the "?",
     * so "String? = \"\"" becomes "String = \"\"". Every other language falls back to the bare
     * type name from getLanguageType.
     */
    private String getDefaultInitializer(ScriptCommand field) {
        String result;
        int type = field.getType();
        switch (languageIndex) {
            case ModelLanguage.SWIFT:
                String[] swiftTypes = {"Int64 = 0",
                        "Int64 = 0",
                        "Int64 = 0",
                        "Int64 = 0",
                        "Double = 0.0",
                        "Double = 0.0",
                        "Double = 0.0",
                        "String? = \"\"",
                        "String? = \"\"",
                        "String? = \"\"",
                        "Int64 = 0 //Bool",
                        "Int64 = 0 //Bool",
                        "String? = \"\" //Date()",
                        "String? = \"\"",
                        "String? = \"\"",
                        "String? = \"\"",
                        "SQLite.Blob = SQLite.Blob(bytes: [])",
                        "SQLite.Blob = SQLite.Blob(bytes: [])"
                };
                // Indexed directly by type code, so a code outside 0..17 throws. Entries 10 and 11
                // carry a trailing Swift comment; a field "active" of code 10 is declared "var
                // active: Int64 = 0 //Bool", and the comment ends the declaration line.
                result = swiftTypes[type];
                if (field.isNotNull()) {
                    result = result.replace("?", "");
                }
                break;
            default:
                result = getLanguageType(field);
                break;
        }
        return result;
    }

    private String getDataTypeName(ScriptCommand field) {
        String[] dataTypeNames = {
                "DataType.LONG",
                "DataType.BYTE",
                "DataType.INTEGER",
                "DataType.LONG",
                "DataType.DOUBLE",
                "DataType.DOUBLE",
                "DataType.DOUBLE",
                "DataType.LONG_STRING",
                "DataType.STRING",
                "DataType.CHAR",
                "DataType.BOOLEAN",
                "DataType.BOOLEAN",
                "DataType.DATE",
                "DataType.DATE_TIME",
                "DataType.DATE_TIME",
                "DataType.TIME_STAMP",
                "DataType.BYTE_ARRAY",
                "DataType.BYTE_ARRAY"
        };
        return dataTypeNames[field.getType()];
    }

    /**
     * Emits one String constant per field, named from AppUtils.toUpperCase of the label plus
     * _FIELD_NAME and holding the raw label. buildFieldDeclaration builds the columnName reference
     * with the same expression, so both must use the same case transformation or the annotations
     * name constants that are not declared. An empty list gives an empty string.
     */
    private String buildFieldNameConstants(List<ScriptCommand> fields) {
        String data = "";
        if (!fields.isEmpty()) {
            for (ScriptCommand field : fields) {
                data += "    public static final String " + AppUtils.toUpperCase(field.getLabel()) + "_FIELD_NAME = \"" + field.getLabel() + "\";" + newline;
            }
        }
        return data;
    }

    private String buildFieldDeclaration(ScriptCommand field) {
        String data = "";

        if (field.isPrimaryKey()) {
            //PRIMARY KEY
            List<ScriptParameter> oneToMany = dbHelper.listRelationshipsFromField(field.getId());
            if (oneToMany.size() > 0) {
                for (ScriptParameter relationship : oneToMany) {
                    // A relationship whose other field or whose table fails to load is skipped and
                    // writes nothing.
                    ScriptCommand otherField = dbHelper.loadField(relationship.getTableField2());// the relationship's foreign field
                    if (otherField != null) {
                        ScriptEntry table = dbHelper.loadTable(otherField.getTableId());
                        if (table != null) {

                            // The capitalised label names the element class and the imported
                            // class. The lower-cased label names the member and the parameter of
                            // its setter.
                            String className = AppUtils.capitalize(table.getLabel());
                            String classNameToObject = AppUtils.toLowerCase(table.getLabel());

                            // Kept once per referenced table, like the accessor below: two
                            // relationships to one table would otherwise declare the member twice.
                            // buildModelClass reads this buffer right after buildFieldDeclarations.
                            String newForeignField = "    @ForeignCollectionField(eager = false)" + newline +
                                    "    private ForeignCollection<" + className + "> " + classNameToObject + ";" + newline;
                            if (!ormLiteForeignFields.contains(newForeignField)) {
                                ormLiteForeignFields += newForeignField;
                            }

                            String newForeignAccessor =
                                    "    public ForeignCollection<" + className + "> get" + className + "() {" + newline +
                                            "        return this." + classNameToObject + ";" + newline +
                                            "    }" + newline + newline +
                                            "    public void set" + className + "(ForeignCollection<" + className + "> " + classNameToObject + ") {" + newline +
                                            "        this." + classNameToObject + " = " + classNameToObject + ";" + newline +
                                            "    }" + newline + newline;

                            if (!ormLiteForeignAccessors.contains(newForeignAccessor)) {
                                ormLiteForeignAccessors += newForeignAccessor;
                            }


                            // The package prefix matches the "package com.package." plus database
                            // name plus ".model" line in buildModelClass, so the import points at
                            // the sibling class generated for that table.
                            String classPath = "import com.package." + database.getName() + ".model." + className + ";";
                            if (!importLines.contains(classPath)) {
                                importLines += classPath + newline;
                            }
                        }
                    }
                    // Pauses 10 ms after every relationship, whether or not it produced output, so
                    // a key with five relationships adds at least 50 ms. An InterruptedException
                    // ends only the pause, and the loop goes on.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        } else {
            //FOREIGN KEY
            if (field.getType() == 2) {
                // Relationships the helper lists to this field. getTableField1 gives the field on
                // the first side, and that field's table is the class this member points to. Only
                // type code 2 reaches here; types_java maps that code to "int", which is the "int
                // " prefix the queued parameter rewrite searches for.
                List<ScriptParameter> manyToOne = dbHelper.listRelationshipsToField(field.getId());
                for (ScriptParameter relationship : manyToOne) {
                    ScriptCommand otherField = dbHelper.loadField(relationship.getTableField1());
                    if (otherField != null) {
                        ScriptEntry table = dbHelper.loadTable(otherField.getTableId());
                        if (table != null) {
                            String className = AppUtils.capitalize(table.getLabel());
                            // Each loadable relationship overwrites data, so when there are
                            // several the last one decides the class and member written. Every one
                            // of them still queues its own rewrites and import.
                            data = "    @DatabaseField(columnName = " + AppUtils.toUpperCase(field.getLabel()) + "_FIELD_NAME, foreign = true, foreignAutoRefresh = true)" + newline;
                            data += "    private " + className + " " + AppUtils.toLowerCase(table.getLabel()) + ";" + newline;
                            Map<String, String[]> fieldReplacement = new HashMap<>();
                            // For a field labelled "owner" related to a table labelled "person",
                            // with AppUtils giving Person and person, buildParameterNames turns
                            // "int owner" into "Person person". The constructor then takes the
                            // object type.
                            fieldReplacement.put(field.getLabel(), new String[]{"int " + field.getLabel(), className + " " + AppUtils.toLowerCase(table.getLabel())});
                            pendingFieldReplacements.add(fieldReplacement);

                            Map<String, String[]> setterReplacement = new HashMap<>();
                            // Queues a rewrite for the constructor body, keyed by the same label.
                            // It consists of the setter call to find and the text assigning
                            // the object member instead.
                            setterReplacement.put(field.getLabel(), new String[]{"this.set" + AppUtils.capitalize(field.getLabel()) + "(" + field.getLabel() + ")", "this." + AppUtils.toLowerCase(table.getLabel()) + " = " + AppUtils.toLowerCase(table.getLabel())});
                            pendingSetterReplacements.add(setterReplacement);

                            String classPath = "import com.package." + database.getName() + ".model." + className + ";";
                            if (!importLines.contains(classPath)) {
                                importLines += classPath + newline;
                            }
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
        // Reached by every primary key and by each field that the foreign-key branch left without
        // text.
        if (data.equals("")) {
            //GENERAL FIELDS
            String fieldName = AppUtils.toUpperCase(field.getLabel());
            // isAutoNumeric takes precedence and gives generatedId. Otherwise a key field gets the id
            // flag, and other fields get neither. canBeNull = false is written only for not-null
            // fields that are not keys.
            data = "    @DatabaseField(columnName = " + fieldName + "_FIELD_NAME" + (field.isAutoNumeric() ? ", generatedId = true" : (field.isPrimaryKey() ? ", id = true" : "")) +
                    ", dataType = " + getDataTypeName(field) + (field.isNotNull() && field.isNotPrimaryKey() ? ", canBeNull = false" : "") + ")" + newline;
            // Uses the same m_ member naming as the Java case, so the ordinary accessors from
            // generateAccessors apply unchanged.
            data += "    private " + getLanguageType(field) + " m_" + field.getLabel() + ";" + newline;
        }

        return data;
    }

    /**
     * Builds the constructor body lines, one per field, assigning each parameter to its member in
     * the syntax of the target language. For ORMLite, Hibernate and Entity Framework, each added
     * line is checked against pendingSetterReplacements for the same label. An empty field list
     * returns an empty string. A non-empty list whose text is one character or shorter, which
     * happens only when languageIndex matches no case, returns an error note instead.
     */
    private String buildConstructorAssignments(List<ScriptCommand> fields) {
        String data = "";
        if (!fields.isEmpty()) {
            for (ScriptCommand field : fields) {
                String capString = AppUtils.capitalize(field.getLabel());
                switch (languageIndex) {
                    case ModelLanguage.PHP:
                        // The static WithParams factory creates $instance before this text runs,
                        // so the assignments go through that instance's setters rather than $this.
                        data += "        $instance->set" + capString + "($" + field.getLabel() + ");" + newline;
                        break;
                    case ModelLanguage.JAVA:
                        data += "        this.set" + capString + "(" + field.getLabel() + ");" + newline;
                        break;
                    case ModelLanguage.CSHARP:
                        data += "            this." + capString + " = " + field.getLabel() + ";" + newline;
                        break;
                    case ModelLanguage.VB_NET:
                        // VB assigns through the auto-property that generateAccessors declares
                        // under the capitalised label.
                        data += "        Me." + capString + " = " + field.getLabel() + newline;
                        break;
                    case ModelLanguage.CPP:
                        data += "    this->m_" + field.getLabel() + " = " + field.getLabel() + ";" + newline;
                        break;
                    case ModelLanguage.PYTHON:
                        data += "        self.__" + field.getLabel() + " = " + field.getLabel() + newline;
                        break;
                    case ModelLanguage.DELPHI:
                        // Assigns the parameter named m_ plus the capitalised label, which
                        // buildParameterNames produces with extra "m_", to the property. That
                        // write goes through the Set method and lands in the F member.
                        data += "        self." + capString + " := m_" + capString + ";" + newline;
                        break;
                    case ModelLanguage.RUBY:
                        // In Ruby, self.label = value calls the label= setter that
                        // generateAccessors writes, and that setter stores the value into @label.
                        data += "        self." + field.getLabel() + " = m_" + field.getLabel() + newline;
                        break;
                    case ModelLanguage.SWIFT:
                        // The Swift init parameters have the same names as the members, so self
                        // tells the property apart from the parameter.
                        data += "       self." + field.getLabel() + " = " + field.getLabel() + newline;
                        break;
                    case ModelLanguage.ANDROID_ORMLITE:
                        data += "        this.set" + capString + "(" + field.getLabel() + ");" + newline;
                        // Applies the setter rewrite for this field right after its line is added.
                        // In the owner/person case, with capitalize giving Owner,
                        // "this.setOwner(owner)" becomes "this.person = person", which matches the
                        // parameter renamed by buildParameterNames. The entry is removed once
                        // applied.
                        if (!pendingSetterReplacements.isEmpty()) {
                            for (int i = 0; i < pendingSetterReplacements.size(); i++) {
                                Map<String, String[]> setterInfo = pendingSetterReplacements.get(i);
                                if(!setterInfo.containsKey(field.getLabel())){
                                    continue;
                                }
                                String[] replacements = setterInfo.get(field.getLabel());
                                data = data.replace(replacements[0], replacements[1]);
                                pendingSetterReplacements.remove(i);
                            }
                        }
                        break;
                    case ModelLanguage.JAVA_HIBERNATE:
                        data += "        this.set" + capString + "(" + field.getLabel() + ");" + newline;
                        if (!pendingSetterReplacements.isEmpty()) {
                            for (int i = 0; i < pendingSetterReplacements.size(); i++) {
                                Map<String, String[]> setterInfo = pendingSetterReplacements.get(i);
                                if(!setterInfo.containsKey(field.getLabel())){
                                    continue;
                                }
                                String[] replacements = setterInfo.get(field.getLabel());
                                data = data.replace(replacements[0], replacements[1]);
                                pendingSetterReplacements.remove(i);
                            }
                        }
                        break;
                    case ModelLanguage.CSHARP_ENTITY_FRAMEWORK:
                        data += "            this." + capString + " = " + field.getLabel() + ";" + newline;
                        if (!pendingSetterReplacements.isEmpty()) {
                            for (int i = 0; i < pendingSetterReplacements.size(); i++) {
                                Map<String, String[]> setterInfo = pendingSetterReplacements.get(i);
                                if(!setterInfo.containsKey(field.getLabel())){
                                    continue;
                                }
                                String[] replacements = setterInfo.get(field.getLabel());
                                data = data.replace(replacements[0], replacements[1]);
                                pendingSetterReplacements.remove(i);
                            }
                        }
                        break;
                }
            }
            // Drops the trailing character; the caller adds the newline that closes the body.
            if (data.length() > 1) {
                data = data.substring(0, data.length() - 1);
            } else {
                data = "/* ### Error: Please, Add more fields ### */";
            }
        }
        return data;
    }

    /**
     * Comma-separated constructor parameter list; Delphi separates with semicolons. extra is
     * placed before each name only for Delphi, Ruby and Swift. The Delphi and Ruby constructors
     * pass "m_"; the Ruby attr_accessor line passes ":", which turns each label into a symbol, as
     * in ":id, :name". All other languages ignore extra.
     */
    private String buildParameterNames(List<ScriptCommand> fields, String extra) {
        String data = "";
        if (!fields.isEmpty()) {
            for (ScriptCommand field : fields) {
                switch (languageIndex) {
                    case ModelLanguage.PHP:
                        // PHP parameters carry no type, only the $ sigil.
                        data += "$" + field.getLabel() + ", ";
                        break;
                    case ModelLanguage.JAVA:
                        data += getLanguageType(field) + " " + field.getLabel() + ", ";
                        break;
                    case ModelLanguage.CSHARP:
                        data += getLanguageType(field) + " " + field.getLabel() + ", ";
                        break;
                    case ModelLanguage.VB_NET:
                        // VB declares each parameter ByVal, with its type after As.
                        data += "ByVal " + field.getLabel() + " As " + getLanguageType(field) + ", ";
                        break;
                    case ModelLanguage.CPP:
                        data += getLanguageType(field) + " " + field.getLabel() + ", ";
                        break;
                    case ModelLanguage.PYTHON:
                        // Python parameters default to None, so the class can be constructed with
                        // fewer arguments than fields.
                        data += field.getLabel() + " = None, ";
                        break;
                    case ModelLanguage.DELPHI:
                        // Delphi parameter: extra, then the capitalised label, then the type, each
                        // followed by "; ", which the final trim removes.
                        data += extra + AppUtils.capitalize(field.getLabel()) + ": " + getLanguageType(field) + "; ";
                        break;
                    case ModelLanguage.RUBY:
                        data += extra + field.getLabel() + ", ";
                        break;
                    case ModelLanguage.SWIFT:
                        data += extra + field.getLabel() + ": " + getLanguageType(field) + ", ";
                        break;
                    // These three share one parameter shape. After a field is added, any queued
                    // rewrite keyed by its label is applied to the whole text so far, so in the
                    // owner/person case "int id, int owner, " becomes "int id, Person person, ",
                    // and the entry is then dropped. buildEntityProperty queues no parameter
                    // rewrites, so the Entity Framework list stays as written.
                    case ModelLanguage.ANDROID_ORMLITE:
                    case ModelLanguage.JAVA_HIBERNATE:
                    case ModelLanguage.CSHARP_ENTITY_FRAMEWORK:
                        data += getLanguageType(field) + " " + field.getLabel() + ", ";
                        if (!pendingFieldReplacements.isEmpty()) {
                            for (int i = 0; i < pendingFieldReplacements.size(); i++) {
                                Map<String, String[]> fieldInfo = pendingFieldReplacements.get(i);
                                if(!fieldInfo.containsKey(field.getLabel())){
                                    continue;
                                }
                                String[] replacements = fieldInfo.get(field.getLabel());
                                data = data.replace(replacements[0], replacements[1]);
                                pendingFieldReplacements.remove(i);
                            }
                        }
                        break;
                }
            }
            // Removes the trailing ", " or "; ". For example, "int id, String name, " (21 characters)
            // becomes "int id, String name" (19 characters).
            if (data.length() > 2) {
                data = data.substring(0, data.length() - 2);
            }
        }
        return data;
    }

    /**
     * Parameter list with no prefix. Every class builder uses it except the Delphi constructor and
     * the Ruby initialize and attr_accessor lines, which call buildParameterNames with their own
     * prefix. For Swift, the empty prefix gives "label: Type" pairs matching the labelled init.
     */
    private String buildParameterList(List<ScriptCommand> fields) {
        return buildParameterNames(fields, "");
    }

    private String buildPlaceholderList(List<ScriptCommand> fields) {
        String data = "";
        if (!fields.isEmpty()) {
            for (ScriptCommand field : fields) {
                data += "#{@" + field.getLabel() + "}, ";
            }
            if (data.length() > 2) {
                data = data.substring(0, data.length() - 2);
            }
        }
        return data;
    }

    /**
     * Maps a field's type code to a type name in the current language. Every table here, and those
     * in getDefaultInitializer, getDataTypeName and buildEntityProperty, is indexed by the same
     * code. They must all keep 18 entries in the same order, and a code outside 0..17 throws
     * ArrayIndexOutOfBoundsException. For example, code 12 gives "java.sql.Date" for Java,
     * "DateTime" for C# and "TDateTime" for Delphi.
     */
    private String getLanguageType(ScriptCommand field) {
        String typeName = "";
        int type = field.getType();
        boolean notNull = field.isNotNull();
        // Picks one table per language. Each table is rebuilt on every call, and every lookup
        // indexes it directly by type code.
        switch (languageIndex) {
            case ModelLanguage.PHP:
                String[] datatype_php = {"",// 0
                        "",// 1 --
                        "",// 2 --
                        "",// 3 --
                        "",// 4 --
                        "",// 5 --
                        "",// 6
                        "",// 7 --
                        "",// 8 --
                        "",// 9 --
                        "",// 10
                        "",// 11 --
                        "",// 12 --
                        "",// 13 --
                        "",// 14 --
                        "",// 15 --
                        "",// 16
                        "",// 17
                };
                typeName = datatype_php[type];
                break;
            // Plain Java and ORMLite share this table, so ORMLite members, parameters and
            // accessors use the same Java type names.
            case ModelLanguage.JAVA:
            case ModelLanguage.ANDROID_ORMLITE:
                String[] types_java = {"int",//0
                        "int",//1 --
                        "int",//2 --
                        "long",//3 --
                        "double",//4 --
                        "double",//5 --
                        "double",//6
                        "String",//7 --
                        "String",//8 --
                        "char",//9 --
                        "boolean",//10
                        "boolean",//11 --
                        "java.sql.Date",//12 --
                        "java.sql.Time",//13 --
                        "java.sql.Timestamp",//14 --
                        "java.sql.Timestamp",//15 --
                        "byte[]",//16
                        "byte[]",//17
                };
                typeName = types_java[type];
                break;
            // Hibernate keeps its own table with the same entries as types_java. Editing one table
            // does not change the other.
            case ModelLanguage.JAVA_HIBERNATE:
                String[] types_java_hibernate = {"int",//0
                        "int",//1 --
                        "int",//2 --
                        "long",//3 --
                        "double",//4 --
                        "double",//5 --
                        "double",//6
                        "String",//7 --
                        "String",//8 --
                        "char",//9 --
                        "boolean",//10
                        "boolean",//11 --
                        "java.sql.Date",//12 --
                        "java.sql.Time",//13 --
                        "java.sql.Timestamp",//14 --
                        "java.sql.Timestamp",//15 --
                        "byte[]",//16
                        "byte[]",//17
                };
                typeName = types_java_hibernate[type];
                break;
            // For C#, code 13 gives "TimeSpan" while 12, 14 and 15 all give "DateTime". Entity
            // Framework keeps a separate table with the same entries.
            case ModelLanguage.CSHARP:
                String[] types_c_sharp = {"int",//0
                        "byte",//1 --
                        "int",//2 --
                        "long",//3 --
                        "double",//4 --
                        "decimal",//5 --
                        "decimal",//6
                        "String",//7 --
                        "String",//8 --
                        "char",//9 --
                        "bool",//10
                        "bool",//11 --
                        "DateTime",//12 --
                        "TimeSpan",//13 --
                        "DateTime",//14 --
                        "DateTime",//15 --
                        "byte[]",//16
                        "byte[]",//17
                };
                typeName = types_c_sharp[type];
                break;
            case ModelLanguage.CSHARP_ENTITY_FRAMEWORK:
                String[] types_c_sharp_entity_framework = {"int",//0
                        "byte",//1 --
                        "int",//2 --
                        "long",//3 --
                        "double",//4 --
                        "decimal",//5 --
                        "decimal",//6
                        "String",//7 --
                        "String",//8 --
                        "char",//9 --
                        "bool",//10
                        "bool",//11 --
                        "DateTime",//12 --
                        "TimeSpan",//13 --
                        "DateTime",//14 --
                        "DateTime",//15 --
                        "byte[]",//16
                        "byte[]",//17
                };
                typeName = types_c_sharp_entity_framework[type];
                break;
            case ModelLanguage.VB_NET:
                String[] datatype_vb_net = {"Integer",//0
                        "Byte",//1 --
                        "Integer",//2 --
                        "Long",//3 --
                        "Double",//4 --
                        "Decimal",//5 --
                        "Decimal",//6
                        "String",//7 --
                        "String",//8 --
                        "Char",//9 --
                        "Boolean",//10
                        "Boolean",//11 --
                        "Date",//12 --
                        "TimeSpan",//13 --
                        "DateTime",//14 --
                        "DateTime",//15 --
                        "Byte",//16
                        "Byte",//17
                };
                typeName = datatype_vb_net[type];
                break;
            // C++ maps every date and time code, 12 to 15, to "string", and both binary codes to
            // "byte*".
            case ModelLanguage.CPP:
                String[] types_cpp = {"int",//0
                        "short",//1 --
                        "int",//2 --
                        "long",//3 --
                        "double",//4 --
                        "double",//5 --
                        "double",//6
                        "string",//7 --
                        "string",//8 --
                        "char",//9 --
                        "bool",//10
                        "bool",//11 --
                        "string",//12 --
                        "string",//13 --
                        "string",//14 --
                        "string",//15 --
                        "byte*",//16
                        "byte*",//17
                };
                typeName = types_cpp[type];
                break;
            case ModelLanguage.PYTHON:
                String[] types_py = {"",// 0
                        "",// 1 --
                        "",// 2 --
                        "",// 3 --
                        "",// 4 --
                        "",// 5 --
                        "",// 6
                        "",// 7 --
                        "",// 8 --
                        "",// 9 --
                        "",// 10
                        "",// 11 --
                        "",// 12 --
                        "",// 13 --
                        "",// 14 --
                        "",// 15 --
                        "",// 16
                        "",// 17
                };
                typeName = types_py[type];
                break;
            // Delphi is the only language here whose two binary codes differ: 16 gives "TStream"
            // and 17 gives "TBlobStream". Codes 0 and 3 both give "LongInt".
            case ModelLanguage.DELPHI:
                String[] types_pascal = {"LongInt",//0
                        "Byte",//1 --
                        "Integer",//2 --
                        "LongInt",//3 --
                        "Double",//4 --
                        "Extended",//5 --
                        "Currency",//6
                        "String",//7 --
                        "String",//8 --
                        "Char",//9 --
                        "Boolean",//10
                        "Boolean",//11 --
                        "TDateTime",//12 --
                        "TDateTime",//13 --
                        "TDateTime",//14 --
                        "TDateTime",//15 --
                        "TStream",//16
                        "TBlobStream",//17
                };
                typeName = types_pascal[type];

                break;
            case ModelLanguage.RUBY:
                String[] datatype_ruby = {"",// 0
                        "",// 1 --
                        "",// 2 --
                        "",// 3 --
                        "",// 4 --
                        "",// 5 --
                        "",// 6
                        "",// 7 --
                        "",// 8 --
                        "",// 9 --
                        "",// 10
                        "",// 11 --
                        "",// 12 --
                        "",// 13 --
                        "",// 14 --
                        "",// 15 --
                        "",// 16
                        "",// 17
                };
                typeName = datatype_ruby[type];
                break;
            // The Swift text types end in "?", so nullable fields become optionals. The not-null
            // step below removes the mark.
            case ModelLanguage.SWIFT:
                String[] types_swift = {"Int64",//0
                        "Int64",//1 --
                        "Int64",//2 --
                        "Int64",//3 --
                        "Double",//4 --
                        "Double",//5 --
                        "Double",//6
                        "String?",//7 --
                        "String?",//8 --
                        "String?",//9 --
                        "Int64",//10
                        "Int64",//11 --
                        "String?",//12 --
                        "String?",//13 --
                        "String?",//14 --
                        "String?",//15 --
                        "SQLite.Blob",//16
                        "SQLite.Blob",//17
                };
                typeName = types_swift[type];
                break;
        }

        // isNotNull strips "?". Among these tables, only the Swift optional types contain one, so
        // "String?" becomes "String" and all other names pass through unchanged.
        if (notNull) {
            typeName = typeName.replace("?", "");
        }
        return typeName;
    }

    /**
     * Getter and setter text for each field. With header=true it gives declarations (C++
     * prototypes, Delphi Get/Set and property lines); with header=false it gives the out-of-class
     * bodies. All other languages ignore header. For ORMLite and Hibernate it re-runs the declaration builder
     * to tell relationship fields from plain ones, which appends to the static buffers a second
     * time.
     */
    private String generateAccessors(List<ScriptCommand> fields, Boolean header) {
        String data = "";
        if (!fields.isEmpty()) {
            for (ScriptCommand field : fields) {
                String gs_method = ""; //getters and setters
                String f_label = field.getLabel();
                // The type, label and capitalised label are computed once per field and reused by
                // every case.
                String field_type = getLanguageType(field);
                String cap_label = AppUtils.capitalize(field.getLabel());

                switch (languageIndex) {
                    case ModelLanguage.PHP:
                        //GETTER
                        gs_method += "    public function get" + cap_label + "() {" + newline;
                        gs_method += "        return $this->m_" + f_label + ";" + newline;
                        gs_method += "    }" + newline + newline;
                        //SETTER
                        gs_method += "    public function set" + cap_label + "($" + f_label + ") {" + newline;
                        gs_method += "        $this->m_" + f_label + " = $" + f_label + ";" + newline;
                        gs_method += "    }" + newline + newline;
                        data += gs_method;
                        break;
                    case ModelLanguage.JAVA:
                        //GETTER
                        gs_method += "    public " + field_type + " get" + cap_label + "() {" + newline;
                        gs_method += "        return this.m_" + f_label + ";" + newline;
                        gs_method += "    }" + newline + newline;
                        //SETTER
                        gs_method += "    public void set" + cap_label + "(" + field_type + " " + f_label + ") {" + newline;
                        gs_method += "        this.m_" + f_label + " = " + f_label + ";" + newline;
                        gs_method += "    }" + newline + newline;
                        data += gs_method;

                        break;
                    case ModelLanguage.ANDROID_ORMLITE:
                        String ormLiteDeclaration = buildFieldDeclaration(field);
                        if (ormLiteDeclaration.contains("ForeignCollection<")) {
                            break;
                        }
                        // A field that became a foreign object member gets an accessor pair named
                        // after the referenced class, such as getPerson and setPerson in the
                        // owner/person case, instead of getOwner and setOwner. findReferencedTable
                        // supplies the table. If no table loads, the field gets no accessors at
                        // all.
                        if (ormLiteDeclaration.contains("foreign = true")) {
                            ScriptEntry table = findReferencedTable(field);
                            if (table != null) {
                                String className = AppUtils.capitalize(table.getLabel());
                                String classNameLowercase = AppUtils.toLowerCase(className);
                                String newForeignAccessor =
                                        "    public " + className + " get" + className + "() {" + newline +
                                                "        return this." + classNameLowercase + ";" + newline +
                                                "    }" + newline + newline +
                                                "    public void set" + className + "(" + className + " " + classNameLowercase + ") {" + newline +
                                                "        this." + classNameLowercase + " = " + classNameLowercase + ";" + newline +
                                                "    }" + newline + newline;

                                data += newForeignAccessor;
                            }
                            break;
                        }
                        //GETTER
                        gs_method += "    public " + field_type + " get" + cap_label + "() {" + newline;
                        gs_method += "        return this.m_" + f_label + ";" + newline;
                        gs_method += "    }" + newline + newline;
                        //SETTER
                        gs_method += "    public void set" + cap_label + "(" + field_type + " " + f_label + ") {" + newline;
                        gs_method += "        this.m_" + f_label + " = " + f_label + ";" + newline;
                        gs_method += "    }" + newline + newline;
                        data += gs_method;

                        break;
                    case ModelLanguage.JAVA_HIBERNATE:
                        String hibernateDeclaration = buildHibernateField(field);
                        if (hibernateDeclaration.contains("@OneToMany")) {
                            break;
                        }
                        // Hibernate uses the same rule for fields whose declaration carries
                        // @ManyToOne, returning a pair typed by the referenced class.
                        if (hibernateDeclaration.contains("@ManyToOne")) {
                            ScriptEntry table = findReferencedTable(field);
                            if (table != null) {
                                String className = AppUtils.capitalize(table.getLabel());
                                String classNameLowercase = AppUtils.toLowerCase(className);
                                gs_method =
                                        "    public " + className + " get" + className + "() {" + newline +
                                                "        return this." + classNameLowercase + ";" + newline +
                                                "    }" + newline + newline +
                                                "    public void set" + className + "(" + className + " " + classNameLowercase + ") {" + newline +
                                                "        this." + classNameLowercase + " = " + classNameLowercase + ";" + newline +
                                                "    }" + newline + newline;
                                data += gs_method;
                            }
                            break;
                        }
                        //GETTER
                        gs_method += "    public " + field_type + " get" + cap_label + "() {" + newline;
                        gs_method += "        return this.m_" + f_label + ";" + newline;
                        gs_method += "    }" + newline + newline;
                        //SETTER
                        gs_method += "    public void set" + cap_label + "(" + field_type + " " + f_label + ") {" + newline;
                        gs_method += "        this.m_" + f_label + " = " + f_label + ";" + newline;
                        gs_method += "    }" + newline + newline;
                        data += gs_method;

                        break;
                    case ModelLanguage.CSHARP:
                        // C# auto-property named by the capitalised label. It is the only storage
                        // a C# field gets, since buildFieldDeclarations writes nothing for C#.
                        gs_method += "        public " + field_type + " " + cap_label + " { get; set; }" + newline + newline;
                        data += gs_method;
                        break;
                    case ModelLanguage.CSHARP_ENTITY_FRAMEWORK:
                        // Entity Framework hands the field to buildEntityProperty, which may also
                        // fill the navigation-property and initialiser buffers.
                        gs_method = buildEntityProperty(field);
                        data += gs_method;
                        break;
                    case ModelLanguage.VB_NET:
                        // VB auto-property; the constructor assigns to it through Me.
                        gs_method += "    Public Property " + cap_label + " As " + field_type + newline;
                        gs_method += newline;
                        data += gs_method;
                        break;
                    case ModelLanguage.CPP:
                        // With header true this writes prototypes inside the class declaration;
                        // const marks the getter as one that does not change the object.
                        if (header) {
                            gs_method += "    " + field_type + " get" + cap_label + "() const;" + newline;
                            gs_method += "    void set" + cap_label + "(" + field_type + " " + f_label + ");" + newline;
                            gs_method += newline;
                        } else {
                            // Requires the field's own table, loaded by getTableId, to exist,
                            // because the result is used without a null check. The class name
                            // qualifies the implementation, giving the form Class::getLabel.
                            ScriptEntry table = dbHelper.loadTable(field.getTableId());
                            String className = AppUtils.capitalize(table.getLabel());
                            //GETTER
                            gs_method += field_type + " " + className + "::get" + cap_label + "() const {" + newline;
                            gs_method += "    return this->m_" + f_label + ";" + newline;
                            gs_method += "}" + newline + newline;
                            //SETTER
                            gs_method += "void " + className + "::set" + cap_label + "(" + field_type + " " + f_label + ") {" + newline;
                            gs_method += "    this->m_" + f_label + " = " + f_label + ";" + newline;
                            gs_method += "}" + newline + newline;
                        }
                        data += gs_method;

                        break;
                    case ModelLanguage.PYTHON:
                        // Python property pair. The getter and setter share one name, and the
                        // setter decorator attaches to the property created just above it.
                        gs_method = "    @property" + newline;
                        gs_method += "    def " + f_label + "(self):" + newline;
                        gs_method += "        return self.__" + f_label + newline + newline;
                        gs_method += "    @" + f_label + ".setter" + newline;
                        gs_method += "    def " + f_label + "(self, " + f_label + "):" + newline;
                        gs_method += "        self.__" + f_label + " = " + f_label + newline + newline;
                        data += gs_method;
                        break;
                    case ModelLanguage.DELPHI:
                        // The header form declares Get and Set plus a property that routes reads
                        // and writes through them, so the constructor's property assignments call
                        // SetX.
                        if (header) {
                            gs_method += "        function Get" + cap_label + " : " + field_type + ";" + newline;
                            gs_method += "        procedure Set" + cap_label + "(m_" + f_label + " : " + field_type + ");" + newline;
                            gs_method += "    property " + cap_label + " : " + field_type + " read Get" + cap_label + " write Set" + cap_label + ";" + newline;
                        } else {
                            // Loads the field's own table so that each method can be qualified
                            // with T plus the capitalised class name, matching the type declared
                            // in buildModelClass.
                            ScriptEntry table = dbHelper.loadTable(field.getTableId());
                            String className = AppUtils.capitalize(table.getLabel());
                            //GETTER
                            gs_method += "function T" + className + ".Get" + cap_label + " : " + field_type + ";" + newline;
                            gs_method += "begin" + newline;
                            gs_method += "    Result := self.F" + cap_label + ";" + newline;
                            gs_method += "end;" + newline + newline;
                            //SETTER
                            gs_method += "procedure T" + className + ".Set" + cap_label + "(m_" + f_label + " : " + field_type + ");" + newline;
                            gs_method += "begin" + newline;
                            gs_method += "    self.F" + cap_label + " := m_" + f_label + ";" + newline;
                            gs_method += "end;" + newline + newline;
                        }
                        data += gs_method;
                        break;
                    case ModelLanguage.RUBY:
                        //GETTER
                        gs_method += "    def " + f_label + " # getter" + newline;
                        gs_method += "        @" + f_label + newline;
                        gs_method += "    end" + newline + newline;
                        //SETTER
                        gs_method += "    def " + f_label + "=(m_" + f_label + ") # setter" + newline;
                        gs_method += "        @" + f_label + " = m_" + f_label + newline;
                        gs_method += "    end" + newline + newline;
                        data += gs_method;
                        break;
                    // Swift classes expose their vars directly, and buildModelClass never calls
                    // this method for Swift.
                    case ModelLanguage.SWIFT:

                        break;

                }
            }
        }
        return data;
    }

    /**
     * Implementation form of the accessors. For C++ and Delphi this gives the out-of-class bodies;
     * for every other language it gives the same text as header true.
     */
    private String generateProperties(List<ScriptCommand> fields) {
        return generateAccessors(fields, false);
    }

    /**
     * Builds one class per table, in the order listTablesInDatabase returns them, and joins the
     * results. Every relationship buffer and rewrite queue is reset before each table, so
     * collections, imports and rewrites gathered for one class never reach the next. A 20 ms pause
     * follows each table, so ten tables add at least 200 ms. With no tables the result is an empty
     * string.
     */
    private String buildAllModels() {
        String buffer = "";
        //GET ALL TABLES FROM DATABASE ID
        List<ScriptEntry> tables = dbHelper.listTablesInDatabase(databaseId);
        for (ScriptEntry table : tables) {
            ormLiteForeignFields = "";
            ormLiteForeignAccessors = "";
            importLines = "";

            hibernateOneToManyFields = "";
            hibernateOneToManyAccessors = "";
            hibernateImports = "";

            extraMembers = "";
            entityFrameworkNavigationProperties = "";
            entityFrameworkImports = "";
            entityFrameworkFkInits = "";

            pendingFieldReplacements = new ArrayList<>();
            pendingSetterReplacements = new ArrayList<>();

            buffer += buildModelClass(table);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ie) {
            }
        }
        return buffer;
    }

    /**
     * Returns the table of the first relationship listed to this field whose first-side field and
     * table both load, or null when none does. The 10 ms pause follows only relationships that
     * could not be resolved, because a match returns at once.
     */
    private ScriptEntry findReferencedTable(ScriptCommand field) {
        List<ScriptParameter> manyToOne = dbHelper.listRelationshipsToField(field.getId());
        for (ScriptParameter relationship : manyToOne) {
            ScriptCommand otherField = dbHelper.loadField(relationship.getTableField1());
            if (otherField != null) {
                ScriptEntry table = dbHelper.loadTable(otherField.getTableId());
                if (table != null) {
                    return table;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
            }
        }
        return null;
    }

    private String buildHibernateField(ScriptCommand field) {
        String data = "";
        if (field.isPrimaryKey()) {
            //PRIMARY KEY
            List<ScriptParameter> oneToMany = dbHelper.listRelationshipsFromField(field.getId());
            if (oneToMany.size() > 0) {
                for (ScriptParameter relationship : oneToMany) {
                    ScriptCommand otherField = dbHelper.loadField(relationship.getTableField2());// the relationship's foreign field
                    if (otherField != null) {
                        ScriptEntry table = dbHelper.loadTable(otherField.getTableId());
                        if (table != null) {

                            String className = AppUtils.capitalize(table.getLabel());
                            String classNameToObject = AppUtils.toLowerCase(table.getLabel());

                            // A cascade of all operations is added only when the relationship's
                            // getOnDelete() is 1.
                            // The member is declared once per referenced table; the first
                            // relationship to that table gives its mapping.
                            String member = "    private List<" + className + "> " + classNameToObject + ";" + newline;
                            if (!hibernateOneToManyFields.contains(member)) {
                                hibernateOneToManyFields += "    @OneToMany(fetch = FetchType.LAZY" +
                                        (relationship.getOnDelete() == 1 ? ", cascade = {CascadeType.ALL}" : "") +
                                        ")" + newline;
                                // The join column named here is the label of the related field in
                                // the other table.
                                hibernateOneToManyFields += "    @JoinColumn(name = \"" + otherField.getLabel() + "\")" + newline;
                                hibernateOneToManyFields += member;
                            }

                            String newForeignAccessor =
                                    "    public List<" + className + "> get" + className + "() {" + newline +
                                            "        return this." + classNameToObject + ";" + newline +
                                            "    }" + newline + newline +
                                            "    public void set" + className + "(List<" + className + "> " + classNameToObject + ") {" + newline +
                                            "        this." + classNameToObject + " = " + classNameToObject + ";" + newline +
                                            "    }" + newline + newline;

                            // Accessors are deduplicated by their full text, so two relationships
                            // to one table give one pair.
                            if (!hibernateOneToManyAccessors.contains(newForeignAccessor)) {
                                hibernateOneToManyAccessors += newForeignAccessor;
                            }


                            String classPath = "import com.package." + database.getName() + ".model." + className + ";";
                            if (!hibernateImports.contains(classPath)) {
                                hibernateImports += classPath + newline;
                            }
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        } else {
            //FOREIGN KEY
            if (field.getType() == 2) {
                // Same lookup as the ORMLite branch: relationships listed to this type-2 field,
                // resolved through getTableField1 to the class the member points to.
                List<ScriptParameter> manyToOne = dbHelper.listRelationshipsToField(field.getId());
                for (ScriptParameter relationship : manyToOne) {
                    ScriptCommand otherField = dbHelper.loadField(relationship.getTableField1());
                    if (otherField != null) {
                        ScriptEntry table = dbHelper.loadTable(otherField.getTableId());
                        if (table != null) {
                            String className = AppUtils.capitalize(table.getLabel());
                            // nullable = false is added only when getNotNull() is 1. Because
                            // data is overwritten for each relationship, the last loadable one
                            // decides the referenced class.
                            data = "    @ManyToOne(fetch = FetchType.LAZY)\n   @JoinColumn(name = \"" + field.getLabel() + "\"" +
                                    (field.getNotNull() == 1 ? ", nullable = false" : "") +
                                    ")" + newline;
                            data += "    private " + className + " " + AppUtils.toLowerCase(table.getLabel()) + ";" + newline + newline;
                            Map<String, String[]> fieldReplacement = new HashMap<>();
                            // Uses the same "int " search text as ORMLite; types_java_hibernate
                            // also maps type code 2 to "int", so the rewrite finds its parameter.
                            fieldReplacement.put(field.getLabel(), new String[]{"int " + field.getLabel(), className + " " + AppUtils.toLowerCase(table.getLabel())});
                            pendingFieldReplacements.add(fieldReplacement);

                            Map<String, String[]> setterReplacement = new HashMap<>();
                            setterReplacement.put(field.getLabel(), new String[]{"this.set" + AppUtils.capitalize(field.getLabel()) + "(" + field.getLabel() + ")", "this." + AppUtils.toLowerCase(table.getLabel()) + " = " + AppUtils.toLowerCase(table.getLabel())});
                            pendingSetterReplacements.add(setterReplacement);

                            String classPath = "import com.package." + database.getName() + ".model." + className + ";";
                            if (!hibernateImports.contains(classPath)) {
                                hibernateImports += classPath + newline;
                            }
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
        // Ordinary Hibernate field, also reached by every primary key. @Id and @GeneratedValue are
        // chosen independently, so an auto-numbered key gets both lines. nullable = false goes
        // only on not-null fields that are not keys. A unique, not-null, non-key field "email"
        // gets @Column(name = "email", unique  = true, nullable  = false).
        if (data.equals("")) {
            //GENERAL FIELDS
            data = (field.isPrimaryKey() ? "\t@Id\n " : "") +
                    (field.isAutoNumeric() ? "\t@GeneratedValue\n" : "") +
                    "\t@Column(" +
                    "name = \"" + field.getLabel() + "\"" +
                    (field.isUnique() ? ", unique  = true" : "") +
                    (field.isNotNull() && field.isNotPrimaryKey() ? ", nullable  = false" : "") +
                    ")" + newline +
                    "    private " + getLanguageType(field) + " m_" + field.getLabel() + ";" + newline + newline;
        }
        return data;
    }

    /**
     * Entity Framework property text for one field. A primary key gets [Key] and an identity
     * attribute, and each of its relationships adds an ICollection navigation property and a
     * HashSet initialiser to the static buffers. A non-key field of type code 2 with a related
     * table gets a commented ForeignKey line before the property and a virtual navigation property
     * after it. Other fields get data-annotation lines chosen by type code. Nothing is queued for
     * the parameter or setter rewrites.
     */
    private String buildEntityProperty(ScriptCommand field) {
        String data = "";
        String foreignKeyFirstLine = "";
        String foreignKeySecondLine = "";

        if (field.isPrimaryKey()) {
            // Setting data first means a primary key never reaches the general block, so it gets
            // no [Required] or type-based annotations.
            data = "        [Key]\n        [DatabaseGeneratedAttribute(DatabaseGeneratedOption.Identity)]\n";

            //PRIMARY KEY
            List<ScriptParameter> oneToMany = dbHelper.listRelationshipsFromField(field.getId());
            if (oneToMany.size() > 0) {
                for (ScriptParameter relationship : oneToMany) {
                    ScriptCommand otherField = dbHelper.loadField(relationship.getTableField2());// the relationship's foreign field
                    if (otherField != null) {
                        ScriptEntry table = dbHelper.loadTable(otherField.getTableId());
                        if (table != null) {
                            String className = AppUtils.capitalize(table.getLabel());
                            // The collection property appends "List" to the class name, so a table
                            // capitalised as Person gives PersonList.
                            String classNameToObject = className;

                            String newForeignAccessor =
                                    "        public virtual ICollection<" + className + "> " + classNameToObject + "List { get; set; }" + newline + newline;

                            // The line is indented twelve spaces so that it sits inside the
                            // constructor bodies at the marker.
                            String collectionInitialiser = "            this." + classNameToObject + "List = new HashSet<" + className + ">();" + newline;

                            if (!entityFrameworkNavigationProperties.contains(newForeignAccessor)) {
                                entityFrameworkNavigationProperties += newForeignAccessor;
                            }

                            if (!entityFrameworkFkInits.contains(collectionInitialiser)) {
                                entityFrameworkFkInits += collectionInitialiser;
                            }
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                    }
                }
                data = "        [Key]\n        [DatabaseGeneratedAttribute(DatabaseGeneratedOption.Identity)]\n";

            }
        } else {
            //FOREIGN KEY
            if (field.getType() == 2) {
                List<ScriptParameter> manyToOne = dbHelper.listRelationshipsToField(field.getId());
                for (ScriptParameter relationship : manyToOne) {
                    ScriptCommand otherField = dbHelper.loadField(relationship.getTableField1());
                    if (otherField != null) {
                        ScriptEntry table = dbHelper.loadTable(otherField.getTableId());
                        if (table != null) {
                            // Each loadable relationship overwrites both lines, so when there are
                            // several the last one names the navigation class.
                            foreignKeyFirstLine = "        //[ForeignKey(\"" + AppUtils.capitalize(table.getLabel()) + "\")]";

                            foreignKeySecondLine = "        public virtual " + AppUtils.capitalize(table.getLabel()) + " " + AppUtils.capitalize(table.getLabel()) + " { get; set; }";
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
        // Annotations for ordinary fields: [Required] first for not-null fields, then the entry
        // for the type code. Codes 7 to 9 add [StringLength] only when the size cast to int is
        // above 0, so a size of 50 gives [StringLength(50)] and 0 gives nothing. A code outside
        // 0..17 throws ArrayIndexOutOfBoundsException.
        if (data.equals("")) {
            //GENERAL FIELDS
            data = (field.isNotNull() ? "        [Required]\n" : "") +
                    new String[]{
                            "", // 0
                            "", // 1
                            "", // 2
                            "", // 3
                            "", // 4
                            "", // 5
                            "", // 6
                            ((int) field.getSize() > 0 ? "        [StringLength(" + (int) field.getSize() + ")]\n" : ""), // 7
                            ((int) field.getSize() > 0 ? "        [StringLength(" + (int) field.getSize() + ")]\n" : ""), // 8
                            ((int) field.getSize() > 0 ? "        [StringLength(" + (int) field.getSize() + ")]\n" : ""), // 9
                            "", // 10
                            "", // 11
                            "        [DataType(DataType.Date)]\n        [DisplayFormatAttribute(ApplyFormatInEditMode = false, DataFormatString = \"{0:yyyy-MM-dd}\")]\n", // 12 Date
                            "        [DataType(DataType.DateTime)]\n", // 13 Time
                            "        [DataType(DataType.DateTime)]\n" +
                                    "        [DisplayFormatAttribute(ApplyFormatInEditMode = false, DataFormatString = \"{0:yyyy-MM-dd HH:mm}\")] //{0:hh:mm tt}\n", // 14 DateTime
                            "        [DataType(DataType.DateTime)]\n", // 15 TimeStamp
                            "", // 16
                            "" // 17
                    }[field.getType()];
        }
        // The output order is annotations, the commented ForeignKey line, the scalar property, the
        // navigation property on its own line, then a blank line. In the owner/person case that
        // gives //[ForeignKey("Person")], public int Owner { get; set; } and public virtual Person
        // Person { get; set; }.
        data = (!foreignKeyFirstLine.equals("") ? data + foreignKeyFirstLine + newline : data);
        data += "        public " + getLanguageType(field) + " " + AppUtils.capitalize(field.getLabel()) + " { get; set; }";
        data = (!foreignKeySecondLine.equals("") ? data + newline + foreignKeySecondLine : data);
        data += newline + newline;

        return data;
    }

    /**
     * Emits one complete class for table in the selected language, using the fields listed under
     * table.getId(). Within each case the field declarations come first, then the parameter
     * list, the constructor assignments and the accessors. The pending rewrites and the static
     * relationship buffers depend on that order.
     */
    private String buildModelClass(ScriptEntry table) {
        String data = "";
        String dbname = database.getName();

        String tableName = table.getLabel();
        String description = table.getDescription();
        // The capitalised label names the class, its constructors and the banner, while the raw
        // label goes into table annotations and the description line.
        String className = AppUtils.capitalize(tableName);

        // The field list is loaded once and handed to every builder for this table, so all
        // sections list fields in the same order.
        List<ScriptCommand> fields = dbHelper.listFieldsInTable(table.getId());
        switch (languageIndex) {
            case ModelLanguage.PHP:
                data += "<?php " + newline;
                data += "/* " + className + ".php -------------------------------------*/" + newline;
                data += "//namespace " + dbname + "/model; " + newline + newline;
                data += "/* " + newline;
                data += "*  PHP - Model Class - " + dbname + "." + tableName + newline;
                data += "*  " + description + newline;
                data += "*/ " + newline;
                data += "class " + className + " {" + newline + newline;
                data += "    // private members " + newline;
                data += buildFieldDeclarations(fields) + newline + newline;
                
                data += newline;
                data += "    /**" + newline;
                data += "    * Constructor" + newline;
                data += "    * " + newline;
                data += "    * Example: " + newline;
                data += "    * $my" + className + " = new " + className + "();" + newline;
                data += "    */" + newline;
                data += "    public function __construct() {" + newline;
                data += "        //--" + newline;
                data += "    }" + newline;
                data += newline;

                data += "    /**" + newline;
                data += "    * Constructor" + newline;
                data += "    * " + newline;
                data += "    * Example: " + newline;
                data += "    * $my" + className + " = " + className + "::WithParams( val1, val2,.. );" + newline;
                data += "    */" + newline;
                // PHP allows a single __construct, so the parameterised form is a static factory
                // that fills a new instance through its setters and returns it.
                data += "    public static function WithParams(" + buildParameterList(fields) + ") {" + newline;
                data += "        $instance = new self();" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "        return $instance;" + newline;
                data += "    }" + newline;
                data += newline + newline;
                data += "    /**" + newline;
                data += "    * Getters and Setters" + newline;
                data += "    */" + newline + newline;
                data += generateProperties(fields) + newline + newline;
                data += "    /**" + newline;
                data += "    * Methods" + newline;
                data += "    */" + newline + newline;
                data += "    public function __toString() {" + newline;
                data += "        return \"\";" + newline;
                data += "    }" + newline + newline;

                // Each PHP class closes its own "?>" block, so the joined output is a row of
                // separate PHP blocks after the header block.
                data += "}" + newline + "?>" + newline + newline + newline + newline;
                break;
            case ModelLanguage.JAVA:
                data += "/* " + className + ".java -------------------------------------*/" + newline;
                data += "package com.package." + dbname + ".model; " + newline + newline;
                data += "import java.util.*;" + newline;
                data += "import java.sql.*;" + newline;
                data += "import java.text.*;" + newline + newline;
                data += "/* " + newline;
                data += "*  Java - Model Class - " + dbname + "." + tableName + newline;
                data += "*  " + description + newline;
                data += "*/ " + newline;
                data += "public class " + className + " {" + newline + newline;
                data += "    // private members " + newline;
                data += buildFieldDeclarations(fields) + newline + newline;

                data += newline;
                data += "    /**" + newline;
                data += "    * Constructor" + newline;
                data += "    * " + newline;
                data += "    * Example: " + newline;
                data += "    * " + className + " my" + className + " = new " + className + "();" + newline;
                data += "    */" + newline;
                data += "    public " + className + "() {" + newline;
                data += "        //--" + newline;
                data += "    }" + newline;
                data += newline;

                data += "    /**" + newline;
                data += "    * Constructor" + newline;
                data += "    * " + newline;
                data += "    * Example: " + newline;
                data += "    * " + className + " my" + className + " = new " + className + "( val1, val2,.. );" + newline;
                data += "    */" + newline;
                data += "    public " + className + "(" + buildParameterList(fields) + ") {" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "    }" + newline;
                data += newline + newline;
                data += "    /**" + newline;
                data += "    * Getters and Setters" + newline;
                data += "    */" + newline + newline;
                data += generateProperties(fields) + newline + newline;
                data += "    /**" + newline;
                data += "    * Methods" + newline;
                data += "    */" + newline + newline;
                data += "    @Override" + newline;
                data += "    public String toString() {" + newline;
                data += "        return \"\";" + newline;
                data += "    }" + newline + newline;

                // Four trailing line breaks separate this class from the next one in the joined
                // output.
                data += "}" + newline + newline + newline + newline;
                break;
            case ModelLanguage.ANDROID_ORMLITE:
                // Java evaluates this concatenation left to right, so ormLiteForeignFields is read
                // only after buildFieldDeclarations has filled it. The marker stands where the
                // import lines for related classes belong, because importLines is still growing at
                // this point.
                data = "/* " + className + ".java (Android ORMLite)--------------*/" + newline +
                        "package com.package." + dbname + ".model; " + newline + newline +
                        ormLiteModelsMarker + "import java.util.*;" + newline +
                        "import java.sql.*;" + newline +
                        "import java.text.*;" + newline + newline +
                        "import com.j256.ormlite.dao.ForeignCollection;" + newline +
                        "import com.j256.ormlite.field.DataType;" + newline +
                        "import com.j256.ormlite.field.DatabaseField;" + newline +
                        "import com.j256.ormlite.field.ForeignCollectionField;" + newline +
                        "import com.j256.ormlite.table.DatabaseTable;" + newline + newline +
                        "/* " + newline +
                        "*  Android ORMLite - Model Class - " + dbname + "." + tableName + newline +
                        "*  " + description + newline +
                        "*/ " + newline +
                        "@DatabaseTable(tableName = \"" + tableName + "\")" + newline +
                        "public class " + className + " {" + newline + newline +
                        "    // names" + newline + buildFieldNameConstants(fields) + newline +
                        "    // fields" + newline + buildFieldDeclarations(fields) + newline + ormLiteForeignFields + newline + newline;
                data += newline;
                data += "    /**" + newline;
                data += "    * Constructor" + newline;
                data += "    * " + newline;
                data += "    * Example: " + newline;
                data += "    * " + className + " my" + className + " = new " + className + "();" + newline;
                data += "    */" + newline;
                data += "    public " + className + "() {" + newline;
                data += "        // all ORMLite classes must define a no-arg constructor with at least package visibility" + newline;
                data += "    }" + newline;
                data += newline;

                data += "    /**" + newline;
                data += "    * Constructor" + newline;
                data += "    * " + newline;
                data += "    * Example: " + newline;
                data += "    * " + className + " my" + className + " = new " + className + "( val1, val2,.. );" + newline;
                data += "    */" + newline;
                data += "    public " + className + "(" + buildParameterList(fields) + ") {" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "    }" + newline;
                data += newline + newline;
                data += "    /**" + newline;
                data += "    * Getters and Setters" + newline;
                data += "    */" + newline + newline;
                // generateAccessors runs buildFieldDeclaration again, but the contains checks
                // block duplicates in ormLiteForeignAccessors and importLines, so reading the
                // accessor buffer after this call gives each pair once.
                data += generateProperties(fields) + newline;
                data += ormLiteForeignAccessors + newline + newline;
                data += "    /**" + newline;
                data += "    * Methods" + newline;
                data += "    */" + newline + newline;
                data += "    @Override" + newline;
                data += "    public String toString() {" + newline;
                data += "        return \"\";" + newline;
                data += "    }" + newline + newline;

                data += "}" + newline + newline + newline + newline;

                // Both declaration passes have finished by now, so importLines is complete and
                // replaces the marker.
                data = data.replace(ormLiteModelsMarker, importLines);
                break;
            case ModelLanguage.JAVA_HIBERNATE:
                // Same layout as the ORMLite case: a marker for imports, then the @OneToMany
                // members from hibernateOneToManyFields, read after buildFieldDeclarations within
                // the same left-to-right expression.
                data =
                        "/* " + className + ".java (Hibernate)--------------*/" + newline +
                                "package com.package." + dbname + ".model; " + newline + newline +
                                hibernateModelsMarker +
                                "import java.sql.*;" + newline +
                                "import java.util.List;" + newline +
                                "//import java.util.*;" + newline +
                                "import java.text.*;" + newline + newline +
                                "import javax.persistence.CascadeType;" + newline +
                                "import javax.persistence.Column;" + newline +
                                "import javax.persistence.Entity;" + newline +
                                "import javax.persistence.FetchType;" + newline +
                                "import javax.persistence.GeneratedValue;" + newline +
                                "import javax.persistence.Id;" + newline +
                                "import javax.persistence.OneToMany;" + newline +
                                "import javax.persistence.ManyToOne;" + newline +
                                "import javax.persistence.JoinColumn;" + newline +
                                "import javax.persistence.Table;" + newline + newline +
                                "/* " + newline +
                                "*  Java Hibernate - Model Class - " + dbname + "." + tableName + newline +
                                "*  " + description + newline +
                                "*/ " + newline +
                                "@Entity" + newline +
                                "@Table(name = \"" + tableName + "\")" + newline +
                                "public class " + className + " {" + newline + newline +
                                "    // fields" + newline + buildFieldDeclarations(fields) + newline + hibernateOneToManyFields + newline + newline;
                data += newline;
                data += "    /**" + newline;
                data += "    * Constructor" + newline;
                data += "    * " + newline;
                data += "    * Example: " + newline;
                data += "    * " + className + " my" + className + " = new " + className + "();" + newline;
                data += "    */" + newline;
                data += "    public " + className + "() {" + newline;
                data += "        // empty constructor" + newline;
                data += "    }" + newline;
                data += newline;

                data += "    /**" + newline;
                data += "    * Constructor" + newline;
                data += "    * " + newline;
                data += "    * Example: " + newline;
                data += "    * " + className + " my" + className + " = new " + className + "( val1, val2,.. );" + newline;
                data += "    */" + newline;
                data += "    public " + className + "(" + buildParameterList(fields) + ") {" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "    }" + newline;
                data += newline + newline;
                data += "    /**" + newline;
                data += "    * Getters and Setters" + newline;
                data += "    */" + newline + newline;
                data += generateProperties(fields) + newline;
                // Appended after generateProperties, whose second pass through buildHibernateField
                // adds no duplicate pairs.
                data += hibernateOneToManyAccessors + newline + newline;
                data += "    /**" + newline;
                data += "    * Methods" + newline;
                data += "    */" + newline + newline;
                data += "    @Override" + newline;
                data += "    public String toString() {" + newline;
                data += "        return \"\";" + newline;
                data += "    }" + newline + newline;

                data += "}" + newline + newline + newline + newline;

                // The Hibernate imports are complete at this point and replace the marker.
                data = data.replace(hibernateModelsMarker, hibernateImports);

                break;
            // The C# class has no member declarations; the constructor assigns to auto-properties
            // that generateProperties writes further down.
            case ModelLanguage.CSHARP:
                data += "/* " + className + ".cs -------------------------------------*/" + newline;
                data += "using System;" + newline;
                data += newline;
                data += "namespace " + dbname + ".Models " + newline;
                data += "{" + newline + newline;
                data += "    /// <summary>" + newline;
                data += "    ///  C# - Model Class - " + dbname + "." + tableName + newline;
                data += "    ///  " + description + newline;
                data += "    /// </summary>" + newline;
                data += "    public class " + className + " {" + newline + newline;
                data += "       /// <summary>" + newline;
                data += "       ///  Constructor" + newline;
                data += "       /// </summary>" + newline;
                data += "       /// <example>" + newline;
                data += "       ///   Example" + newline;
                data += "       ///   <code>" + newline;
                data += "       ///   " + className + " my" + className + " = new " + className + "();" + newline;
                data += "       ///   </code>" + newline;
                data += "       /// </example>" + newline;
                data += "        public " + className + "() {" + newline;
                data += "            //--" + newline;
                data += "        }" + newline + newline;

                data += "       /// <summary>" + newline;
                data += "       ///  Constructor" + newline;
                data += "       /// </summary>" + newline;
                data += "       /// <example>" + newline;
                data += "       ///   Example" + newline;
                data += "       ///   <code>" + newline;
                data += "       ///   " + className + " my" + className + " = new " + className + "( val1, val2,.. );" + newline;
                data += "       ///   </code>" + newline;
                data += "       /// </example>" + newline;
                data += "        public " + className + "(" + buildParameterList(fields) + ") {" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "        }" + newline;
                data += newline + newline;

                data += "        /**" + newline;
                data += "        * Properties" + newline;
                data += "        */" + newline + newline;
                data += generateProperties(fields) + newline + newline;
                data += "        /**" + newline;
                data += "        * Methods" + newline;
                data += "        */" + newline + newline;
                data += "        public override string ToString() {" + newline;
                data += "            return \"\";" + newline;
                data += "        }" + newline + newline;

                data += "    }" + newline + newline + "}" + newline + newline + newline + newline;
                break;
            case ModelLanguage.CSHARP_ENTITY_FRAMEWORK:
                data =
                        "/* " + className + ".cs -------------------------------------*/" + newline +
                                "using System;" + newline +
                                "using System.Collections.Generic;" + newline +
                                "using System.Linq;" + newline +
                                "using System.Web;" + newline +
                                "using System.ComponentModel.DataAnnotations;" + newline +
                                "using System.ComponentModel.DataAnnotations.Schema;" + newline +
                                "using System.Data.Entity;" + newline + newline +
                                "namespace " + dbname + ".Models " + newline +
                                "{" + newline + newline +
                                "    /// <summary>" + newline +
                                "    ///  C# - Model Class - " + dbname + "." + tableName + newline +
                                "    ///  " + description + newline +
                                "    /// </summary>" + newline +
                                "    //[Table(\"" + className + "\")]" + newline +
                                "    public class " + className + " {" + newline + newline;
                data += "       /// <summary>" + newline;
                data += "       ///  Constructor" + newline;
                data += "       /// </summary>" + newline;
                data += "       /// <example>" + newline;
                data += "       ///   Example" + newline;
                data += "       ///   <code>" + newline;
                data += "       ///   " + className + " my" + className + " = new " + className + "();" + newline;
                data += "       ///   </code>" + newline;
                data += "       /// </example>" + newline;
                data += "        public " + className + "() {" + newline;
                data += "            //--" + newline;
                // Marker for the collection initialisers, which buildEntityProperty gathers only
                // when generateProperties runs further down. It is replaced at the end of the
                // case.
                data += entityFrameworkFkInitMarker;
                data += "        }" + newline + newline;

                data += "       /// <summary>" + newline;
                data += "       ///  Constructor" + newline;
                data += "       /// </summary>" + newline;
                data += "       /// <example>" + newline;
                data += "       ///   Example" + newline;
                data += "       ///   <code>" + newline;
                data += "       ///   " + className + " my" + className + " = new " + className + "( val1, val2,.. );" + newline;
                data += "       ///   </code>" + newline;
                data += "       /// </example>" + newline;
                data += "        public " + className + "(" + buildParameterList(fields) + ") {" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += entityFrameworkFkInitMarker;
                data += "        }" + newline;
                data += newline + newline;

                data += "        /**" + newline;
                data += "        * Properties" + newline;
                data += "        */" + newline + newline;
                data += generateProperties(fields) + newline + newline;
                // Navigation properties gathered during the generateProperties call just above.
                data += entityFrameworkNavigationProperties + newline + newline;
                data += "        /**" + newline;
                data += "        * Methods" + newline;
                data += "        */" + newline + newline;
                data += "        public override string ToString() {" + newline;
                data += "            return \"\";" + newline;
                data += "        }" + newline + newline;

                data += "    }" + newline + newline + "}" + newline + newline + newline + newline;

                data = data.replace(entityFrameworkModelsMarker, entityFrameworkImports);
                // Both constructor markers receive the full initialiser list.
                data = data.replace(entityFrameworkFkInitMarker, entityFrameworkFkInits);
                break;
            case ModelLanguage.VB_NET:
                data += "' " + className + ".vb -------------------------------------" + newline;
                data += "Imports System" + newline + newline;
                data += "Namespace " + dbname + ".model " + newline + newline;
                data += "' <summary>" + newline;
                data += "' VB.Net - Model Class - " + dbname + "." + tableName + newline;
                data += "' " + description + newline;
                data += "' </summary>" + newline;
                data += "Public Class " + className + " " + newline + newline;
                data += "    '--" + newline;
                data += "    '- Constructor" + newline;
                data += "    '- " + newline;
                data += "    '- Example: " + newline;
                data += "    '- Dim my" + className + " As New " + className + " " + newline;
                data += "    '--" + newline;
                data += "    Public Sub New()" + newline;
                data += "        '--" + newline;
                data += "    End Sub" + newline + newline;

                data += "    '--" + newline;
                data += "    '- Constructor" + newline;
                data += "    '- " + newline;
                data += "    '- Example: " + newline;
                data += "    '- Dim my" + className + " As New " + className + "( val1, val2,.. )" + newline;
                data += "    '--" + newline;
                // VB class: a constructor with ByVal parameters, assignments through Me, then the
                // auto-properties.
                data += "    Public Sub New(" + buildParameterList(fields) + ")" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "    End Sub" + newline;
                data += newline + newline;
                data += "    '--" + newline;
                data += "    '- Properties" + newline;
                data += "    '--" + newline + newline;
                data += generateProperties(fields) + newline;
                data += "    '--" + newline;
                data += "    '- Methods" + newline;
                data += "    '--" + newline + newline;
                data += "    Public Overrides Function ToString() As String" + newline;
                data += "        Return \"\"" + newline;
                data += "    End Function" + newline + newline;
                data += "End Class" + newline + newline;
                data += "End Namespace" + newline + newline + newline + newline;
                break;
            // The C++ output holds the class declaration and its implementation in one text. The
            // prototypes come from generateAccessors with header true, and the bodies from
            // generateProperties.
            case ModelLanguage.CPP:
                //HEADER FILE H
                data += "/* " + className + " h / cpp -------------------------------------*/" + newline;
                data += "#include <iostream>        // using IO functions" + newline;
                data += "#include <string>            // using string" + newline + newline;
                data += "using namespace std; " + newline + newline;
                data += "/* C++ - Model Class Definition - " + dbname + "." + tableName + " */" + newline;
                data += newline;
                data += "class " + className + " {" + newline + newline;
                data += "private: " + newline;
                data += buildFieldDeclarations(fields) + newline + newline;
                data += "public: " + newline;

                data += "    " + className + "();" + newline;
                data += "    " + className + "(" + buildParameterList(fields) + ");" + newline + newline;

                data += generateAccessors(fields, true);

                data += "    string toString();" + newline;
                data += "};" + newline + newline;

                //CODE FILE CPP
                data += "/* C++ - Model Class Implementation - " + dbname + "." + tableName + " */" + newline;
                data += newline;
                data += "/**" + newline;
                data += "* Constructor" + newline;
                data += "* " + newline;
                data += "* Example: " + newline;
                data += "* " + className + " my" + className + " = new " + className + "();" + newline;
                data += "*/" + newline;
                // Constructors are defined outside the class, qualified as Class::Class, to match
                // the prototypes declared above.
                data += className + "::" + className + "() {" + newline;
                data += "    //--" + newline;
                data += "}" + newline + newline;

                data += "/**" + newline;
                data += "* Constructor" + newline;
                data += "* " + newline;
                data += "* Example: " + newline;
                data += "* " + className + " my" + className + " = new " + className + "( val1, val2,.. );" + newline;
                data += "*/" + newline;
                data += className + "::" + className + "(" + buildParameterList(fields) + ") {" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "}" + newline + newline;
                data += newline;

                data += "/**" + newline;
                data += "* Getters and Setters" + newline;
                data += "*/" + newline + newline;
                data += generateProperties(fields) + newline + newline;

                data += "/**" + newline;
                data += "* Methods" + newline;
                data += "*/" + newline + newline;

                data += "string " + className + "::toString() {" + newline;
                data += "    return \"\";" + newline;
                data += "}" + newline + newline;

                data += newline + newline;
                break;
            case ModelLanguage.PYTHON:
                data += "# " + className + ".py -------------------------------------" + newline;
                data += "from datetime import datetime, date" + newline + newline;
                data += "# " + newline;
                data += "# Python - Model Class - " + dbname + "." + tableName + newline;
                data += "# " + description + newline;
                data += "#" + newline;
                data += "class " + className + "(object):" + newline + newline;
                data += "    #" + newline;
                data += "    # Constructor" + newline;
                data += "    #" + newline;
                data += "    # Example: " + newline;
                data += "    # my" + className + " = " + className + "( val1, val2,.. )" + newline;
                data += "    #" + newline;
                // self comes first, followed by the fields as keyword parameters that default to
                // None.
                data += "    def __init__(self, " + buildParameterList(fields) + "):" + newline;
                data += buildConstructorAssignments(fields) + newline + newline;
                data += newline;
                data += "    #" + newline;
                data += "    # Properties" + newline;
                data += "    #" + newline + newline;
                data += generateProperties(fields) + newline + newline;
                data += "    #" + newline;
                data += "    # Methods" + newline;
                data += "    #" + newline + newline;
                data += "    def __str__ (self):" + newline;
                data += "        return \"\"" + newline;
                data += newline + newline + newline;
                break;
            case ModelLanguage.DELPHI:
                //HEADER FILE PAS (PASCAL)
                data += "(* T" + className + ".pas -------------------------------------*)" + newline;
                data += "unit T" + className + "Unit;" + newline + newline;
                data += "interface" + newline + newline;
                data += "uses" + newline;
                data += "    Classes, System.DateUtils;" + newline + newline;
                data += "/// <summary>" + newline;
                data += "///  Delphi - Model Class - T" + className + newline;
                data += "///  " + description + newline;
                data += "/// </summary>" + newline;
                data += "type" + newline;
                data += "    T" + className + " = class(TObject)" + newline + newline;
                data += "    private" + newline;
                data += buildFieldDeclarations(fields) + newline + newline;
                data += "    public" + newline;
                data += "        //default constructor" + newline;
                data += "        //constructor Create; overload; override;" + newline;
                // The parameters carry the m_ prefix on the capitalised label, which are the names
                // the constructor assignments read.
                data += "        constructor Create(" + buildParameterNames(fields, "m_") + ");" + newline;
                data += generateAccessors(fields, true);
                data += "        function ToString : String;" + newline;
                data += "    end;" + newline + newline;
                data += "//const" + newline;
                data += "//    CONST_SAMPLE = 1;  // Integer constant" + newline + newline;
                data += "//var" + newline;
                data += "//    var_sample: Integer;" + newline + newline;
                //IMPLEMENTATION SECTION
                data += "implementation" + newline + newline;
                data += "uses" + newline;
                data += "    System.SysUtils, System.StrUtils;" + newline + newline;

                data += "// -----------------------" + newline;
                data += "// Constructor" + newline;
                data += "// Example: " + newline;
                data += "// my" + className + " : T" + className + ";" + newline;
                data += "// my" + className + " := T" + className + ".Create;" + newline;
                data += "// -----------------------" + newline;
                data += "//constructor T" + className + ".Create;" + newline;
                data += "//begin" + newline;
                data += "    //--" + newline;
                data += "//end;" + newline + newline + newline;

                data += "// -----------------------" + newline;
                data += "// Constructor" + newline;
                data += "// Example: " + newline;
                data += "// my" + className + " : T" + className + ";" + newline;
                data += "// my" + className + " := T" + className + ".Create( val1, val2,.. );" + newline;
                data += "// -----------------------" + newline;
                // The implementation repeats the declaration's parameter list exactly, built by
                // the same call with the same prefix.
                data += "constructor T" + className + ".Create(" + buildParameterNames(fields, "m_") + ");" + newline;
                data += "begin" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "end;" + newline + newline + newline;

                data += "// --" + newline;
                data += "// Getters and Setters" + newline;
                data += "// --" + newline + newline;
                data += generateProperties(fields) + newline + newline;

                data += "// --" + newline;
                data += "// Methods" + newline;
                data += "// --" + newline + newline;

                data += "// Get a description string from this object" + newline;
                data += "function T" + className + ".ToString : String;" + newline;
                data += "begin" + newline;
                data += "    Result := '';" + newline;
                data += "end;" + newline + newline;

                data += "end. // end of the unit" + newline + newline + newline + newline;
                break;
            case ModelLanguage.RUBY:
                data += "# " + className + ".rb -------------------------------------" + newline;
                data += "# " + newline;
                data += "# Ruby - Model Class - " + dbname + "." + tableName + newline;
                data += "# " + description + newline;
                data += "#" + newline + newline;
                data += "class " + className + newline + newline;
                // The attr_accessor line is written as a comment, with each label turned into a
                // symbol by the ":" prefix.
                data += "    #attr_accessor " + buildParameterNames(fields, ":") + newline + newline;
                data += "    #" + newline;
                data += "    # Constructor" + newline;
                data += "    #" + newline;
                data += "    # Example: " + newline;
                data += "    # my" + className + " = " + className + ".new( val1, val2,.. )" + newline;
                data += "    #" + newline;
                // The parameters take the m_ prefix so that the assignments can pass m_label to
                // self.label=.
                data += "    def initialize(" + buildParameterNames(fields, "m_") + ")" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "    end" + newline + newline;
                //GETTERS AND SETTERS
                data += "    #" + newline;
                data += "    # Getters and Setters" + newline;
                data += "    #" + newline + newline;
                data += generateProperties(fields);

                data += "    #" + newline;
                data += "    # Methods" + newline;
                data += "    #" + newline + newline;
                data += "    def to_s" + newline;
                data += "        super + \"\"" + newline;
                // The placeholder list sits inside a commented line, giving an interpolated
                // example such as #{@id}, #{@name}.
                data += "        #\"" + className + ": " + buildPlaceholderList(fields) + "\"" + newline;
                data += "    end" + newline + newline;
                data += "end" + newline + newline + newline;
                break;
            case ModelLanguage.SWIFT:
                // Swift class named with a Model suffix. It has stored vars, an empty init and a
                // labelled init, and no accessors. Some lines here use a literal "\n" instead of
                // newline.
                data =
                        "/* " + className + "Model.swift (for SQLite.swift)-------------------------*/\n" +
                                "import Foundation \n\n" +
                                "/* \n" +
                                "*  Swift - Model Class - " + dbname + "." + tableName + newline +
                                "*  " + description + newline +
                                "*/ \n" +
                                "class " + className + "Model { \n\n" +
                                "   // members " + newline +
                                buildFieldDeclarations(fields) + newline + newline;
                data += newline;
                data += "   /**" + newline;
                data += "   * Constructor" + newline;
                data += "   * " + newline;
                data += "   * Example: " + newline;
                data += "   * var my" + className + " = " + className + "Model()" + newline;
                data += "   */" + newline;
                data += "   init() {}" + newline;
                data += newline;

                data += "   /**" + newline;
                data += "   * Constructor" + newline;
                data += "   * " + newline;
                data += "   * Example: " + newline;
                data += "   * var my" + className + " = " + className + "Model( label1: val1, label2: val2,.. )" + newline;
                data += "   */" + newline;
                data += "   init(" + buildParameterList(fields) + ") {" + newline;
                data += buildConstructorAssignments(fields) + newline;
                data += "   }" + newline;
                data += newline + newline;

                data += "   /**" + newline;
                data += "   * Methods" + newline;
                data += "   */" + newline + newline;
                data += "   func toString() -> String {" + newline;
                data += "       return \"\"" + newline;
                data += "   }" + newline + newline;

                data += "}" + "\n\n\n\n";
                break;
        }
        return data;
    }

    /**
     * Writes a language-specific comment block naming the app (from Android string resources), the
     * language, the current date and time from AppUtils, and the database. A languageIndex outside
     * 0..11 gives an empty header.
     */
    private String buildHeader() {
        String data = "";
        String dbName = database.getName();
        switch (languageIndex) {
            case ModelLanguage.PHP:
                data += "<?php" + newline;
                data += "/* " + newline;
                data += "*  " + context.getResources().getString(R.string.app_name) + newline;
                data += "*  " + ModelLanguage.getLanguageName(languageIndex) + " - " + AppUtils.getCurrentDateTime() + newline;
                data += "*  " + newline;
                data += "*  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "*/ " + newline;
                data += "?>" + newline + newline + newline + newline;
                break;
            case ModelLanguage.JAVA:
                data += "/* " + newline;
                data += "*  " + context.getResources().getString(R.string.app_name) + newline;
                data += "*  " + ModelLanguage.getLanguageName(languageIndex) + " - " + AppUtils.getCurrentDateTime() + newline;
                data += "*  " + newline;
                data += "*  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "*/ " + newline + newline + newline + newline;
                break;
            case ModelLanguage.ANDROID_ORMLITE:
                data += "//  " + newline;
                data += "//  " + context.getResources().getString(R.string.app_name) + newline;
                data += "//  " + ModelLanguage.getLanguageName(languageIndex) + " - " + AppUtils.getCurrentDateTime() + newline;
                data += "//  " + newline;
                data += "//  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "//" + newline + newline + newline + newline;
                break;
            case ModelLanguage.CSHARP:
                data += "/* " + newline;
                data += "*  " + context.getResources().getString(R.string.app_name) + newline;
                data += "*  " + ModelLanguage.getLanguageName(languageIndex) + " (C#) - " + AppUtils.getCurrentDateTime() + newline;
                data += "*  " + newline;
                data += "*  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "*/" + newline + newline + newline + newline;
                break;
            case ModelLanguage.CSHARP_ENTITY_FRAMEWORK:
                data += "/* " + newline;
                data += "*  " + context.getResources().getString(R.string.app_name) + newline;
                data += "*  " + ModelLanguage.getLanguageName(languageIndex) + " (C#) - " + AppUtils.getCurrentDateTime() + newline;
                data += "*  " + newline;
                data += "*  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "*/" + newline + newline + newline + newline;
                break;
            case ModelLanguage.VB_NET:
                data += "'--  " + newline;
                data += "'-  " + context.getResources().getString(R.string.app_name) + newline;
                data += "'-  " + ModelLanguage.getLanguageName(languageIndex) + " (Visual Basic .Net) - " + AppUtils.getCurrentDateTime() + newline;
                data += "'-  " + newline;
                data += "'-  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "'--" + newline + newline + newline + newline;
                break;
            case ModelLanguage.CPP:
                data += "/* " + newline;
                data += "*  " + context.getResources().getString(R.string.app_name) + newline;
                data += "*  " + ModelLanguage.getLanguageName(languageIndex) + " - " + AppUtils.getCurrentDateTime() + newline;
                data += "*  " + newline;
                data += "*  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "*/ " + newline + newline + newline + newline;
                break;
            case ModelLanguage.PYTHON:
                data += "#  " + newline;
                data += "#  " + context.getResources().getString(R.string.app_name) + newline;
                data += "#  " + ModelLanguage.getLanguageName(languageIndex) + " - " + AppUtils.getCurrentDateTime() + newline;
                data += "#  " + newline;
                data += "#  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "#" + newline + newline + newline + newline;
                break;
            case ModelLanguage.DELPHI:
                data += "//  " + newline;
                data += "//  " + context.getResources().getString(R.string.app_name) + newline;
                data += "//  " + ModelLanguage.getLanguageName(languageIndex) + " - " + AppUtils.getCurrentDateTime() + newline;
                data += "//  " + newline;
                data += "//  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "//" + newline + newline + newline + newline;
                break;
            case ModelLanguage.RUBY:
                data += "#  " + newline;
                data += "#  " + context.getResources().getString(R.string.app_name) + newline;
                data += "#  " + ModelLanguage.getLanguageName(languageIndex) + " - " + AppUtils.getCurrentDateTime() + newline;
                data += "#  " + newline;
                data += "#  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "#!/usr/bin/ruby" + newline + newline + newline + newline;
                break;
            case ModelLanguage.SWIFT:
                data += "/* " + newline;
                data += "*  " + context.getResources().getString(R.string.app_name) + newline;
                data += "*  " + ModelLanguage.getLanguageName(languageIndex) + " - " + AppUtils.getCurrentDateTime() + newline;
                data += "*  " + newline;
                data += "*  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "*/ " + newline + newline + newline + newline;
                break;
            case ModelLanguage.JAVA_HIBERNATE:
                data += "//  " + newline;
                data += "//  " + context.getResources().getString(R.string.app_name) + newline;
                data += "//  " + ModelLanguage.getLanguageName(languageIndex) + " - " + AppUtils.getCurrentDateTime() + newline;
                data += "//  " + newline;
                data += "//  MODEL CLASSES FOR " + dbName + " DATABASE" + newline;
                data += "//" + newline + newline + newline + newline;
                break;
        }
        return data;
    }

    @Override
    public String generate() {
        // The helper is created here, not in the constructor. The database must be loaded before
        // buildHeader and buildAllModels, because both read database.getName().
        dbHelper = new ScriptDatabaseHelper(context);

        database = dbHelper.loadDatabase(databaseId);

        // The header is built before the models, in the same order the two are joined.
        final String bufferHeader = buildHeader();
        final String bufferModels = buildAllModels();

        String buffer =
                bufferHeader +
                        bufferModels;

        // The helper is closed only after every class is built, since all the builders query it.
        if (dbHelper != null) {
            dbHelper.closeDatabase();
        }
        return buffer;
    }
}
