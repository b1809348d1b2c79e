package com.ixvozo.DBScriptTool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.IResultReceiver;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx._u30e;

import com.google.android.gms.ads.AdView;
import com.ixvozo.DBScriptTool.billing.AdManager;
import com.ixvozo.DBScriptTool.billing.LicenseManager;
import com.ixvozo.DBScriptTool.billing.StoragePermissionActivity;
import com.ixvozo.DBScriptTool.generator.GeneratorConstants;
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
import com.ixvozo.DBScriptTool.file.FileUtils;
import com.ixvozo.DBScriptTool.file.Logger;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.generator.sql.SqlScriptGenerator;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;
import com.ixvozo.DBScriptTool.sqlgen.SqlScriptBuilder;
import com.ixvozo.DBScriptTool.storedprocs.ScriptGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity container for GeneratorListFragment and GeneratorShowFragment.
 * 1. Loads fragments depending on the layout in use.
 * 2. Passes generated data to the show fragment.
 * <p/>
 * On single-pane layouts the show fragment replaces the list;
 * on two-pane layouts list and show fragments are displayed side by side.
 */
@SuppressWarnings("deprecation")
public class GeneratorActivity extends StoragePermissionActivity {
    // <editor-fold defaultstate="collapsed" desc="Members & Innerclases">
    private static final int RESULT_CODE_SAVED = 10;

    /**
     * Display modes of the activity
     */
    public static class ModeConstants {
        /**
         * MODE_SHOW survives recreation so the single-pane layout can reopen the output.
         * MODE_TWO_PANE is set whenever the side pane exists.
         */
        public static final int MODE_LIST =0;
        public static final int MODE_SHOW =1;
        public static final int MODE_TWO_PANE =2;
    }
    //endregion

    //region ATTRIBUTES
    int databaseId = 0;
    String dbSubtitle = "";
    String title = "";
    int mode = ModeConstants.MODE_LIST;
    int currentGenerator =0;
    int currentOption =0;
    //endregion
    //endregion

    //region INNER CLASSES
    //region ListFragment
  /**
     * Class for list fragment.
     * Show options list for each generator
     */
    @SuppressWarnings("deprecation")
    public static class GeneratorListFragment extends Fragment {
        // <editor-fold defaultstate="collapsed" desc="Members (columns) & globals">
        Spinner generatorSpinner;
        String[] generatorNames;

        ListAdapter listAdapter;
        ListView listView;
        View rootView;
        SharedPreferences preferences;
        int selectedGenerator = 0;
        String[] optionNames;
        //endregion

        /**
         * Generator positions in the generator spinner
         */
        public static class OptionIndexes {
            /**
             * These values must follow the order of R.array.type_generator, which fills the
             * spinner.
             */
            public static final int SQL_SCRIPT = 0;//SQL Script
            public static final int STORED_PROCEDURES = 1;//StoredProcs
            public static final int SQL_BUILDER = 2;//SQL Script Builder
            public static final int MODEL_CODE = 3;//Model Code
            public static final int PRO_FEATURES = 4;//Other Generators
        }

        /**
         * Load saved setting
         */
        public void loadSelection() {
            // The preferences file is named after the activity's local class name. The selection
            // is saved in onPause and read back in onCreate and onResume.
            preferences = getActivity().getSharedPreferences(getActivity().getLocalClassName(), Context.MODE_PRIVATE);
            selectedGenerator = preferences.getInt("CurrentSelector", selectedGenerator);
        }

        /**
         * Select given generator on spinner
         *
         * @param newSelectedGenerator position of the generator in the spinner
         */
        public void selectGenerator(int newSelectedGenerator) {
            generatorSpinner.setSelection(newSelectedGenerator);
        }

