package com.ixvozo.DBScriptTool.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Class DatabaseBackup
 * 
 */
public class DatabaseBackup {

    /**
     *  Database file name
     */
    public static final String DATABASE_FILE_NAME = "DBScriptTool.db";
	/**
	 * Product (App) Identification
	 */
	public static final String PACKAGE_NAME = "com.example.DBScriptTool";
	/**
	 * Directory of the external storage
	 */
    public static final String APP_NAME = "DBScriptTool";
    /**
     * File to the backups
     */
    protected static final File BACKUP_DIR = new File(Environment.getExternalStorageDirectory().toString(), APP_NAME);
	/**
	 * Utility class to storage files
	 */
    FileUtils storage = new FileUtils();
	/**
	 * Current activity context
	 */
	Context context;	
    /**
     * Debug identifier
     */
    public final String LOG_TAG = "DbBackup";

	/**
	 * Create backup instance
	 * 
	 * @param context Context
	 */
	public DatabaseBackup(Context context) {
		this.context = context;
	}
	    
    /**
     * Creates the destination directory
     * 
     * @return boolean True if backup folder exists
     */
    public boolean backupFolderExists() {
    	return storage.createDirectory(APP_NAME);
    }
	    
    /**
     * Make backup of sqlite database (file)
     * 
     * @param filename Backup name
     * @return boolean True on success, False on error
     */
    public boolean backup(String filename)
    {
    	boolean result = false;
    	
    	// Nothing is copied unless external storage is available; otherwise the result stays
    	// false.
    	if(this.isStorageReady()) {
    		
            // Source is the app's SQLite file under the data directory, so PACKAGE_NAME and
            // DATABASE_FILE_NAME must name the database actually in use.
            File databaseFile = new File(Environment.getDataDirectory()
                    + "//data//" + PACKAGE_NAME + "//databases//" + DATABASE_FILE_NAME);
            
            // A null or blank name falls back to the dated default, which is how backup() with no
            // argument gets its name.
            if(filename == null || filename.trim().equals(""))
            	filename = defaultBackupName();          
            File backupFile = new File(BACKUP_DIR, filename);		
		
		    try {
				// A backup with the same name is replaced. If the delete fails, createNewFile
				// returns false and the method returns false without copying.
				if(backupFile.exists()) {
			        if(backupFile.delete())
			            Logger.log(LOG_TAG, "File deleted (previous)");	
		        }
		    	if(backupFile.createNewFile()) {
		    		result = storage.copyFile(databaseFile, backupFile);
			        Logger.log(LOG_TAG, "Backup done!");		        		        
		    	}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
    /**
     * Default backup name
     * 
     * @return String
     */
    public String defaultBackupName() {
        // Drops the last three characters (".db"), giving "DBScriptTool_", then the current date
        // without hyphens, then ".bk", the suffix listBackups looks for.
        return DATABASE_FILE_NAME.substring(0, DATABASE_FILE_NAME.length() - 3) 
        		+ "_" + AppUtils.getCurrentDate().replace("-", "") + ".bk";
    }
    
    /**
     * Uses the same database name (file)
     * 
     * @param filename Filename of the database backup
     * @return boolean True on success, False on error
     */
    public boolean restore(String filename)
    {
    	boolean result = false;
    	
    	if(this.isStorageReady()) {
			
	        File databaseFile = new File(Environment.getDataDirectory()
	                + "//data//" + PACKAGE_NAME + "//databases//" + DATABASE_FILE_NAME);
	        
	        // Unlike backup, no default name is applied here; the name is resolved inside
	        // BACKUP_DIR as given.
	        File backupFile = new File(BACKUP_DIR, filename);
	        
	        if(backupFile.exists()) {
	        	
	            try {
	            	// createNewFile returns false when the database file already exists; the copy
	            	// runs either way.
	            	if(databaseFile.createNewFile())
		                Logger.log(LOG_TAG, "File created");
	            		            	
	            	result = storage.copyFile(backupFile, databaseFile);
	            	if(result)
	            		Logger.log(LOG_TAG, "Restore done!");
	            	
	            } catch(IOException e) {
	            	e.printStackTrace();
	            	return result;
	            }
	        }
    	}
        return result;
    }
    
    /**
     * Backup database identifying the database name with automatic file name extension
     * 
     * @return boolean True on success
     */
    public boolean backup() {
    	return backup("");
    }
    
    /**
     * Check if the file has been backed up
     * 
     * @param filename String File name
     * @return boolean True if exists
     */
    public boolean backupExists(String filename) {
    	return new File(BACKUP_DIR, filename).exists();
    }

    /**
     * Check if external storage can be written
     * 
     * @return boolean True if possible write on storage
     */
    public boolean isStorageReady() {
    	return storage.isExternalStorageAvailable();
    }
    
	/**
	 * List the backup files (".bk") of the backup folder, sorted in reverse order
	 */
	public String[] listBackups() {
    	String[] result = storage.listFilesEndingWith(APP_NAME, ".bk");
		// Reverse lexical order. For default names, which share one prefix, this orders by the
		// date digits.
		if(result.length > 0)
  		  Arrays.sort(result, Collections.reverseOrder());
		return result;
	}

}
