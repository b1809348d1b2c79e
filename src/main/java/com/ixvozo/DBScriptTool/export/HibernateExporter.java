/*
 * Produces, as one string, Java and XML source for a Hibernate data layer over the tables of one
 * stored database script: a DAO class per table, a HibernateUtil class that holds the
 * SessionFactory, and a hibernate.cfg.xml file. generate() opens a ScriptDatabaseHelper, loads the
 * database record into the inherited database field, writes a banner and appends
 * generateDaoClasses(). That method reads the table list once, emits every DAO, and then passes
 * the same list to generateHibernateUtil and generateHibernateConfig, so their class lists match
 * the DAO classes. The helper is closed only after all text is built, because every section reads
 * database or dbHelper.
 */
package com.ixvozo.DBScriptTool.export;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import java.util.List;

/**
 * The output is plain text that is never compiled here, and names go in unchecked. The generated
 * code compiles only when the database name and each table label, after capitalize or toLowerCase,
 * are valid Java identifiers and package segments.
 */
public class HibernateExporter extends BaseGenerator {

    /**
     * Only context and databaseId are set here; database and dbHelper are loaded in generate(), so
     * the generate methods work only when called from there.
     */
    public HibernateExporter(Context context, int databaseId) {
        super.init(context, databaseId);
    }

    /**
     * Builds HibernateUtil.java, whose SessionFactory is built once from hibernate.cfg.xml in a
     * static initializer and rethrown as ExceptionInInitializerError on failure. An
     * annotation-based alternative is emitted inside a block comment, so the per-table
     * addAnnotatedClass lines take effect only if that block is uncommented. The tables list is
     * handed in by generateDaoClasses, so no second query is made.
     */
    private String generateHibernateUtil(List<ScriptEntry> tables) {
        // {MAPPING-CLASSES-TAG} sits at the start of a line inside the commented-out chain,
        // between addPackage(...). and buildSessionFactory(). Each replacement line ends with a
        // dot, so the chained call stays unbroken.
        String result = "/* " + newline +
                "*  Java HibernateUtil Class for " + database.getName() + " Database" + newline +
                "*/ " + newline + newline +
                "// --------[ HibernateUtil.java  ]-------- " + newline +
                "package com.package." + database.getName() + ".util;" + newline + newline +
                "import org.hibernate.SessionFactory;" + newline +
                "import org.hibernate.cfg.Configuration;" + newline +
                "//import org.hibernate.cfg.AnnotationConfiguration;" + newline + newline +
                "public class HibernateUtil {" + newline + newline +
                "    private static final SessionFactory sessionFactory = buildSessionFactory();" + newline + newline +
                "    private static SessionFactory buildSessionFactory() {" + newline +
                "        try {" + newline +
                "            // Create the SessionFactory from hibernate.cfg.xml" + newline +
                "            return new Configuration().configure().buildSessionFactory();" + newline + newline +
                "            /* // Create the SessionFactory from annotations" + newline +
                "            return new AnnotationConfiguration().configure()." + newline +
                "                        addPackage(\"com.package." + database.getName() + ".model\")." + newline +
                "{MAPPING-CLASSES-TAG}                         buildSessionFactory(); */" + newline +
                "        } catch (Throwable ex) {" + newline +
                "            // Make sure you log the exception, as it might be swallowed" + newline +
                "            System.err.println(\"Initial SessionFactory creation failed.\" + ex);" + newline +
                "            throw new ExceptionInInitializerError(ex);" + newline +
                "        }" + newline +
                "    }" + newline + newline +
                "    public static SessionFactory getSessionFactory() {" + newline +
                "        return sessionFactory;" + newline +
                "    }" + newline + newline +
                "}" + newline + newline + newline;

        String mappingClasses = "";
        // Example: two tables whose labels capitalize to User and Order give two lines,
        // addAnnotatedClass(User.class). then addAnnotatedClass(Order.class)., each followed by
        // newline, in table-list order.
        for (ScriptEntry table : tables) {
            String className = AppUtils.capitalize(table.getLabel());
            mappingClasses += "                        addAnnotatedClass(" + className + ".class)." + newline;
        }
        result = result.replace("{MAPPING-CLASSES-TAG}", mappingClasses);
        return result;
    }


