/*
 * Builds two fixed sample schemas in the app's script database through ScriptDatabaseHelper.
 * generateForCode matches a trimmed code against the two constants, shows a toast and runs the
 * matching builder. Each builder opens its own helper and saves a database record. It then saves
 * tables under the new database id and fields under each table id, and closes the helper at the
 * end. The sales builder also links two fields with a relationship, and the big test saves 30
 * tables of 8 fields each.
 */
package com.ixvozo.DBScriptTool.file;

import android.content.Context;
import android.widget.Toast;

import com.ixvozo.DBScriptTool.model.DatabaseInfo;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;
import com.ixvozo.DBScriptTool.model.ScriptParameter;

/**
 * Class DemoDatabase
 * 
 * Sample databases
 *
 */
public class DemoDatabase {

	/**
	 * Sample database: Sales
	 * Counting code
	 */
	public static final String SALES_DEMO_CODE = "GEN_DBSALESDEMO_T2F5R1";
	/**
	 * Sample database: Big database
	 * Counting code
	 */
	public static final String BIG_TEST_CODE = "GEN_DBBIGTEST_T30F240R0";
    /**
     * Context from activity
     */    
    Context context;    

    /**
	 * Class consctructor of DemoDatabase
	 */
	public DemoDatabase(Context context) {
		// The stored context is used to open every ScriptDatabaseHelper and to show the toasts, so
		// it must stay valid while the builders run.
		this.context = context;
	}
	
	/**
	 * Always enabled
	 * 
	 * @return boolean
	 */
	public static boolean isEnabled() {
		return true;
	}

	/**
	 * Count rows of the database table
	 * 
	 * @return int
	 */
	public int countDatabases()
	{
		int result = 0;
		// A fresh helper is opened for each count and closed before returning, so no connection is
		// held between calls.
		ScriptDatabaseHelper db = new ScriptDatabaseHelper(context);			
		result = db.countRows(ScriptDatabaseHelper.TABLE_DATABASE);		
		db.closeDatabase();		
		return result;
	}

	/**
	 * Generate sample data base with tables according to specified rules
	 * 
	 * @param code String
	 * @return Boolean true if command line code was applied
	 */
	public Boolean generateForCode(String code)
	{
		// The result starts true and is cleared only when neither code matches; an unmatched code
		// shows no toast and writes nothing.
		Boolean result = true;
		
		// The code is trimmed and compared with String.equals, so surrounding spaces still match
		// but case must be exact; a null code throws NullPointerException here.
		if(code.trim().equals(DemoDatabase.SALES_DEMO_CODE)) {
			
			Toast.makeText(context, DemoDatabase.SALES_DEMO_CODE, Toast.LENGTH_SHORT).show();
			this.createSalesDemo();	
			
		} else if(code.trim().equals(DemoDatabase.BIG_TEST_CODE)) {
			
			Toast.makeText(context, DemoDatabase.BIG_TEST_CODE, Toast.LENGTH_LONG).show();
			this.createBigTest();
			
		} else
			result = false;
		
		return result;
	}
	
	/**
	 * Sales demo database
	 */
	public void createSalesDemo()
	{
		DatabaseInfo database;
		ScriptEntry table1;
		ScriptEntry table2;
		ScriptCommand field1;
		ScriptCommand field2;
		ScriptCommand field3;
		ScriptCommand field4;
		ScriptCommand field5;
		ScriptCommand field6;
		ScriptCommand field7;
		ScriptCommand field8;
		ScriptDatabaseHelper db;
		ScriptParameter relation;
	    // The field ids start at 0 and stay 0 if their table is not saved.
	    int database_id, table1_id, table2_id, pk_field_id = 0, fk_field_id = 0;
	    		
		db = new ScriptDatabaseHelper(context);	

		// Create database
		database = new DatabaseInfo(0, "dbSalesDemo", "Demo: Sales database");	
		// The saved id is cast to int, and a value of 0 or less counts as failure and skips every
		// table below.
		database_id = (int) db.saveDatabase(database);

		// Create Table 1
		// Create Table 1 : Fields
		table1_id = 0;
		if(database_id > 0) {
			table1 = new ScriptEntry(0, "category", "Demo: Table for categories", database_id);		
			table1_id = (int) db.saveTableWithOptionalIdField(table1, false);
			
			if(table1_id > 0) {
				
				field1 = new ScriptCommand(0, "id", 0, 10.0, "", 1, 1, 0, "pk", table1_id, 0);
				field2 = new ScriptCommand(0, "name", 8, 20.0, "", 0, 1, 0, "", table1_id, 0);			
				
				// The category table's id field becomes the primary side of the relationship saved
				// below.
				pk_field_id = (int) db.saveField(field1);
				db.saveField(field2);				
			}			
		}
		
		// Create Table 2
		// Create Table 2 : Fields		
		table2_id = 0;
		if(database_id > 0) {		
			table2 = new ScriptEntry(0, "product", "Demo: Table for products", database_id);		
			table2_id = (int) db.saveTableWithOptionalIdField(table2, false);		

			if(table2_id > 0) {

				field1 = new ScriptCommand(0, "id", 0, 10.0, "", 1, 1, 0, "pk", table2_id, 0);
				field2 = new ScriptCommand(0, "name", 8, 100.0, "", 0, 1, 0, "name of the product", table2_id, 0);			
				field3 = new ScriptCommand(0, "category_id", 2, 10.0, "", 0, 1, 0, "fk", table2_id, 0);
				field4 = new ScriptCommand(0, "stock", 2, 10.0, "0", 0, 1, 0, "", table2_id, 0);			
				field5 = new ScriptCommand(0, "cost", 6, 10.2, "0", 0, 1, 0, "", table2_id, 0);			
				field6 = new ScriptCommand(0, "price", 6, 10.2, "0", 0, 1, 0, "", table2_id, 0);			
				field7 = new ScriptCommand(0, "status", 10, 10.0, "1", 0, 1, 0, "active ?", table2_id, 0);			
				field8 = new ScriptCommand(0, "brand", 8, 100.0, "", 0, 0, 0, "", table2_id, 0);					

				db.saveField(field1);
				db.saveField(field2);
	            // The product's category_id field becomes the foreign side of the relationship.
	            fk_field_id = (int) db.saveField(field3);
				db.saveField(field4);
				db.saveField(field5);
				db.saveField(field6);
				db.saveField(field7);
				db.saveField(field8);
			}			
		}		

		// Create relationships between table 1 and 2
		if(database_id > 0 && table1_id > 0 && table2_id > 0) {
			
			relation = new ScriptParameter(0, "rel_category_product", 
					pk_field_id, fk_field_id, 0, 1, 0, database_id);
			db.saveRelationship(relation);
		}			
		
		// The helper is closed once after all saves, whether or not any of them succeeded.
		db.closeDatabase();		
	}	
	
