/*
 * Robolectric tests that run the app's script and code generators over one stored database and
 * check text in what they write. Before each test the Sales demo is created, and a table shipment
 * is added with a key field code and one field per value in OTHER_TYPES; the helper is then
 * closed. Settings are written to the default shared preferences through set() before a generator
 * is built, and several tests add their own tables, fields or relationships first. SQL dialects 0
 * to 5 and model languages 0 to 13 are picked by index.
 */
package com.ixvozo.DBScriptTool.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixvozo.DBScriptTool.codegen.model.KotlinModelGenerator;
import com.ixvozo.DBScriptTool.codegen.model.ModelCodeGenerator;
import com.ixvozo.DBScriptTool.codegen.model.ScalaModelGenerator;
import com.ixvozo.DBScriptTool.export.BootstrapFormExporter;
import com.ixvozo.DBScriptTool.export.DatabaseHelperGenerator;
import com.ixvozo.DBScriptTool.export.HibernateExporter;
import com.ixvozo.DBScriptTool.export.HtmlFormGenerator;
import com.ixvozo.DBScriptTool.export.LayoutXmlGenerator;
import com.ixvozo.DBScriptTool.export.LocalizableStringsExporter;
import com.ixvozo.DBScriptTool.export.OrmLiteHelperExporter;
import com.ixvozo.DBScriptTool.export.PlainHtmlFormExporter;
import com.ixvozo.DBScriptTool.export.RazorFormExporter;
import com.ixvozo.DBScriptTool.export.StringsXmlGenerator;
import com.ixvozo.DBScriptTool.export.SwiftManagerGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.DemoDatabase;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.generator.sql.SqlScriptGenerator;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;
import com.ixvozo.DBScriptTool.model.ScriptParameter;
import com.ixvozo.DBScriptTool.sqlgen.SqlScriptBuilder;
import com.ixvozo.DBScriptTool.storedprocs.ScriptGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * The generators on the Sales demo (category, product, one relationship) plus a table "shipment"
 * with the other field types and a second, integer key field "code".
 */
@RunWith(RobolectricTestRunner.class)
public class GeneratorsTest {

    /**
     * Each value becomes one shipment column named f plus the value, e.g. 17 gives f17, which many
     * tests look for in the output.
     */
    private static final int[] OTHER_TYPES = {1, 3, 4, 5, 7, 9, 11, 12, 13, 14, 15, 16, 17};
    private Context context;
    /**
     * Id of the first stored database, taken in createDatabase() as the demo just made.
     */
    private int db;

    @Before
    public void createDatabase() {
        context = RuntimeEnvironment.getApplication();
        new DemoDatabase(context).createSalesDemo();
        ScriptDatabaseHelper helper = new ScriptDatabaseHelper(context);
        db = helper.listDatabases().get(0).getId();
        // saveTable, unlike saveTableWithOptionalIdField(..., false), gives shipment an id field
        // ahead of code, as the SQLite test expects id INTEGER PRIMARY KEY just before code.
        int table = (int) helper.saveTable(new ScriptEntry(0, "shipment", "Other types", db));
        // Type 2 with size 10, which the SQLite script writes as INTEGER(10); marked primary key
        // and not null.
        helper.saveField(new ScriptCommand(0, "code", 2, 10, "", 1, 1, 0, "", table, 0));
        for (int type : OTHER_TYPES) {
            // Each other-type field is not null, not a key, with size 12.2.
            helper.saveField(new ScriptCommand(0, "f" + type, type, 12.2, "", 0, 1, 0, "", table, 0));
        }
        helper.closeDatabase();
    }