    /**
     * Emits one DAO source per table, each with getByID, add, update, deleteByID and getAll, then
     * appends HibernateUtil and hibernate.cfg.xml built from the same list. Every emitted method
     * opens its own Session from HibernateUtil and closes it in finally. Each one catches
     * HibernateException by printing the stack trace, so callers of a generated DAO get null, 0,
     * false or an empty list instead of an exception.
     */
    private String generateDaoClasses() {
        String result = "";
        // dbHelper and databaseId must be set before this runs, which generate() does. An empty
        // list yields no DAO classes, but HibernateUtil and the config are still appended.
        List<ScriptEntry> tables = dbHelper.listTablesInDatabase(databaseId);
        for (ScriptEntry table : tables) {
            // className is used for types, file names and the getAll HQL (the entity name), and
            // varName for locals.
            String className = AppUtils.capitalize(table.getLabel());
            String varName = AppUtils.toLowerCase(table.getLabel());
            // In the emitted code, only add, update and deleteByID open a transaction and roll it
            // back on HibernateException; getByID and getAll keep those lines commented out.
            // deleteByID loads the row first and commits only when it exists, so an unknown id
            // returns false with nothing committed.
            result += "// --------[ " + className + "Dao.java  ]-------- " + newline +
                    "package com.package." + database.getName() + ".dao;" + newline + newline +
                    "import com.package." + database.getName() + ".model." + className + ";" + newline +
                    "import com.package." + database.getName() + ".util.HibernateUtil;" + newline + newline +
                    "import org.hibernate.Query;" + newline +
                    "import org.hibernate.Session;" + newline +
                    "import org.hibernate.Transaction;" + newline +
                    "import org.hibernate.HibernateException;" + newline + newline +
                    "import java.util.ArrayList;" + newline +
                    "import java.util.List;" + newline +
                    "//import java.util.Date;" + newline +
                    "//import java.util.Locale;" + newline +
                    "//import java.text.SimpleDateFormat;" + newline + newline + newline +
                    "/**" + newline +
                    " * Returns the Database Access Object (DAO) for our " + className + " class." + newline +
                    " */" + newline +
                    "public class " + className + "Dao {" + newline + newline +
                    "   /*" + newline + "   * Returns one " + className + " object or null if not found" + newline + "   */" + newline +
                    "    public " + className + " getByID(Integer id) {" + newline +
                    "        " + className + " " + varName + " = null;" + newline +
                    "        //Transaction trans = null;" + newline +
                    "        Session session = HibernateUtil.getSessionFactory().openSession();" + newline + newline +
                    "        try {" + newline +
                    "            //trans = session.beginTransaction();" + newline + newline +
                    "            " + varName + " = (" + className + ") " + "session.get(" + className + ".class, id);" + newline + newline +
                    "            //trans.commit();" + newline +
                    "        } catch (HibernateException e) {" + newline +
                    "            //if (trans != null) { trans.rollback(); }" + newline +
                    "            e.printStackTrace();" + newline +
                    "        } finally {" + newline +
                    "            session.close();" + newline +
                    "        }" + newline +
                    "        return " + varName + ";" + newline +
                    "    }" + newline + newline +
                    newline + "   /*" + newline + "   * Adds a new " + className + " object and return the id" + newline + "   */" + newline +
                    "    public int add(" + className + " " + varName + ") {" + newline +
                    "        Transaction trans = null;" + newline +
                    "        Session session = HibernateUtil.getSessionFactory().openSession();" + newline +
                    "        int id = 0;" + newline + newline +
                    "        try {" + newline +
                    "            trans = session.beginTransaction();" + newline + newline +
                    "            id = (int) session.save(" + varName + ");" + newline + newline +
                    "            trans.commit();" + newline +
                    "        } catch (HibernateException e) {" + newline +
                    "            if (trans != null) {" + newline +
                    "                trans.rollback();" + newline +
                    "            }" + newline +
                    "            e.printStackTrace();" + newline +
                    "        } finally {" + newline +
                    "            session.close();" + newline +
                    "        }" + newline +
                    "        return id;" + newline +
                    "    }" + newline + newline +
                    newline + "   /*" + newline + "   * Updates " + className + " object" + newline + "   */" + newline +
                    "    public void update(" + className + " " + varName + ") {" + newline +
                    "        Transaction trans = null;" + newline +
                    "        Session session = HibernateUtil.getSessionFactory().openSession();" + newline + newline +
                    "        try {" + newline +
                    "            trans = session.beginTransaction();" + newline + newline +
                    "            session.update(" + varName + ");" + newline + newline +
                    "            trans.commit();" + newline +
                    "        } catch (HibernateException e) {" + newline +
                    "            if (trans != null) {" + newline +
                    "                trans.rollback();" + newline +
                    "            }" + newline +
                    "            e.printStackTrace();" + newline +
                    "        } finally {" + newline +
                    "            session.close();" + newline +
                    "        }" + newline +
                    "    }" + newline + newline +
                    newline + "   /*" + newline + "   * Deletes one " + className + " record" + newline + "   */" + newline +
                    "    public boolean deleteByID(Integer id) {" + newline +
                    "        boolean deleted = false;" + newline +
                    "        Transaction trans = null;" + newline +
                    "        Session session = HibernateUtil.getSessionFactory().openSession();" + newline + newline +
                    "        try {" + newline +
                    "            trans = session.beginTransaction();" + newline + newline +
                    "            " + className + " " + varName + " = (" + className + ") " + "session.get(" + className + ".class, id);" + newline + newline +
                    "            if (" + varName + " != null) {" + newline +
                    "                session.delete(" + varName + ");" + newline +
                    "                trans.commit();" + newline +
                    "                deleted = true;" + newline +
                    "            }" + newline + newline +
                    "        } catch (HibernateException e) {" + newline +
                    "            if (trans != null) {" + newline +
                    "                trans.rollback();" + newline +
                    "            }" + newline +
                    "            e.printStackTrace();" + newline +
                    "            deleted = false;" + newline +
                    "        } finally {" + newline +
                    "            session.close();" + newline +
                    "        }" + newline +
                    "        return deleted;" + newline +
                    "    }" + newline + newline +
                    newline + "   /*" + newline + "   * Returns a list of " + className + " objects" + newline + "   */" + newline +
                    "    public List<" + className + "> getAll() {" + newline +
                    "        List<" + className + "> list = new ArrayList<" + className + ">();" + newline +
                    "        //Transaction trans = null;" + newline +
                    "        Session session = HibernateUtil.getSessionFactory().openSession();" + newline + newline +
                    "        try {" + newline +
                    "            //trans = session.beginTransaction();" + newline + newline +
                    "            list = session.createQuery(\"from " + className + "\").list();" + newline + newline +
                    "            //trans.commit();" + newline +
                    "        } catch (HibernateException e) {" + newline +
                    "            //if (trans != null) { trans.rollback(); }" + newline +
                    "            e.printStackTrace();" + newline +
                    "        } finally {" + newline +
                    "            //session.flush();" + newline +
                    "            session.close();" + newline +
                    "        }" + newline +
                    "        return list;" + newline +
                    "    }" + newline + newline +
                    "}" + newline + newline + newline;
        }

        // DAO sources come first, then HibernateUtil, then the XML, all in one returned string.
        // Both later sections reuse tables, so their class lists match the DAOs above.
        result += generateHibernateUtil(tables);
        result += generateHibernateConfig(tables);
        return result;
    }


