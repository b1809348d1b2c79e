/*
 * Lists the fields of one table, read from the app's script database, and lets the user add, edit,
 * delete and reorder them. The table id arrives as the "table_id" intent extra and is kept in
 * private preferences, so a later start without extras reuses it. refreshFields reads the table's
 * fields through ScriptDatabaseHelper, turns them into string maps and hands them to
 * FieldListAdapter. List clicks and context-menu items carry a field id either to
 * FieldFormActivity or to deletion. Reordering through SortDialog permutes the field ids and then
 * rewrites the relationship rows that point at the moved fields.
 */
package com.ixvozo.DBScriptTool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.IResultReceiver;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx._u30e;

import com.ixvozo.DBScriptTool.billing.BaseActivity;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.Logger;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;
import com.ixvozo.DBScriptTool.model.ScriptParameter;
import com.ixvozo.DBScriptTool.sort.SortDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldActivity extends BaseActivity
{
  private static final String TAG4 = "FieldActivity";
  /**
   * Request code for FieldFormActivity; onActivityResult reloads the list only for results that
   * carry it.
   */
  private static final int REQUEST_FIELD = 10;
  /**
   * A value of zero or less means the table is not yet known, and only then does loadTableId
   * consult the preferences.
   */
  int tableId = 0;
  ListView listView;
  FieldListAdapter adapter;
  /**
   * Preferences file named after getLocalClassName(), shared by saveTableId and loadTableId.
   */
  SharedPreferences prefs;

  @Override
  protected int getLayoutId()
  {
    return R.layout.field_list_activity;
  }

  /**
   * An id of 0 opens an empty form for a new field. The table id and the current "database.table"
   * subtitle go along so the form can attach the field and show where it belongs. The answer comes
   * back through onActivityResult under REQUEST_FIELD.
   */
  public void openFieldForm(int id)
  {
    Intent fieldIntent = new Intent(this, FieldFormActivity.class);
    fieldIntent.putExtra("id", id);
    fieldIntent.putExtra("table_id", tableId);
    fieldIntent.putExtra("subtitle", actionBar.getSubtitle());
    startActivityForResult(fieldIntent, REQUEST_FIELD);
  }

  /**
   * The view is ignored, so the options menu can call this with any view, including a null action
   * view.
   */
  public void addField(View view)
  {
    openFieldForm(0);
  }

  /**
   * When no id was stored, the current tableId is returned as the default, so the value stays
   * unchanged.
   */
  protected void loadTableId()
  {
    if (tableId <= 0)
    {
      prefs = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
      tableId = prefs.getInt("table_id", tableId);
    }
  }

  /**
   * The OK button runs deleteField(id); Cancel only dismisses the dialog, and nothing is deleted.
   */
  public void confirmDelete(final int id)
  {
    String title = getResources().getString(R.string.dialog_del_title);
    String message = getResources().getString(R.string.dialog_del_message);
    String yes = getResources().getString(R.string.common_bt_ok);
    String no = getResources().getString(R.string.common_bt_cancel);

    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

    builder.setTitle(title);
    builder.setMessage(message);
    builder.setIcon(R.drawable.ic_report_problem_grey600_36dp);

    builder.setPositiveButton(yes, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        deleteField(id);
      }
    });
    builder.setNegativeButton(no, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.cancel();
      }
    });

    builder.show();
  }

  /**
   * Non-positive ids are never written, so an unknown table cannot overwrite a previously stored
   * valid id.
   */
  protected void saveTableId()
  {
    if (tableId > 0)
    {
      prefs = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("table_id", tableId);
      editor.apply();
    }
  }

  /**
   * Ids of zero or less are ignored. The toast appears before the deletion, and the list is
   * rebuilt only after the helper is closed.
   */
  public void deleteField(int id)
  {
    if (id > 0)
    {
      String message = getResources().getString(R.string.dialog_del_progress);
      // Show a toast message
      Toast toastMessage = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
      toastMessage.show();
      ScriptDatabaseHelper helper = new ScriptDatabaseHelper(FieldActivity.this);
      helper.deleteField(id, true);
      helper.closeDatabase();
      refreshFields();
    }
  }

  /**
   * Performs a full reload and builds a new adapter rather than updating the old one. It runs from
   * onStart, after a delete, after the form returns, from the refresh action and after a reorder,
   * and it re-registers the context menu and the click listener each time.
   */
  public void refreshFields()
  {
    ScriptDatabaseHelper helper = new ScriptDatabaseHelper(FieldActivity.this);
    List<ScriptCommand> commands = helper.listFieldsInTable(tableId);
    List<Map<String, String>> fields = helper.toFieldMaps(commands);
    helper.closeDatabase();
    TextView counter = (TextView) findViewById(R.id.tv_counter);
    if (counter != null)
    {
      // For example, three fields show "[ 3 ]".
      counter.setText("[ " + String.valueOf(fields.size()) + " ]");
    }
    listView = (ListView) findViewById(R.id.listview);
    registerForContextMenu(listView);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
      {
        // The id comes from the row's hidden field_id text, which getView fills from the map's
        // "field_id"; text that is not numeric would make parseInt throw.
        int fieldId = Integer.parseInt(((TextView) view.findViewById(R.id.field_id)).getText().toString());
        openFieldForm(fieldId);
      }
    });
    adapter = new FieldListAdapter(FieldActivity.this, fields);
    listView.setAdapter(adapter);
    setSoftInputHidden();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // FieldFormActivity.finish always adds "id", so every RESULT_OK return from the form reloads
    // the list.
    if (resultCode == RESULT_OK && requestCode == REQUEST_FIELD)
    {
      if (data.hasExtra("id")) refreshFields();
    }
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    super.onContextItemSelected(item);
    boolean success = false;
    int id = item.getItemId();
    int order = item.getOrder();
    // Items built in onCreateContextMenu carry the field id as their item id and the action as
    // their order: 1 edits and 2 deletes. Any other order returns false.
    switch (order)
    {
      case 1:
        openFieldForm(id);
        success = true;
        break;
      case 2:
        confirmDelete(id);
        success = true;
        break;
    }
    return success;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    if (_u30e._̍(this))
    {

      IResultReceiver.v4(this);

      // Also see onResume() and onPause()
      super.onCreate(savedInstanceState);
      AppUtils.applySavedLanguage(getApplication().getApplicationContext());
      setContentView(getLayoutId());
      // When extras are present, the table id is stored immediately. When there are no extras, it
      // comes from the preferences. Extras that lack "table_id" leave tableId unchanged here.
      Intent previous = getIntent();
      Bundle intentExtras = previous.getExtras();
      if (intentExtras != null)
      {
        if (previous.hasExtra("table_id"))
        {
          tableId = intentExtras.getInt("table_id");
          saveTableId();
        }
      }
      else
      {
        loadTableId();
      }
      ScriptDatabaseHelper helper = new ScriptDatabaseHelper(FieldActivity.this);
      // The table and its database are loaded only to build the subtitle,
      // "databaseName.tableLabel".
      ScriptEntry table = helper.loadTable(tableId);
      // The table's database id loads its database, as in sortFields.
      DatabaseInfo database = helper.loadDatabase(table.getDatabaseId());
      helper.closeDatabase();
      // Toolbar
      setupDefaultToolbar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setSubtitle(database.getName() + "." + table.getLabel());
    }
    else
    {
      System.exit(0);
      finish();
      return;
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info =
      (AdapterView.AdapterContextMenuInfo) menuInfo;
    // info.position indexes the adapter rows. Their values are strings, so the id is parsed.
    final Map<String, String> field = adapter.getRow(info.position);
    menu.setHeaderTitle(getResources().getString(R.string.field_name) + ": " + field.get("field_name"));
    // The menu group is 3; the item id is the field id and the order is 1 or 2, and
    // onContextItemSelected decodes both.
    menu.add(3, Integer.parseInt(field.get("field_id")), 1, R.string.common_bt_edit);
    menu.add(3, Integer.parseInt(field.get("field_id")), 2, R.string.common_bt_delete);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_field, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);
    boolean success = false;
    switch (item.getItemId())
    {
      case R.id.action_new_field:
        addField(item.getActionView());
        success = true;
        break;
      case R.id.action_refresh_fields:
        refreshFields();
        success = true;
        break;
    }
    return success;
  }

  @Override
  protected void onPause()
  {
    // Stores the id before the activity leaves the foreground, so a restart without extras finds
    // it.
    saveTableId();
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Reads the preferences only if the id is still unknown; a known tableId is kept as it is.
    loadTableId();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Each return to the started state reloads the field list from the database.
    refreshFields();
  }

  /**
   * Builds parallel arrays of labels and id strings in list order and hands both to SortDialog,
   * whose callback receives the ids in their new order. The relationships of the whole database
   * are loaded up front so that primary-key and foreign-key references can be remapped after the
   * ids move.
   */
  public void sortFields(View view)
  {
    ScriptDatabaseHelper helper = new ScriptDatabaseHelper(FieldActivity.this);
    final int databaseId = helper.loadTable(tableId).getDatabaseId();
    // Get current fields
    final List<ScriptCommand> fields = helper.listFieldsInTable(tableId);
    // Get database relationships for FK checking
    final List<ScriptParameter> relationships = helper.listRelationshipsInDatabase(databaseId);
    helper.closeDatabase();
    String[] items = new String[fields.size()];
    final String[] ids = new String[fields.size()];
    for (int i = 0; i < fields.size(); i++)
    {
      ScriptCommand field = fields.get(i);
      items[i] = field.getLabel();
      ids[i] = String.valueOf(field.getId());
      Logger.debug(TAG4, i + " - init " + field.getLabel() + " / " + field.getId());
    }
    SortDialog dialog = new SortDialog(FieldActivity.this, getResources().getString(R.string.title_reorder), new SortDialog.SortCallback()
    {
      @Override
      public void onSorted(String[] sortedIds)
      {
        // Logging Indices before sorting
        String originalLog = "";
        // For ids [3, 5, 8] this logs "  3  5  8".
        for (String i : ids) originalLog += "  " + i;
        // Logging Indices after sorting
        String sortedLog = "";
        for (String i : sortedIds) sortedLog += "  " + i;
        Logger.debug(TAG4, "IDs\nOri = " + originalLog + "\nRst = " + sortedLog);
        // Reorder fields and save changes
        if (ids.length != sortedIds.length) return;
        final ScriptDatabaseHelper helper = new ScriptDatabaseHelper(themedContext);
        final List<ScriptCommand> list = new ArrayList<>();
        // Each new position i takes the index that position i held before. The set of indices is
        // permuted, not renumbered. Example: ids = [3, 5, 8], sortedIds = [8, 3, 5] give the field
        // that was 8 index 3, the field that was 3 index 5, and the field that was 5 index 8.
        for (int i = 0; i < sortedIds.length; i++)
        {
          for (int j = 0; j < ids.length; j++)
          {
            if (ids[j].equals(sortedIds[i]))
            {
              // fields and list share the same objects, so setIndex below also changes
              // fields.get(j). Original indices must come from ids, not from getId().
              ScriptCommand info = fields.get(j);
              // sort this list by those indices
              info.setId(Integer.parseInt(ids[i]));
              list.add(info);
            }
          }
        }
        // Saves each re-numbered field. An interrupted 50 ms pause is swallowed, and the loop
        // continues with the next field.
        for (int i = 0; i < list.size(); i++)
        {
          try
          {
            ScriptCommand info = list.get(i);
            Logger.debug(TAG4, i + " - save " + info.getLabel() + " / " + info.getId());
            helper.saveField(info);
            Thread.sleep(50);
          }
          catch (InterruptedException ignored) { }
        }
        try
        {
          // Relate PK/FK indices
          for (int i = 0; i < relationships.size(); i++)
          {
            ScriptParameter relationship = relationships.get(i);
            // The relationship keeps the primary-key field id in tableField1 and the foreign-key
            // field id in tableField2. Both are remapped from old to new id.
            int originalPK = relationship.getTableField1();
            int originalFK = relationship.getTableField2();
            Logger.debug(TAG4, "Relationship >> pk: " + originalPK + " / fk: " + originalFK);
            boolean modified = false;
            boolean modified2 = false;
            // ids[j] still holds field j's id from before the sort, while fields.get(j) now
            // carries its new id. The match is made by label in list, which holds the same
            // objects. Continuing the example, a relationship whose field id is 8 finds the field
            // that held 8 and takes its new id, 3. If two fields share a label, the last match in
            // list wins.
            for (int j = 0; j < fields.size(); j++)
            {
              int originalId = Integer.parseInt(ids[j]);
              String label = fields.get(j).getLabel();
              // Search for PK
              if (originalPK == originalId)
              {
                Logger.debug(TAG4, j + " > pk " + label + " / " + originalId);
                // Put the new index
                for (int k = 0; k < list.size(); k++)
                {
                  ScriptCommand fieldInfo = list.get(k);
                  if (fieldInfo.getLabel().equals(label))
                  {
                    Logger.debug(TAG4, "Found PK " + list.get(k).getLabel() + " / " + list.get(k).getId());
                    relationship.setTableField1(list.get(k).getId());
                    modified = true; // Index was modified
                  }
                }
              }
              // Search for FK
              if (originalFK == originalId)
              {
                Logger.debug(TAG4, j + " > fk " + label + " / " + originalId);
                // Put the new index
                for (int k = 0; k < list.size(); k++)
                {
                  ScriptCommand fieldInfo = list.get(k);
                  if (fieldInfo.getLabel().equals(label))
                  {
                    Logger.debug(TAG4, "Found FK " + list.get(k).getLabel() + " / " + list.get(k).getId());
                    relationship.setTableField2(list.get(k).getId());
                    modified2 = true; // Index was modified too
                  }
                }
              }
            }
            // Only relationships whose primary-key or foreign-key reference matched a moved field
            // are written back.
            if (modified || modified2)
            {
              // Save changes
              helper.saveRelationship(relationship);
              Logger.debug(TAG4, "Relation " + relationship.getName() + " saved");
            }
          }
          // A single 250 ms pause follows all the relationship saves; an interrupt only cuts this
          // pause short.
          Thread.sleep(250);
        }
        catch (InterruptedException ignored) { }
        // The helper is closed before refreshFields opens its own.
        helper.closeDatabase();
        refreshFields();
      }
    });
    dialog.show(items, ids);
  }

  /**
   * Renders the maps made by toFieldMaps, reading the keys "field_id", "field_name", "field_image"
   * and "field_type". It keeps the given list itself, so the row positions match the list order.
   */
  public class FieldListAdapter extends BaseAdapter
  {
    Context context;
    List<Map<String, String>> rows;

    public FieldListAdapter(Context context, List<Map<String, String>> rows)
    {
      super();
      this.context = context;
      this.rows = rows;
    }

    public Map<String, String> getRow(int position)
    {
      return rows.get(position);
    }

    @Override
    public int getCount()
    {
      return rows.size();
    }

    @Override
    public Object getItem(int position)
    {
      return getRow(position);
    }

    @Override
    public long getItemId(int position)
    {
      // The row id is the numeric field id, parsed from its string form.
      return Integer.parseInt(rows.get(position).get("field_id"));
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Views are inflated and looked up only for a new row. A recycled view returns its cached
      // holder through the tag.
      ViewHolder holder = null;
      if (convertView == null)
      {
        convertView = getLayoutInflater().inflate(R.layout.field_list_row, null);
        holder = new ViewHolder();

        holder.idView = (TextView) convertView.findViewById(R.id.field_id);
        holder.nameView = (TextView) convertView.findViewById(R.id.field_name);
        holder.imageView = (ImageView) convertView.findViewById(R.id.field_image);
        holder.typeView = (TextView) convertView.findViewById(R.id.field_type);

        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();
      }
      final Map<String, String> row = rows.get(position);
      holder.idView.setText(row.get("field_id"));
      holder.nameView.setText(row.get("field_name"));
      // Determine type data from image index
      String description;
      int image = 0;
      // "field_image" holds a numeric type code that selects the label and the icon. In labels
      // with "(?)", the "?" is later replaced by "field_type"; for example, code 8 with type "50"
      // shows "VARCHAR (50)". Codes outside 0 to 17 give empty text and an image id of 0.
      switch (Integer.valueOf(row.get("field_image")))
      {
        case 0:
          description = "AUTONUMERIC";
          image = R.drawable.ic_action_accounts;
          break;
        case 1:
        case 2:
        case 3:
          // These codes take their name from BaseGenerator.ColumnTypes for the same code, in upper
          // case.
          description = BaseGenerator.ColumnTypes.getTypeName(Integer.valueOf(row.get("field_image")));
          description = AppUtils.toUpperCase(description);
          image = R.drawable.ic_action_numbers_1_icon;
          break;
        case 4:
          description = "NUMERIC (?)";
          image = R.drawable.ic_action_numbers_1_icon;
          break;
        case 5:
          description = "DECIMAL (?)";
          image = R.drawable.ic_action_numbers_1_icon;
          break;
        case 6:
          description = "CURRENCY (?)";
          image = R.drawable.ic_action_ecommerce_price_tag_icon;
          break;
        case 7:
          description = "TEXT (?)";
          image = R.drawable.ic_action_chat;
          break;
        case 8:
          description = "VARCHAR (?)";
          image = R.drawable.ic_action_chat;
          break;
        case 9:
          description = "CHAR (?)";
          image = R.drawable.ic_action_chat;
          break;
        case 10:
        case 11:
          description = BaseGenerator.ColumnTypes.getTypeName(Integer.valueOf(row.get("field_image")));
          description = AppUtils.toUpperCase(description);
          image = R.drawable.ic_action_very_basic_checked_checkbox_icon;
          break;
        case 12:
          description = "DATE";
          image = R.drawable.ic_action_go_to_today;
          break;
        case 13:
          description = "TIME";
          image = R.drawable.ic_action_time;
          break;
        case 14:
          description = "DATETIME";
          image = R.drawable.ic_action_go_to_today;
          break;
        case 15:
          description = "TIMESTAMP";
          image = R.drawable.ic_action_time;
          break;
        case 16:
        case 17:
          description = BaseGenerator.ColumnTypes.getTypeName(Integer.valueOf(row.get("field_image")));
          description = AppUtils.toUpperCase(description);
          image = R.drawable.ic_action_picture;
          break;
        default:
          description = "";
          break;
      }
      holder.imageView.setImageResource(image);
      holder.typeView.setText(description.replace("?", row.get("field_type")));
      return convertView;
    }

    /**
     * Caches the four child views of one row so that recycled rows skip findViewById.
     */
    public class ViewHolder
    {
      TextView idView;
      ImageView imageView;
      TextView nameView;
      TextView typeView;
    }
  }
}