    /**
     * commit() writes at once, so a generator built right after sees the value; only Boolean and
     * String are handled, any other type fails the String cast.
     */
    private void set(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, (String) value).commit();
        }
    }

    private String sql(int dialect) {
        // A new generator on every call, so settings changed between calls take effect.
        return new SqlScriptGenerator(context, db, dialect).generate();
    }

    private static void assertNames(String what, String text, String... names) {
        // Only the text is lower-cased, so each expected name must already be lower case, as with
        // the import names passed below.
        String lower = text.toLowerCase();
        for (String name : names) assertTrue(what + " lacks " + name, lower.contains(name));
    }

    @Test
    public void sqlScriptCreatesTablesColumnsAndForeignKeyInEachDialect() {
        String[] create = {"CREATE TABLE IF NOT EXISTS `", "CREATE TABLE ", "CREATE TABLE ", "CREATE TABLE dbo.",
                "CREATE TABLE ", "CREATE TABLE "};
        String[] intType = {"INTEGER(10)", "INTEGER", "NUMBER(10)", "INT", "INTEGER", "INTEGER(10)"};
        for (int d = 0; d < 6; d++) {
            // Only dialect 0 quotes names, with backticks; q is empty for the other five.
            String q = d == 0 ? "`" : "", script = sql(d);
            for (String table : new String[]{"category", "product", "shipment"}) {
                // E.g. dialect 3 must contain "CREATE TABLE dbo.product (", dialect 0 "CREATE
                // TABLE IF NOT EXISTS `product` (".
                assertTrue(d + table, script.contains(create[d] + table + q + " ("));
            }
            assertTrue(d + script, script.contains(q + "category_id" + q + " " + intType[d] + " NOT NULL"));
            // The backticks around name are removed for every dialect but 0.
            assertNames("dialect " + d, script, "`name`".replace("`", q), q + "brand" + q, q + "f17" + q);
            // Dialect 5 leaves out the constraint name, so its expected text is "ADD  FOREIGN KEY"
            // with two spaces; the referenced table name category stays unquoted even in dialect
            // 0.
            assertTrue(d + script, script.contains("ALTER TABLE " + q + "product" + q + " ADD "
                    + (d == 5 ? "" : " CONSTRAINT fk_rel_category_product") + " FOREIGN KEY (" + q + "category_id" + q
                    + ") REFERENCES category(" + q + "id" + q + ") ON DELETE CASCADE;"));
        }
    }

    @Test
    public void dropTableSettingWritesOrLeavesOutTheGuard() {
        for (boolean drop : new boolean[]{true, false}) {
            set(AppUtils.SETTINGS_DROP_TABLE, drop);
            for (int d = 0; d < 6; d++) {
                // For each dialect, DROP TABLE appears exactly when the setting is true.
                assertEquals(drop + " " + d, drop, sql(d).toUpperCase().contains("DROP TABLE"));
            }
        }
    }

    @Test
    public void relationsTogetherPutsForeignKeysAfterTablesOtherwiseInline() {
        for (int d = 0; d < 6; d++) {
            String script = sql(d);
            // With the setting left at its default, the first foreign key comes after the last
            // table.
            assertTrue(script.indexOf("FOREIGN KEY") > script.lastIndexOf("CREATE TABLE"));
        }
        set(AppUtils.SETTINGS_RELATIONS_TOGETHER, false);
        for (int d = 0; d < 6; d++) {
            String script = sql(d);
            int fk = script.indexOf("FOREIGN KEY (");
            assertFalse(script.contains("ALTER TABLE"));
            assertTrue(d + script, fk > script.indexOf("product (") && fk < script.indexOf("shipment"));
            // \W? admits dialect 0's backtick or nothing; the clause must be the table's last
            // line, followed by a newline and the closing bracket.
            assertTrue(d + script, script.substring(fk).matches("(?s)FOREIGN KEY \\(\\W?category_id\\W?\\) REFERENCES "
                    + "category\\(\\W?id\\W?\\) ON DELETE CASCADE\\n\\).*"));
        }
    }

    @Test
    public void stringEncodingSetsCharacterSetAndCollation() {
        set(AppUtils.SETTINGS_STRING_ENCODE, "UTF-16");
        // In dialect 0 UTF-16 becomes character set utf16 with collation utf16_general_ci; dialect
        // 1 writes it as ENCODING='UTF16'.
        assertTrue(sql(0).contains("DEFAULT CHARACTER SET utf16\n    DEFAULT COLLATE utf16_general_ci;"));
        assertTrue(sql(1).contains("ENCODING='UTF16'"));
        set(AppUtils.SETTINGS_STRING_ENCODE, "ISO-8859-1");
        String mysql = sql(0);
        assertTrue(mysql.contains("DEFAULT CHARACTER SET latin1"));
        // ISO-8859-1 maps to latin1 in dialect 0, and a string column then carries
        // latin1_swedish_ci between its type and NOT NULL.
        assertTrue(mysql.contains("`name` VARCHAR(20) COLLATE latin1_swedish_ci NOT NULL"));
        // Dialect 4 names the same encoding ISO88591.
        assertTrue(sql(4).contains("DEFAULT CHARACTER SET ISO88591;"));
    }

    @Test
    public void firebirdStatementsBetweenSetTermEndWithTheNewTerminator() {
        set(AppUtils.SETTINGS_DROP_TABLE, false);
        ScriptDatabaseHelper helper = new ScriptDatabaseHelper(context);
        int category = helper.listTablesInDatabase(db).get(0).getId();
        // A type 8 field on category, saved unique and indexed but not as a key.
        helper.saveField(new ScriptCommand(0, "code", 8, 10, "", 0, 0, 1, "", category, 1));
        helper.closeDatabase();
        // Block comments are removed first so their text does not count; blocks[0] lies before the
        // first SET TERM and is skipped.
        String[] blocks = sql(4).replaceAll("(?s)/\\*.*?\\*/", "").split("SET TERM \\^ ;");
        for (int i = 1; i < blocks.length; i++) {
            String block = blocks[i].split("SET TERM ; \\^")[0];
            // Within each block statements end with ^, so no semicolon may appear and a statement
            // closes as ")^".
            assertTrue(block, block.contains(")^") && !block.contains(";"));
        }
    }

    @Test
    public void sqliteIntegerKeysNeedNoIdentityAndGetATableKeyWithoutAnAutoId() {
        ScriptDatabaseHelper helper = new ScriptDatabaseHelper(context);
        // The table line has no id field, so its key is made only of the two fields below.
        int line = (int) helper.saveTableWithOptionalIdField(new ScriptEntry(0, "line", "", db), false);
        helper.saveField(new ScriptCommand(0, "order_no", 2, 10, "", 1, 1, 0, "", line, 0));
        helper.saveField(new ScriptCommand(0, "line_no", 2, 10, "", 1, 1, 0, "", line, 0));
        helper.closeDatabase();
        String script = sql(5);
        // shipment's id is written as INTEGER PRIMARY KEY, and code, also marked key, as a plain
        // not-null INTEGER(10) column.
        assertTrue(script, script.contains("    id INTEGER PRIMARY KEY,\n    code INTEGER(10) NOT NULL,"));
        // line gets a table-level key over both fields after its last column.
        assertTrue(script, script.contains("line_no INTEGER(10) NOT NULL,\n PRIMARY KEY (order_no,line_no)\n);"));
    }

    @Test
    public void disabledInlineForeignKeyLeavesNoCommaBeforeTheClosingBracket() {
        set(AppUtils.SETTINGS_RELATIONS_TOGETHER, false);
        ScriptDatabaseHelper helper = new ScriptDatabaseHelper(context);
        List<ScriptEntry> tables = helper.listTablesInDatabase(db);
        List<ScriptCommand> product = helper.listFieldsInTable(tables.get(1).getId());
        List<ScriptCommand> shipment = helper.listFieldsInTable(tables.get(2).getId());
        // product: enabled then disabled clause; shipment: a disabled clause only
        helper.saveRelationship(new ScriptParameter(0, "rel_stock", product.get(0).getId(), product.get(3).getId(), 3, 0, 0, db));
        helper.saveRelationship(new ScriptParameter(0, "rel_code", shipment.get(0).getId(), shipment.get(1).getId(), 3, 0, 0, db));
        helper.closeDatabase();
        for (int d = 0; d < 6; d++) {
            String script = sql(d);
            // In none of the six dialects may a comma be followed, across whitespace, by a closing
            // bracket once block comments are removed.
            assertFalse(d + script, Pattern.compile(",\\s*\\)").matcher(script.replaceAll("(?s)/\\*.*?\\*/", "")).find());
        }
    }

    @Test
    public void postgresDateTimeColumnKeepsTheTimeOfDay() {
        // Dialect 1 writes f14 as TIMESTAMP.
        assertTrue(sql(1).contains("f14 TIMESTAMP NOT NULL,"));
    }

    @Test
    public void storedProceduresAndScriptBuilderCoverEveryTableAndField() {
        for (int d = 0; d < 6; d++) {
            // ScriptGenerator is run for dialects 0 to 4; SqlScriptBuilder for all six.
            if (d < 5) {
                String procedures = new ScriptGenerator(context, db, d).generate();
                assertNames("procedures " + d, procedures, "sp_product_insert", "sp_shipment_delete", "category_id", "f17");
            }
            String builder = new SqlScriptBuilder(context, db, d).generate();
            assertNames("builder " + d, builder, "insert into category(", "update shipment", "f17", "brand");
        }
    }

    @Test
    public void scriptBuilderWritesTimeOnlyForTimeAndDateTimeForTimestamp() {
        // An optional space is allowed before the hour; f13 must get a time alone, f15 a date and
        // a time.
        Pattern time = Pattern.compile("f13=' ?\\d\\d:\\d\\d:\\d\\d'");
        Pattern stamp = Pattern.compile("f15='\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d'");
        for (int d = 0; d < 6; d++) {
            String builder = new SqlScriptBuilder(context, db, d).generate();
            assertTrue(d + builder, time.matcher(builder).find() && stamp.matcher(builder).find());
        }
    }

    @Test
    public void modelCodeIsWrittenInEachLanguage() {
        for (int language = 0; language < 14; language++) {
            // Languages 0 to 11 go through ModelCodeGenerator; 12 and 13 have their own generator
            // classes.
            String code = language == 12 ? new KotlinModelGenerator(context, db).generate()
                    : language == 13 ? new ScalaModelGenerator(context, db).generate()
                    : new ModelCodeGenerator(context, db, language).generate();
            assertNames("language " + language, code, "category", "product", "shipment", "category_id", "brand", "f17");
        }
    }

    @Test
    public void modelCodeLanguageSpecifics() {
        String delphi = new ModelCodeGenerator(context, db, ModelCodeGenerator.ModelLanguage.DELPHI).generate();
        assertTrue(delphi.contains("function TCategory.ToString : String;"));
        // the member is apart from the property Name, whose getter reads the member
        assertTrue(delphi.contains("    FName : String;") && delphi.contains("    Result := self.FName;"));
        assertTrue(delphi.contains("constructor Create(m_Id: LongInt; m_Name: String);"));
        assertTrue(delphi.contains("        function GetName : String;\n        procedure SetName(m_name : String);\n"));
        // The Delphi unit must not list these two units together.
        assertFalse(delphi.contains("System.SysUtils, System.DateUtils"));
        String ormLite = new ModelCodeGenerator(context, db, ModelCodeGenerator.ModelLanguage.ANDROID_ORMLITE).generate();
        // ORMLite marks shipment's code column as the id with an INTEGER data type.
        assertTrue(ormLite.contains("columnName = CODE_FIELD_NAME, id = true, dataType = DataType.INTEGER"));
        // product's constructor takes a Category in place of category_id and assigns it
        assertFalse(ormLite.contains("this.setCategory_id(category_id);"));
        assertNames("ORMLite", ormLite, "import com.j256.ormlite.field.datatype;",
                "import com.j256.ormlite.dao.foreigncollection;", "import com.j256.ormlite.field.foreigncollectionfield;");
        assertNames("Hibernate", new ModelCodeGenerator(context, db, ModelCodeGenerator.ModelLanguage.JAVA_HIBERNATE).generate(),
                "import javax.persistence.fetchtype;", "import javax.persistence.cascadetype;");
        assertTrue(new ModelCodeGenerator(context, db, ModelCodeGenerator.ModelLanguage.PYTHON).generate()
                .contains("class Shipment(object):"));
        for (int language : new int[]{ModelCodeGenerator.ModelLanguage.CSHARP, ModelCodeGenerator.ModelLanguage.CSHARP_ENTITY_FRAMEWORK}) {
            // Both C# variants write f12 as a DateTime auto-property.
            assertTrue(new ModelCodeGenerator(context, db, language).generate().contains("public DateTime F12 { get; set; }"));
        }
        // the empty init() leaves every stored property to its initial value
        assertTrue(new ModelCodeGenerator(context, db, ModelCodeGenerator.ModelLanguage.SWIFT).generate()
                .contains("   var f16: SQLite.Blob = SQLite.Blob(bytes: [])\n"));
    }

    @Test
    public void modelCodeDeclaresOneCollectionForTwoRelationshipsToOneTable() {
        ScriptDatabaseHelper helper = new ScriptDatabaseHelper(context);
        // A second relationship from category to product, through stock, next to the demo's own
        // link.
        helper.saveRelationship(new ScriptParameter(0, "rel_category_stock", helper.findFieldIdByName("category.id", db),
                helper.findFieldIdByName("product.stock", db), 0, 1, 0, db));
        helper.closeDatabase();
        String ormLite = new ModelCodeGenerator(context, db, ModelCodeGenerator.ModelLanguage.ANDROID_ORMLITE).generate();
        String hibernate = new ModelCodeGenerator(context, db, ModelCodeGenerator.ModelLanguage.JAVA_HIBERNATE).generate();
        // category's class declares its list of products once
        assertEquals(2, ormLite.split("private ForeignCollection<Product> product;").length);
        assertEquals(2, hibernate.split("private List<Product> product;").length);
    }

    @Test
    public void otherGeneratorsWriteEveryTable() {
        BaseGenerator[] generators = {new DatabaseHelperGenerator(context, db), new OrmLiteHelperExporter(context, db),
                new LayoutXmlGenerator(context, db), new StringsXmlGenerator(context, db),
                new SwiftManagerGenerator(context, db), new LocalizableStringsExporter(context, db),
                new HibernateExporter(context, db), new HtmlFormGenerator(context, db),
                new PlainHtmlFormExporter(context, db), new BootstrapFormExporter(context, db),
                new RazorFormExporter(context, db)};
        for (int i = 0; i < generators.length; i++) {
            String text = generators[i].generate();
            // All eleven outputs must name the database and each of the three tables.
            assertNames("generator " + i, text, "dbsalesdemo", "category", "product", "shipment");
            // the DAO and ORMLite helper name tables only
            if (i != 1 && i != 6) assertNames("generator " + i, text, "brand", "f17");
        }
    }

    @Test
    public void hibernateDaoAssignsTheDeclaredVariableInGetById() {
        String dao = new HibernateExporter(context, db).generate();
        assertTrue(dao.contains("        Category category = null;"));
        // getById declares the entity variable as null and assigns the session result to that same
        // variable.
        assertTrue(dao.contains("            category = (Category) session.get(Category.class, id);"));
    }

    @Test
    public void hibernateGetAllQueriesTheEntityAndTheConfigParses() throws Exception {
        String dao = new HibernateExporter(context, db).generate();
        assertTrue(dao.contains("list = session.createQuery(\"from Category\").list();"));
        // hibernate.cfg.xml follows the HibernateUtil class
        parseXml(dao.substring(dao.lastIndexOf("}") + 1).trim());
    }

    private static void parseXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Keeps the parser from loading an external DTD, so a DOCTYPE that points to one needs no
        // fetch; a malformed document still throws and fails the test.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    @Test
    public void stringsFilesEscapeTheirValues() throws Exception {
        ScriptDatabaseHelper helper = new ScriptDatabaseHelper(context);
        // A description holding &, double quotes and angle brackets, to check escaping in both
        // strings files.
        helper.saveTable(new ScriptEntry(0, "invoice", "Bills & \"paid\" <receipts>", db));
        helper.closeDatabase();
        String xml = new StringsXmlGenerator(context, db).generate();
        parseXml(xml);
        // In strings.xml & and < become entities, quotes get a backslash, and > stays as it is.
        assertTrue(xml.contains(">Bills &amp; \\\"paid\\\" &lt;receipts></string>"));
        String strings = new LocalizableStringsExporter(context, db).generate();
        // The strings file escapes only the quotes and writes the table name capitalised, followed
        // by " :: " and the description.
        assertTrue(strings.contains("= \"Invoice :: Bills & \\\"paid\\\" <receipts>\";"));
    }

    @Test
    public void ormLiteHelperImportsLogAndCatchesWhatItsUpgradeCanThrow() {
        String helper = new OrmLiteHelperExporter(context, db).generate();
        // The import must start a line of its own.
        assertTrue(helper.contains("\nimport android.util.Log;"));
        // The upgrade's drop is wrapped in a catch of Exception that logs through Log.e.
        assertTrue(helper.contains("} catch (Exception e) {\n            Log.e(ORMLiteDatabaseHelper.class.getName(), \"drop table"));
    }

    @Test
    public void databaseHelperKeyIsAnSqliteIntegerPrimaryKeyAndAnUnmarkedIdIsReadByGetId() {
        ScriptDatabaseHelper helper = new ScriptDatabaseHelper(context);
        // invoice has no id field; number is its key.
        int invoice = (int) helper.saveTableWithOptionalIdField(new ScriptEntry(0, "invoice", "", db), false);
        helper.saveField(new ScriptCommand(0, "number", 2, 10, "", 1, 1, 0, "", invoice, 0));
        int note = (int) helper.saveTableWithOptionalIdField(new ScriptEntry(0, "note", "", db), false);
        // note gets a field named id that is not marked as a key.
        helper.saveField(new ScriptCommand(0, "id", 2, 10, "", 0, 1, 0, "", note, 0));
        helper.closeDatabase();
        String java = new DatabaseHelperGenerator(context, db).generate();
        // number is written as SQLite's INTEGER PRIMARY KEY.
        assertTrue(java.contains("FIELD_invoice_number + \" INTEGER PRIMARY KEY NOT NULL \" + "));
        // The unmarked id is still read through getId().
        assertTrue(java.contains("if (mNote.getId() > 0) {"));
    }

    @Test
    public void layoutDateFieldAlignsToItsOwnDatePicker() {
        String layout = new LayoutXmlGenerator(context, db).generate();
        assertTrue(layout.contains("android:id=\"@+id/btn_shipment_f12_datepicker\""));
        // f12's field lies left of its own picker button, named after table and field.
        assertTrue(layout.contains("android:layout_toLeftOf=\"@+id/btn_shipment_f12_datepicker\""));
        // No placeholder id btn_table_field may be left in the layout.
        assertFalse(layout.contains("btn_table_field"));
    }
}