	/**
	 * Big database demo
	 */
	public void createBigTest()
	{
    	int i;
		DatabaseInfo database;
		ScriptEntry table;
		ScriptCommand field1;
		ScriptCommand field2;
		ScriptCommand field3;
		ScriptCommand field4;
		ScriptCommand field5;
		ScriptCommand field6;
		ScriptCommand field7;
		ScriptCommand field8;
		ScriptDatabaseHelper db;
	    int database_id, table_id;
	    String txtTable = "", curDate;	
	    
		db = new ScriptDatabaseHelper(context);

		// Create database
		database = new DatabaseInfo(0, "dbBigTest", "Test: Big database (30 Tables / 240 Fields)");	
		database_id = (int) db.saveDatabase(database);
		
		// Create tables
		if(database_id > 0) {	
			
	        // The date is read once, so the date field in every table gets the same default.
	        curDate = AppUtils.getCurrentDate();

			// Thirty tables with eight fields each gives the 240 fields named in the database
			// description.
			for(i = 1; i <= 30; i++) {
				
				// The number is zero-padded to two digits, so i=7 gives "07" (table07, fd_07_text)
				// and i=12 gives "12". This keeps name order equal to numeric order.
				txtTable = (i < 10) ? "0"+String.valueOf(i) : String.valueOf(i);

				table = new ScriptEntry(0, "table"+txtTable, 
						"Test: Table"+txtTable+" (8 Fields)", database_id);	
				
				table_id = (int) db.saveTableWithOptionalIdField(table, false);			
			
				// If a table fails to save, its fields are skipped, but the loop goes on to the
				// next table.
				if(table_id > 0) {
					
					field1 = new ScriptCommand(
							0, "id", 0, 10.0, "", 1, 1, 0, "is primary key", table_id, 0);
					field2 = new ScriptCommand(
							0, "fd_" + txtTable + "_text", 8, 100.0, "", 0, 1, 1, "unique & index", table_id, 1);			
					field3 = new ScriptCommand(
							0, "fd_" + txtTable + "_byte", 1, 4.0, "", 0, 1, 0, "", table_id, 0);	
					field4 = new ScriptCommand(
							0, "fd_" + txtTable + "_int", 2, 10.0, "0", 0, 1, 0, "", table_id, 0);			
					field5 = new ScriptCommand(
							0, "fd_" + txtTable + "_numeric", 4, 12.2, "0.0", 0, 1, 0, "", table_id, 0);			
					field6 = new ScriptCommand(
							0, "fd_" + txtTable + "_currency", 6, 12.2, "0.0", 0, 1, 0, "", table_id, 0);
					field7 = new ScriptCommand(
							0, "fd_" + txtTable + "_date", 12, 10.0, curDate, 0, 0, 0, "allows null", table_id, 0);
					field8 = new ScriptCommand(
							0, "fd_" + txtTable + "_boolean", 10, 10.0, "1", 0, 0, 0, "allows null", table_id, 0);			
	
					db.saveField(field1);
					db.saveField(field2);
					db.saveField(field3);
					db.saveField(field4);
					db.saveField(field5);
					db.saveField(field6);
					db.saveField(field7);
					db.saveField(field8);

					try {
						// Each saved table adds a 20 ms pause, about 600 ms over 30 tables, on the
						// caller's thread. An interruption is ignored and the loop continues.
						Thread.sleep(20);
					} catch (InterruptedException e) { }	
				}			
			}
		}		
		
		// The single helper is closed only after all 30 tables are done.
		db.closeDatabase();
	}
	
}
