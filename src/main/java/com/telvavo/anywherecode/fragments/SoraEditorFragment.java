/*
 * Edits one file in a code editor with Java highlighting and an extra on-screen keyboard. That
 * keyboard appears when the editor gains focus and hides while the system soft keyboard is up. The
 * path comes from the arguments or from openFile. The save menu item writes the whole text back
 * and clears the undo history, which onBackPressed uses to detect unsaved edits. Back presses are
 * handled in order: close the extra keyboard, warn about unsaved edits, warn about running
 * transfers, and otherwise leave back to the host. A positive answer in either warning finishes
 * the host, which must be a ProjectActivity because onAttach casts it.
 */
package com.telvavo.anywherecode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.keyboard.KeyboardBuilder;
import com.lanvaria.keyboard.KeyboardViewWithMiniKeyboard;
import com.telvavo.anywherecode.ProjectActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.adapter.TransferTaskPoolAdapter;
import com.telvavo.anywherecode.core.storage.HistoryStorage;
import com.telvavo.anywherecode.core.utils.CPDetector;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.keyboard.SoftKeyBoardListener;
import com.telvavo.anywherecode.service.NetworkService;
import com.telvavo.anywherecode.view.CodeEditorView;

import io.github.rosemoe.sora.langs.java.JavaLanguage;
import io.github.rosemoe.sora.text.Content;
import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.schemes.SchemeEclipse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Use the {@link SoraEditorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SoraEditorFragment extends Fragment implements FragmentBackHandler,  BaseAlertDialog.OnClickListener {

    public static final String TAG = "SoraEditorFragment";

    /**
     * Key read from savedInstanceState in onCreateView to restore the editor text.
     */
    private static final String TAG_CODE      =      "code_content";
    /**
     * onPositiveClicked tells the two warning dialogs apart by which of these tags the fragment
     * manager finds.
     */
    private static final String TAG_SAVE_NOTICE   = "save_notice_dialog";
    private static final String TAG_TRANSFER_TASK_NOTICE = "transfer_task_notice_dialog";

    /**
     * The argument is left out when newInstance gets null, so onCreate then reads a null curFile.
     */
    private static final String TAG_FILENAME = "filename";

    /**
     * Target path for save; null when no file was given or the given file couldn't be read.
     */
    private String curFile;
    private CodeEditorView codeEditor;
    private Toolbar toolbar;

    private TextView charsetText;

    private LinearLayout fileinfo;
    private KeyboardViewWithMiniKeyboard keyboardView;
    /**
     * True only while the extra keyboard is showing after focus; read by the soft keyboard
     * listener and by onBackPressed.
     */
    private boolean lanvaria = false;
    private ProjectActivity activity;
    public SoraEditorFragment() {
        // Required empty public constructor
    }

    public static SoraEditorFragment newInstance(String filename) {
        SoraEditorFragment fragment = new SoraEditorFragment();
        Bundle args = new Bundle();
        if(filename!=null){
            args.putString(TAG_FILENAME, filename);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            curFile = getArguments().getString(TAG_FILENAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_sora_editor, container, false);

        codeEditor = view.findViewById(R.id.editor);
        codeEditor.setEditorLanguage(new JavaLanguage());
        codeEditor.setLigatureEnabled(true);
        codeEditor.setNonPrintablePaintingFlags(CodeEditor.FLAG_DRAW_WHITESPACE_LEADING | CodeEditor.FLAG_DRAW_LINE_SEPARATOR);
        codeEditor.setPinLineNumber(true);
        codeEditor.setWordwrap(true);
        codeEditor.setColorScheme(new SchemeEclipse()); //set color scheme

        fileinfo = view.findViewById(R.id.fileinfo);
        keyboardView = view.findViewById(R.id.keyboard);
        toolbar = view.findViewById(R.id.toolbar);
        charsetText = view.findViewById(R.id.charset);
        // The title stays blank until openFile puts the file name there.
        toolbar.setTitle("");

        // The restored text is set before openFile below, so when curFile is readable its content
        // replaces this text.
        if(savedInstanceState!=null){
            String code = savedInstanceState.getString(TAG_CODE);
            codeEditor.setText(code);
        }

        // Without this call onCreateOptionsMenu is never invoked, and the undo, redo and save
        // items don't appear.
        setHasOptionsMenu(true);

        ((AppCompatActivity) (getActivity())).setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener((v -> {
            //close keyboard
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            //open drawer menu
            activity.openDrawer();
        }));

        // Builds the default key layout and routes its key actions to the editor as the listener.
        KeyboardBuilder builder = new KeyboardBuilder(getContext());
        builder.loadDefault();
        keyboardView.setKeyboard(builder.build());

        keyboardView.setOnKeyboardActionListener(codeEditor);

        codeEditor.setOnFocusChangeListener(editorFocusChangeListener);

        // The system keyboard and the extra one never show together. When the system one hides,
        // the extra one returns only if it was showing before.
        SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                keyboardView.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                if(lanvaria){
                    keyboardView.setVisibility(View.VISIBLE);
                }
            }
        });

        // A file given at start that can't be read leaves no file to save to.
        if(curFile!=null && !openFile(curFile)){
            curFile = null;
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ProjectActivity)context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that only the editor's items remain.
        menu.clear();
        inflater.inflate(R.menu.code_editor, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        try {
            if (id == R.id.undo) {
                codeEditor.undo();
                return true;
            }
            if (id == R.id.redo) {
                codeEditor.redo();
                return true;
            }
            if (id == R.id.save) {
                // With no current file, new File(null) throws NullPointerException, which the
                // catch below turns into the save-error toast.
                File file = new File(curFile);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileWriter truncates the file and writes the whole editor text in the platform
                // default charset.
                FileWriter fw = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bw = new BufferedWriter(fw);
                Content content = codeEditor.getText();
                bw.write(content.toString());
                bw.close();
                // onBackPressed uses canUndo as its unsaved-changes test, so clearing history here
                // marks the file as saved; undo is turned back on for the next edits.
                content.setUndoEnabled(false);//reset UndoManager
                content.setUndoEnabled(true);
                Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();

                // A history entry is saved only for a positive project id, and records the file's
                // absolute path.
                if (activity.getProjectId() > 0) {
                    HistoryStorage storage = new HistoryStorage(activity);
                    storage.save(activity.getProjectId(), file.getAbsolutePath());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if (id == R.id.save) {
                Toast.makeText(getContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
            }
        }
        // Every item is reported as handled, including unknown ids and failed saves; a failed save
        // is shown, other exceptions are only logged.
        return true;
    }

    public boolean openFile(String name){
        // A file that exists but can't be read is not opened: the editor keeps its file and text,
        // so a later save never writes them over the unread file.
        File file = new File(name);
        // A null result means an existing file failed to read; a missing file gives an empty
        // string and is still opened, so saving creates it.
        String content = getFileContent(file);
        if (content == null) {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            return false;
        }
        // curFile changes only after a successful read.
        curFile = name;

        toolbar.setTitle(file.getName());

        // The detected charset is only displayed; reading above uses FileReader with the platform
        // default.
        charsetText.setText(CPDetector.getFileEncode(curFile));

        codeEditor.setText(content);
        return true;
    }

    /**
     * Shows or hides the extra keyboard as the editor gains or loses focus.
     */
    private final View.OnFocusChangeListener editorFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus){
                // The custom keyboard appears 300 ms after focus and sets lanvaria only when it
                // shows.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.extension_keyboard_fadein));
                        lanvaria = true;
                    }
                }, 300);
            }else {
                // Losing focus hides the keyboard at once with a fade-out and clears lanvaria,
                // unlike the delayed show.
                keyboardView.setVisibility(View.GONE);
                keyboardView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.extension_keyboard_fadeout));
                lanvaria = false;
            }
        }
    };

    /**
     * Reads line by line and ends each line with a newline. For example, "a\r\nb" becomes
     * "a\nb\n", so line endings are normalised and a final newline is always present.
     */
    private String getFileContent(File file){
        StringBuffer fileContent = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line=reader.readLine())!=null){
                fileContent.append(line+"\n");
            }
            reader.close();
            return fileContent.toString();
        } catch (IOException e) {
            e.printStackTrace();
            if (file.exists()) {
                return null;
            }
        }finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        // A missing file reads as an empty string; one that fails while it exists gives null.
        return fileContent.toString();
    }

    @Override
    public boolean onBackPressed() {
        // The first back press only closes the extra keyboard while the editor has focus.
        if(lanvaria && codeEditor.hasFocus()){
            keyboardView.setVisibility(View.GONE);
            // resets the editor's shown flag, so the next tap brings the keyboard back
            codeEditor.hideSoftInput();
            codeEditor.clearFocus();

            lanvaria = false;
            return true;
        }

        // Any edit since the last save, or since opening, leaves undo history, which counts here
        // as unsaved.
        if(codeEditor.canUndo()){
            BaseAlertDialog dialog = BaseAlertDialog.newInstance(getString(R.string.confirm), getString(R.string.file_not_saved), 0, getString(R.string.ok), getString(R.string.cancel), null, this);
            dialog.show(getFragmentManager(), TAG_SAVE_NOTICE);
            return true;
        }

        // The task count comes from a shared adapter instance, so transfers started anywhere in
        // the app block leaving.
        if(TransferTaskPoolAdapter.getInstance().getTaskCount() > 0){
            BaseAlertDialog dialog = BaseAlertDialog.newInstance(getString(R.string.confirm), getString(R.string.files_in_progress), 0, getString(R.string.ok), getString(R.string.cancel), null, this);
            dialog.show(getFragmentManager(), TAG_TRANSFER_TASK_NOTICE);
            return true;
        }
        // False lets the host handle back normally.
        return false;
    }

    @Override
    public void onPositiveClicked(View v) {
        FragmentManager manager = getFragmentManager();
        if(manager==null){
            return;
        }
        // The unsaved warning is checked first; OK there finishes the activity without writing the
        // file.
        Fragment fragmentSave = manager.findFragmentByTag(TAG_SAVE_NOTICE);
        if(fragmentSave!=null){
            activity.finish();
        } else {
            Fragment fragmentNotice = manager.findFragmentByTag(TAG_TRANSFER_TASK_NOTICE);
            if (fragmentNotice != null) {
                //cancel current file transfer
                NetworkService netService = NetworkService.getInstance();
                if(netService != null){
                    netService.clearSite();
                }
                activity.finish();
            }
        }
    }

    @Override
    public void onNegativeClicked(View v) {

    }

    @Override
    public void onNeutralClicked(View v) {

    }

    @Override
    public void onItemSelected(int position) {

    }
}
