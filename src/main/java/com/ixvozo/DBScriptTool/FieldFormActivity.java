/*
 * Edits one field of a table and stores it through ScriptDatabaseHelper. onCreate reads "id",
 * "table_id" and "subtitle" from the intent. A positive id loads the stored field and fills the
 * widgets; otherwise the form starts blank for a new field in the given table. The save action
 * runs saveField, which copies the widgets into the field, fills a default size, validates, and on
 * success saves and finishes. finish always answers RESULT_OK with the field's id, so
 * FieldActivity reloads its list.
 */
package com.ixvozo.DBScriptTool;

import android.content.Intent;
import android.os.Bundle;
import android.support.IResultReceiver;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx._u30e;

import com.ixvozo.DBScriptTool.billing.BaseActivity;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;

public class FieldFormActivity extends BaseActivity
{
  /**
   * Starts as the "id" extra and is later overwritten by the value that saveField returns.
   */
  int fieldId = 0;
  /**
   * Starts as a new, empty field and is replaced by the loaded one when editing; saveField writes
   * the widget values into whichever object is current.
   */
  ScriptCommand field = new ScriptCommand();
  EditText nameEdit;
  Spinner typeSpinner;
  EditText sizeEdit;
  EditText defaultValueEdit;
  CheckBox primaryKeyCheck;
  CheckBox indexCheck;
  CheckBox notNullCheck;
  CheckBox uniqueCheck;
  EditText descriptionEdit;
  ArrayAdapter<CharSequence> typeAdapter;

  @Override
  protected int getLayoutId()
  {
    return R.layout.field_form_activity;
  }