        /**
         * Saves current selection to retrieve when activity is paused
         */
        public void saveSelection() {
            preferences = getActivity().getSharedPreferences(getActivity().getLocalClassName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.putInt("CurrentSelector", selectedGenerator);
            prefEditor.apply();
        }

        /**
         * Given the selected generator on spinner, load respective options.
         *
         * @return list of options (strings)
         */
        public String[] getOptionNames() {
            switch (generatorSpinner.getSelectedItemPosition()) {
                case OptionIndexes.SQL_SCRIPT://SQL Script Generator
                case OptionIndexes.SQL_BUILDER://SQL Script Builder
                    optionNames = getResources().getStringArray(R.array.type_database);
                    break;
                case OptionIndexes.STORED_PROCEDURES://Stored Procedures Generator
                    //all database types except the last one
                {
                    String[] dbTypes = getResources().getStringArray(R.array.type_database);
                    // Drops the last database type. The remaining positions still match
                    // type_database, so generate can index databases[] with the same option.
                    optionNames = Arrays.copyOfRange(dbTypes, 0, dbTypes.length - 1);
                }
                break;
                case OptionIndexes.MODEL_CODE://Code Generator
                    optionNames = getResources().getStringArray(R.array.type_model_language);
                    break;
                case OptionIndexes.PRO_FEATURES://Other Generators
                    optionNames = getResources().getStringArray(R.array.pro_features);
                    break;
                default:
                    // Also reached for AdapterView.INVALID_POSITION when nothing is selected,
                    // which leaves the list empty.
                    optionNames = new String[0];
                    break;
            }
            return optionNames;
        }

        public void refreshOptions() {
            // getOptionNames reads the spinner position, so the spinner is moved to the stored
            // selection first.
            if (selectedGenerator != generatorSpinner.getSelectedItemPosition())
                selectGenerator(selectedGenerator);

            optionNames = getOptionNames();

            List<Map<String, String>> optionsMap = new ArrayList<>();
            Map<String, String> optionItem;
            for (int i = 0; i < optionNames.length; i++) {
                optionItem = new HashMap<>();
                // The id shown in each row is its zero-based position. That same position is
                // passed to generate as the option index.
                optionItem.put("option_id", String.valueOf(i));
                optionItem.put("option_name", optionNames[i]);
                optionsMap.add(optionItem);
            }

            int rowLayout = R.layout.generator_list_row;
            // The locked row only changes the look. generate checks the license again and shows
            // the pro-only text when unlicensed.
            if (selectedGenerator == OptionIndexes.PRO_FEATURES && !LicenseManager.getInstance().isLicensed(getActivity()))
                rowLayout = R.layout.generator_list_row_locked;

            listAdapter = new SimpleAdapter(getActivity(),
                    optionsMap, rowLayout,
                    new String[]{"option_id", "option_name"}, new int[]{R.id.option_id, R.id.option_name});
            listView = (ListView) rootView.findViewById(R.id.list);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setSelected(true);
                    //Save current selected generator
                    selectedGenerator = generatorSpinner.getSelectedItemPosition();
                    //Launch generator
                    ((GeneratorActivity) getActivity()).generate(generatorSpinner.getSelectedItemPosition(), position);
                }
            });
        }
        // </editor-fold>

        @Override
        public void onCreate(Bundle savedInstanceState) {
            //Create fragment here. Saving the state will be done in onSaveInstanceState.
            //Do not create or get references to views. You have onCreateViewmethod for that.
            super.onCreate(savedInstanceState);
            loadSelection();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            //Initialize UI here
            rootView = inflater.inflate(R.layout.generator_list_fragment, container, false);
            generatorSpinner = (Spinner) rootView.findViewById(R.id.sp_type_generator);
            generatorNames = getResources().getStringArray(R.array.type_generator);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, generatorNames);
            generatorSpinner.setAdapter(adapter);
            generatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View spinnerView, int position, long spinnerId) {
                    selectedGenerator = generatorSpinner.getSelectedItemPosition();
                    refreshOptions();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            refreshOptions();//Prepare and display options for selected generator

            toggleAds(rootView);//Load admob ad

            return rootView;
        }

        @Override
        public void onDestroy() {
            // Destroy the AdView.
            if (adView != null) {
                adView.destroy();
            }

            super.onDestroy();
        }

        @Override
        public void onPause() {
            saveSelection();
            //Pause admob AdView.
            if (!LicenseManager.getInstance().isLicensed(getActivity()))
                if (adView != null) {
                    adView.pause();
                    Logger.log("Pause Ads");
                }
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            //Resume admob AdView.
            if (!LicenseManager.getInstance().isLicensed(getActivity()))
                if (adView != null) {
                    adView.resume();
                    Logger.log("Resume Ads");
                }
            // Only updates selectedGenerator. The spinner and list follow it on the next
            // refreshOptions call.
            loadSelection();
        }

        /**
         * AdMob banner container and view.
         */
        protected LinearLayout adsLayout = null;
        protected AdView adView = null;

        /**
         * Shows the AdMob banner, or hides it if the app is licensed.
         *
         * @param parentView Parent layout that contains the LinearLayoutAds element.
         */
        public void toggleAds(View parentView) {
            try {
                // A ClassCastException from the cast is swallowed, leaving adsLayout as it was.
                adsLayout = (LinearLayout) parentView.findViewById(R.id.LinearLayoutAds);
            } catch (Exception ex) {
                //ignore
            }
            if (adsLayout != null) {
                if (!LicenseManager.getInstance().isLicensed(getActivity())) {
                    adsLayout.setVisibility(View.VISIBLE);
                    AdManager adManager = AdManager.getInstance();
                    // adView is assigned only on this unlicensed path. For a licensed app it stays
                    // null unless an earlier call loaded an ad, which the else branch then
                    // destroys.
                    adView = (AdView) parentView.findViewById(R.id.ad);
                    adView.loadAd(adManager.getAdRequest());
                } else {
                    if (adView != null)
                        adView.destroy();
                    adsLayout.setVisibility(View.GONE);
                }
            }
        }
    }//</Fragment>
    //endregion

    //region ShowFragment
  /**
     * Class for show fragment.
     * Shows the generated code
     */
    @SuppressWarnings("deprecation")
    public static class GeneratorShowFragment extends Fragment {
        // <editor-fold defaultstate="collapsed" desc="Members (columns) & globals">
        EditText editor;
        String text = "";
        int lineCount = 0;
        String subtitle = "";
        String fileName = "file.sql";
        SeekBar fontSizeBar;
        ImageButton saveButton;
        FloatingActionButton shareButton;
        TextView subtitleView;
        //Text size: min/base/max
        int minFontSize = 6;
        int baseFontSize = 12;
        int maxFontSize = 18;
        int fontSizeOffset = 0;

        //argument keys
        private static final String KEY_TEXT = "text";
        private static final String KEY_SUBTITLE = "subtitle";
        private static final String KEY_FILENAME = "filename";
        String linesLabel = "";
        String charsLabel = "";
        //endregion

        /**
         * Count lines in text.
         *
         * @return number of lines, 0 for empty text
         */
        public int countLines() {
            int occurrences = 0;
            if (text == null || text.length() == 0)
                return 0;
            int pos = 0;
            do {
                // indexOf returns -1 when no newline remains, so pos becomes 0 and the loop ends.
                // The count is the number of newlines plus one, so "a\nb" gives 2.
                pos = text.indexOf(GeneratorConstants.NEW_LINE, pos) + 1;
                occurrences++;
            } while (pos != 0);
            return occurrences;
        }

        /**
         * Apply font size from SeekBar to text editor
         *
         * @param progress SeekBar position
         */
        public void applyFontSize(int progress) {
            // The bar runs from 0 to 12, and progress 6 maps to baseFontSize. For example,
            // progress 9 on a wide screen (offset 4) gives 9 - 6 + 12 + 4 = 19 sp.
            int fontsize = (progress - 6) + baseFontSize + fontSizeOffset;
            // Any progress from 0 to 12 passes this check, giving 6 to 18 sp plus the offset. Only
            // progress outside the bar's range is rejected.
            if (fontsize >= minFontSize + fontSizeOffset &&
                    fontsize <= maxFontSize + fontSizeOffset) {
                editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
            }
        }

        /**
         * Show given text on editor
         *
         * @param text text to show
         */
        public void showText(String text) {
            // text must not be null. Trimming means trailing blank lines do not count towards
            // lineCount.
            this.text = text.trim();
            lineCount = countLines();
            // Output of a single line, including empty text, can be neither saved nor shared.
            saveButton.setEnabled((lineCount > 1));
            saveButton.setAlpha((lineCount > 1) ? 1.0f : 0.5f);
            shareButton.setVisibility((lineCount > 1) ? View.VISIBLE : View.GONE);
            editor.setText(this.text);
        }

        /**
         * Save file to System.
         */
        public void saveFile() {
            // Saves the editor content, including any user edits, not the text field. No message
            // is shown when saving fails.
            String content = editor.getText().toString();
            if (new FileUtils().saveText("DBScriptTool", fileName, content)) {
                Toast.makeText(this.getActivity(), getResources().getString(R.string.file_saved_ok), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Set subtitle text to show on screen,
         * adding lines and chars info
         *
         * @param subtitle subtitle to show
         */
        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            // Reads text and lineCount, so showText must run first. Counts are appended only when
            // the subtitle is longer than 3 characters and the text has more than one line.
            if (this.subtitle.length() > 3 && lineCount > 1) {
                // A subtitle "SQL - X" with 40 lines and 900 chars becomes "SQL - X", a newline,
                // then "<linesLabel> 40 <charsLabel> 900".
                this.subtitle = this.subtitle + GeneratorConstants.NEW_LINE + linesLabel + " " + lineCount + " " + charsLabel + " " + text.length();
            }
            subtitleView.setText(this.subtitle);
        }

        /**
         * Share given text using registered handlers in the system
         */
        public void shareText() {
            String shareBody = editor.getText().toString();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    subtitleView.getText().toString());
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.action_share)));
        }

        /**
         * Set name for save action
         *
         * @param fileName name of the file to save
         */
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Fragment is created after activity is created.
         *
         * @param savedInstanceState saved state
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            //Create fragment here. Saving the state will be done in onSaveInstanceState.
            //Do not create or get references to views. You have onCreateViewmethod for that.
            super.onCreate(savedInstanceState);
        }

        /**
         * Create UI
         */
        @SuppressWarnings("deprecation")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            //Initialize UI here
            View rootView = inflater.inflate(R.layout.generator_show_fragment, container, false);

            //region Receive info from parent activity
            Bundle bundle = getArguments();
            // Arguments are set only for single-pane display. The two-pane show fragment is
            // created without them and starts empty.
            if (bundle != null && bundle.containsKey(KEY_TEXT)) {
                text = bundle.getString(KEY_TEXT, "");
                subtitle = bundle.getString(KEY_SUBTITLE, "");
                // If the filename key is missing, fileName becomes "" rather than keeping
                // "file.sql".
                fileName = bundle.getString(KEY_FILENAME, "");
            }
            //endregion

            //region Sufix
            linesLabel = getActivity().getResources().getString(R.string.generator_lines);
            charsLabel = getActivity().getResources().getString(R.string.generator_chars);
            //endregion

            //region UI
            editor = (EditText) rootView.findViewById(R.id.et_code);
            subtitleView = (TextView) rootView.findViewById(R.id.tv_subtitle);

            fontSizeBar = (SeekBar) rootView.findViewById(R.id.sb_font_size);
            // A max of 12 and a start of 6 must stay in step with the "- 6" in applyFontSize and
            // with the min/base/max font sizes.
            fontSizeBar.setMax(12);
            // This is set before the listener is attached, so it does not change the text size.
            // The editor keeps its layout size until the user moves the bar or the wide-screen
            // branch below applies.
            fontSizeBar.setProgress(6);
            fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    applyFontSize(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    //do nothing
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //do nothing
                }
            });

            //Save button
            saveButton = (ImageButton) rootView.findViewById(R.id.btn_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Check permissions and inform if not granted
                    if (!((GeneratorActivity)getActivity()).checkStoragePermission()) {
                        ((GeneratorActivity) getActivity()).showPermissionSnackbar();
                    } else {
                        saveFile();
                    }
                }
            });
            //Share FAB
            shareButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareText();
                }
            });
            //endregion

            //region Larger text on wide screens
            if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                // Shifts the whole 6 to 18 sp range to 10 to 22 sp. It is applied at once because
                // the seek bar listener did not fire for the initial progress.
                fontSizeOffset = 4;
                applyFontSize(fontSizeBar.getProgress());
            }
            //endregion

            //region Show received data
            showText(text);//Show given text on edit text
            setSubtitle(subtitle);//Set the given subtitle
            //endregion

            return rootView;
        }
        //endregion
    }//</Fragment>
    //endregion
    //endregion

    //region OVERRIDABLES
    @Override
    protected int getLayoutId() {
        return R.layout.generator_activity;
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // Every exit returns the database id with result code 10, whether or not a file was saved.
        resultIntent.putExtra("database_id", databaseId);
        setResult(RESULT_CODE_SAVED,resultIntent);
        super.finish();
    }

    /**
     * Handle the hierarchical back event
     */
    @Override
    public void onBackPressed() {
        // Reset before popping so that a later onSaveInstanceState does not record MODE_SHOW and
        // reopen the output after recreation.
        if (mode == GeneratorActivity.ModeConstants.MODE_SHOW)
            mode = GeneratorActivity.ModeConstants.MODE_LIST;

        // Back stack entries come from the single-pane branch of generate, and popping one returns
        // to the option list.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Initial loading method
     *
     * @param savedInstanceState saved state
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!_u30e._̍(this)){
            System.exit(0);
            finish();
            return;
        }
        IResultReceiver.v4(this);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            //Restore variables
            mode = savedInstanceState.getInt("CurrentMode");
            currentGenerator = savedInstanceState.getInt("CurrentGenerator");
            currentOption = savedInstanceState.getInt("CurrentOption");

        }

        AppUtils.applySavedLanguage(getApplication().getApplicationContext());

        setContentView(getLayoutId());

        //region Toolbar and database info
        //Set Bar Back button
        setupDefaultToolbar();

        //Show back button
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Retrieve data from the calling activity (if any received)
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && intent.hasExtra("database_id")) {
            databaseId = bundle.getInt("database_id");
            // An id of 0 or less means no database is loaded. generate then produces no text.
            if (databaseId > 0) {
                ScriptDatabaseHelper dbHelper = new ScriptDatabaseHelper(this);
                DatabaseInfo databaseInfo = dbHelper.loadDatabase(databaseId);
                dbHelper.closeDatabase();
                dbSubtitle = databaseInfo.getName();
                // This subtitle also becomes the prefix of the file name built in generate.
                actionBar.setSubtitle(dbSubtitle);
            }
        }
        //endregion

        //region Determine which fragment to show on landscape or portrait layouts.
        if (findViewById(R.id.fragment_container) != null) {
            // Single-pane layout.
            GeneratorListFragment listFragment = new GeneratorListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, listFragment, null).commit();
            //Show the generated code again if it was being shown.
            if (mode == GeneratorActivity.ModeConstants.MODE_SHOW) {
                // Regenerates the output that was on screen before recreation, using the restored
                // generator and option.
                generate(currentGenerator, currentOption);
            }
        } else {
            // Two-pane layout: list and show fragments side by side.
            GeneratorListFragment listFragment = new GeneratorListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.generator_list_fragment, listFragment, null).commit();
            GeneratorShowFragment showFragment = new GeneratorShowFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.generator_show_fragment, showFragment, null).commit();
            // The two-pane layout always ends in MODE_TWO_PANE, so a MODE_SHOW carried over from
            // single-pane is dropped. The show pane starts empty.
            mode = GeneratorActivity.ModeConstants.MODE_TWO_PANE;
        }
        //endregion
    }

    /**
     * Restore state after rotation
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, which already read these keys. containsKey keeps the current value
        // when a key is absent.
        if (savedInstanceState.containsKey("CurrentMode"))
            mode = savedInstanceState.getInt("CurrentMode");
        if (savedInstanceState.containsKey("CurrentGenerator"))
            currentGenerator = savedInstanceState.getInt("CurrentGenerator");
        if (savedInstanceState.containsKey("CurrentOption"))
            currentOption = savedInstanceState.getInt("CurrentOption");

    }
    /**
     * Save state to restore after rotation
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the current mode and selection
        savedInstanceState.putInt("CurrentMode", mode);
        // The text itself is not saved. It is rebuilt from these two indices when the activity is
        // recreated.
        savedInstanceState.putInt("CurrentGenerator", currentGenerator);
        savedInstanceState.putInt("CurrentOption", currentOption);
    }
    //endregion

    //region CUSTOM METHODS
    /**
     * Run the selected generator and show its output, either in the side pane
     * or in a new fragment, depending on the layout in use.
     *
     * @param generatorOption position of the generator in the spinner
     * @param option          position of the option in the list
     */
    public void generate(int generatorOption, int option) {
        currentGenerator = generatorOption;
        currentOption = option;
        String text = "";
        // The prefix is the action bar subtitle plus the current date with dashes removed. Each
        // generator below then appends its own suffix or extension.
        String fileName = (String) actionBar.getSubtitle() + "_" + AppUtils.getCurrentDate().replace("-", "");
        // Without a database nothing is generated: text stays empty and title keeps its previous
        // value.
        if (databaseId > 0)
            try {
                String[] generators = getResources().getStringArray(R.array.type_generator);
                String[] databases = getResources().getStringArray(R.array.type_database);
                String[] models = getResources().getStringArray(R.array.type_model_language);
                String[] modelsExt = getResources().getStringArray(R.array.type_model_language_ext);
                String[] profeatures = getResources().getStringArray(R.array.pro_features);
                String[] profeaturesExt = getResources().getStringArray(R.array.pro_features_ext);
                String proOnlyText = getResources().getString(R.string.available_only_in_pro);
                switch (generatorOption) {
                    case GeneratorListFragment.OptionIndexes.SQL_SCRIPT://SQL Script Generator
                        SqlScriptGenerator ddlGen = new SqlScriptGenerator(this, databaseId, option);
                        text = ddlGen.generate();
                        // title is set only after generation returns. If the generator throws, the
                        // previous title is shown with empty text.
                        title = generators[generatorOption] + " - " + databases[option];
                        fileName += "_DDL.sql";
                        break;
                    case GeneratorListFragment.OptionIndexes.STORED_PROCEDURES://Stored Procedures Generator
                        ScriptGenerator spGen = new ScriptGenerator(this, databaseId, option);
                        text = spGen.generate();
                        title = generators[generatorOption] + " - " + databases[option];
                        fileName += ("_SP.sql");
                        break;
                    case GeneratorListFragment.OptionIndexes.SQL_BUILDER://SQL Script Builder
                        SqlScriptBuilder sqlGenerator = new SqlScriptBuilder(this, databaseId, option);
                        text = sqlGenerator.generate();
                        title = generators[generatorOption] + " - " + databases[option];
                        fileName += (".sql");
                        break;
                    case GeneratorListFragment.OptionIndexes.MODEL_CODE://Model Code Generator
                        // Title and extension are set before generation and indexed in parallel.
                        // type_model_language and type_model_language_ext must have the same order
                        // and length.
                        title = generators[generatorOption] + " - " + models[option];
                        fileName += modelsExt[option];
                        ModelCodeGenerator modelGen;
                        switch (option) {
                            // Positions 12 and 13 use dedicated generators. Every other position
                            // is passed to ModelCodeGenerator as its option.
                            case 12:
                                KotlinModelGenerator kotlinGenerator = new KotlinModelGenerator(this, databaseId);
                                text = kotlinGenerator.generate();
                                break;
                            case 13:
                                ScalaModelGenerator scalaGenerator = new ScalaModelGenerator(this, databaseId);
                                text = scalaGenerator.generate();
                                break;
                            default:
                                modelGen = new ModelCodeGenerator(this, databaseId, option);
                                text = modelGen.generate();
                                break;
                        }
                        break;
                    case GeneratorListFragment.OptionIndexes.PRO_FEATURES://Other generator (Pro Features)
                        if (LicenseManager.getInstance().isLicensed(this)) {
                            switch (option) {
                                case 0:
                                    text = new DatabaseHelperGenerator(this, databaseId).generate();
                                    break;
                                case 1:
                                    text = new OrmLiteHelperExporter(this, databaseId).generate();
                                    break;
                                case 2:
                                    text = new LayoutXmlGenerator(this, databaseId).generate();
                                    break;
                                case 3:
                                    text = new StringsXmlGenerator(this, databaseId).generate();
                                    break;
                                case 4:
                                    text = new SwiftManagerGenerator(this, databaseId).generate();
                                    break;
                                case 5:
                                    text = new LocalizableStringsExporter(this, databaseId).generate();
                                    break;
                                case 6:
                                    text = new HibernateExporter(this, databaseId).generate();
                                    break;
                                case 7:
                                    text = new HtmlFormGenerator(this, databaseId).generate();
                                    break;
                                case 8:
                                    text = new PlainHtmlFormExporter(this, databaseId).generate();
                                    break;
                                case 9:
                                    text = new BootstrapFormExporter(this, databaseId).generate();
                                    break;
                                case 10:
                                    text = new RazorFormExporter(this, databaseId).generate();
                                    break;
                            }
                            // The extension is added even for an option with no case above, in
                            // which case text stays empty. profeatures and profeaturesExt must
                            // cover every option position.
                            fileName += profeaturesExt[option];
                        } else {
                            //Not licensed: show the pro-only notice instead
                            text = proOnlyText;
                        }
                        title= profeatures[option];
                        break;
                }
            } catch (Exception ex) {
                // Any generator exception ends up here, and the stack trace is printed only in
                // debug. The output pane is still updated below with whatever text and title are
                // set.
                if (Logger.isDebug(this)) ex.printStackTrace();
                if (getSupportActionBar() != null)
                    Toast.makeText(this, "Error: " + getSupportActionBar().getTitle() + " / " + getSupportActionBar().getSubtitle(), Toast.LENGTH_SHORT).show();
            }

        // Only the two-pane layout contains this fragment, so a non-null result means it is
        // updated in place.
        GeneratorShowFragment frag = (GeneratorShowFragment) getSupportFragmentManager().findFragmentById(R.id.generator_show_fragment);
        if (frag != null) {
            mode = GeneratorActivity.ModeConstants.MODE_TWO_PANE;
            // Order matters here, because setSubtitle uses the line count computed by showText.
            frag.showText(text);
            frag.setSubtitle(title);
            frag.setFileName(fileName);
        } else {
            // Show the text on new fragment
            mode = GeneratorActivity.ModeConstants.MODE_SHOW;
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Create fragment and pass its text via arguments.
            frag = new GeneratorShowFragment();
            Bundle args = new Bundle();
            args.putString(GeneratorShowFragment.KEY_TEXT, text);
            args.putString(GeneratorShowFragment.KEY_SUBTITLE, title);
            args.putString(GeneratorShowFragment.KEY_FILENAME, fileName);
            frag.setArguments(args);
            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, frag, null);
            // The back stack entry lets onBackPressed return to the option list.
            transaction.addToBackStack(null);
            //Finally: commit the fragment transaction.
            transaction.commit();
        }
    }
    //endregion
}