    /**
     * Builds hibernate.cfg.xml with one mapping element per table. The model class names use the
     * same com.package.<database name>.model package that the DAO sources import.
     */
    private String generateHibernateConfig(List<ScriptEntry> tables) {
        // The connection values are fixed: MySQL on localhost:3306 with the database name as the
        // schema, user root and an empty password. Only the schema name follows the chosen
        // database.
        // The XML declaration comes first, and the banner comment holds no "--", which XML
        // forbids inside a comment.
        String result = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + newline +
                "<!-- ========[ hibernate.cfg.xml  ]========" + newline +
                "XML Config file for " + database.getName() + " Database" + newline +
                "--> " + newline +
                "<!DOCTYPE hibernate-configuration PUBLIC" + newline +
                "\"-//Hibernate/Hibernate Configuration DTD 3.0//EN\"" + newline +
                "\"http://www.hibernate.org/dtd/hibernate-configuration-3.0.dtd\">" + newline + newline +
                "<hibernate-configuration>" + newline +
                "   <session-factory>" + newline + newline +
                "       <!-- Database connection settings -->" + newline +
                "       <property name=\"connection.driver_class\">com.mysql.jdbc.Driver</property>" + newline +
                "       <property name=\"connection.url\">jdbc:mysql://localhost:3306/" + database.getName() + "</property>" + newline +
                "       <property name=\"connection.username\">root</property>" + newline +
                "       <property name=\"connection.password\"></property>" + newline + newline +
                "       <!-- JDBC connection pool (use the built-in) -->" + newline +
                "       <property name=\"connection.pool_size\">1</property>" + newline + newline +
                "       <!-- SQL dialect (MySQL by Default) -->" + newline +
                "       <property name=\"dialect\">org.hibernate.dialect.MySQLDialect</property>" + newline + newline +
                "       <!-- Enable Hibernate's automatic session context management -->" + newline +
                "       <property name=\"current_session_context_class\">thread</property>" + newline + newline +
                "       <!-- Disable the second-level cache -->" + newline +
                "       <property name=\"cache.provider_class\">org.hibernate.cache.NoCacheProvider</property>" + newline + newline +
                "       <!-- Echo all executed SQL to stdout -->" + newline +
                "       <property name=\"show_sql\">false</property>" + newline + newline +
                "       <!-- Drop and re-create the database schema on startup -->" + newline +
                "       <property name=\"hbm2ddl.auto\">validate</property>" + newline + newline +
                "       <!-- Mapping classes -->" + newline +
                "{MAPPING-CLASSES-TAG}" + newline +
                "   </session-factory>" + newline +
                "</hibernate-configuration>";

        String mappingClasses = "";
        // Example: for a database named shop and a table label that capitalizes to Item, this adds
        // <mapping class="com.package.shop.model.Item"/> indented by seven spaces.
        for (ScriptEntry table : tables) {
            String className = AppUtils.capitalize(table.getLabel());
            mappingClasses += "       <mapping class=\"com.package." + database.getName() + ".model." + className + "\"/>" + newline;
        }
        // The tag sits on its own line. Each mapping line ends with newline, and the template adds
        // another after the tag, so one blank line is left before </session-factory>.
        result = result.replace("{MAPPING-CLASSES-TAG}", mappingClasses);
        return result;
    }


    //------------------------------------------------------------------------
    // EXPORT
    //------------------------------------------------------------------------
    @Override
    public String generate() {
        // load database
        dbHelper = new ScriptDatabaseHelper(context);
        // database must be loaded before any section is built, since every generate method reads
        // database.getName(). The same dbHelper is then used by generateDaoClasses to list the
        // tables.
        database = dbHelper.loadDatabase(databaseId);

        // The banner carries the app name from string resources and the current date and time, so
        // two runs give different headers even for the same database.
        String result = "/* " + newline +
                "*  " + context.getResources().getString(R.string.app_name) + newline +
                "* " + AppUtils.getCurrentDateTime() + newline +
                "* " + newline +
                "*  Java Hibernate DAO Classes for " + database.getName() + " Database" + newline +
                "*/ " + newline + newline;

        // generateDaoClasses still needs the open helper to list tables, so it runs before the
        // close below.
        result += generateDaoClasses();

        // close DB
        if (dbHelper != null)
            dbHelper.closeDatabase();

        // Each call opens and closes its own ScriptDatabaseHelper, so generate() starts from a
        // freshly loaded database every time.
        return result;
    }
}