  public void saveField()
  {
    boolean success = true;
    // Gathering values
    field.setLabel(AppUtils.stripDiacritics(nameEdit.getText().toString()));
    field.setType(typeSpinner.getSelectedItemPosition());
    // Calculate the size
    double dataSize = 10;
    String strSize = sizeEdit.getText().toString().trim();
    try
    {
      if (strSize.equals(""))
      {
        // If not specified!!!
        if (!field.isNumericType())
        {
          if (field.isTextType()) dataSize = 0;
          else if (field.isBooleanType()) dataSize = 1;
        }
      }
      else
      {
        dataSize = Double.parseDouble(strSize);
      }
    }
    catch (Exception ignored) {}
    field.setSize(dataSize);
    // Quotes are escaped in the default value and in the description before storing.
    field.setDefaultValue(AppUtils.escapeQuotes(defaultValueEdit.getText().toString().trim()));
    field.setPrimaryKey(primaryKeyCheck.isChecked() ? 1 : 0);
    field.setNotNull(notNullCheck.isChecked() ? 1 : 0);
    field.setIndexed(indexCheck.isChecked() ? 1 : 0);
    field.setUnique(uniqueCheck.isChecked() ? 1 : 0);
    field.setDescription(AppUtils.escapeQuotes(descriptionEdit.getText().toString().trim()));
    if (field.getUnique() == 1)
    {
      field.setUnique(1);
    }
    // The table id is set from the intent in onCreate. Without it, the field cannot be
    // saved.
    if (field.getTableId() <= 0)
    {
      // Table context required
      success = false;
    }
    // Old errors are cleared first, so only the failures of this attempt are marked.
    nameEdit.setError(null);
    sizeEdit.setError(null);
    if (field.getLabel().trim().equals(""))
    {
      // Field name required
      nameEdit.setError(getString(R.string.dialog_validation_required));
      success = false;
    }
    // A numeric field with a typed size of 0 or less fails. A blank size never fails here, because
    // it has already become 10.
    if (field.getSize() <= 0 && field.isNumericType())
    {
      // Size required
      sizeEdit.setError(getString(R.string.dialog_validation_required));
      success = false;
    }
    // All failed checks are reported together in one toast, and the form stays open with the
    // values entered.
    if (!success)
    {
      // Show a toast message
      Toast toastMessage = Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message), Toast.LENGTH_LONG);
      toastMessage.show();
    }
    else
    {
      ScriptDatabaseHelper helper = new ScriptDatabaseHelper(FieldFormActivity.this);
      // The helper is closed before finish sends the result.
      fieldId = (int) helper.saveField(field);
      helper.closeDatabase();
      finish();
    }
  }

  @Override
  public void finish()
  {
    Intent answer = new Intent();
    // Every exit, including back and a form left without saving, replies with the field's current
    // id under "id".
    answer.putExtra("id", field.getId());
    setResult(RESULT_OK, answer);
    super.finish();
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    if (_u30e._̍(this))
    {

      IResultReceiver.v4(this);

      super.onCreate(savedInstanceState);
      AppUtils.applySavedLanguage(getApplication().getApplicationContext());
      setContentView(getLayoutId());
      // Toolbar
      setupDefaultToolbar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      String subtitle = "";
      Bundle extras = getIntent().getExtras();
      if (extras != null)
      {
        fieldId = extras.getInt("id");
        int tableId = extras.getInt("table_id");
        subtitle = extras.getString("subtitle");
        // New fields show the subtitle "database.table.(+)"; editing replaces it later with
        // "database.table.fieldLabel".
        actionBar.setSubtitle(subtitle + ".(+)");
        // Set table context
        field.setTableId(tableId);
        // A loaded field replaces the object entirely, so the table id set just above applies only
        // to new fields.
        if (fieldId > 0)
        {
          ScriptDatabaseHelper helper = new ScriptDatabaseHelper(FieldFormActivity.this);
          field = helper.loadField(fieldId);
          helper.closeDatabase();
        }
      }
      // Getting the views
      nameEdit = (EditText) findViewById(R.id.et_name);
      typeSpinner = (Spinner) findViewById(R.id.sp_typedata);
      sizeEdit = (EditText) findViewById(R.id.et_size);
      defaultValueEdit = (EditText) findViewById(R.id.et_defaultvalue);
      primaryKeyCheck = (CheckBox) findViewById(R.id.chk_primarykey);
      notNullCheck = (CheckBox) findViewById(R.id.chk_notnull);
      indexCheck = (CheckBox) findViewById(R.id.chk_indexvalue);
      uniqueCheck = (CheckBox) findViewById(R.id.chk_uniquevalue);
      descriptionEdit = (EditText) findViewById(R.id.et_description);

      typeAdapter = ArrayAdapter.createFromResource(this, R.array.type_field, android.R.layout.simple_spinner_item);
      typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      typeSpinner.setAdapter(typeAdapter);
      typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
      });
      // Preset the size as default
      sizeEdit.setText(String.valueOf(field.getSize()));
      if (field.getId() > 0)
      {
        // Editing
        nameEdit.setText(field.getLabel());
        typeSpinner.setSelection(field.getType());
        sizeEdit.setText(String.valueOf(field.getSize()));
        defaultValueEdit.setText(field.getDefaultValue());
        primaryKeyCheck.setChecked(field.getPrimaryKey() == 1);
        notNullCheck.setChecked(field.getNotNull() == 1);
        indexCheck.setChecked(field.getIndexed() == 1);
        uniqueCheck.setChecked(field.getUnique() == 1);
        descriptionEdit.setText(field.getDescription());
        actionBar.setTitle(getResources().getString(R.string.field_edit_title));
        actionBar.setSubtitle(subtitle + "." + field.getLabel());
      }
      else
      {
        // Adding new
        actionBar.setTitle(getResources().getString(R.string.field_new_title));
      }
      setSoftInputHidden();
    }
    else
    {
      System.exit(0);
      finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_generic_cancel_save, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);
    boolean success = false;
    // Only the save item is handled; every other item returns false.
    switch (item.getItemId())
    {
      case R.id.action_bt_save:
        saveField();
        success = true;
    }
    return success;
  }
}
