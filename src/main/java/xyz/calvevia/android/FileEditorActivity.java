/*
 * Edits a text document given as the launching intent's data URI. onCreate titles the screen from
 * the document name, or the URI's last path segment, and loads its bytes as UTF-8 with a 1024 ×
 * 1024 byte limit, showing a template string when nothing is read. The save menu item writes the
 * whole text back through the content resolver and, when that succeeds, closes the activity, while
 * back and the up button both open a confirm dialog handled by separate listener classes.
 */
package xyz.calvevia.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pcsx3.app.R;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import androidx.appcompat.app.ActionBar;
import ui.AppBaseActivity;
import ui.CancelDialogListener;
import ui.DiscardChangesListener;
import ui.SaveChangesListener;

public class FileEditorActivity extends AppBaseActivity {
    public static final int DEFAULT_VALUE = 0;

    public EditText textEditor;
    public Uri documentUri;
    /**
     * Asks before leaving; the three buttons save, discard or dismiss the dialog through their
     * listener objects.
     */
    @Override
    public final void onBackPressed() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setTitle(R.string.dialog_save_changes);
        confirmDialog.setMessage(R.string.file_editor_confim_save);

        confirmDialog.setPositiveButton(R.string.dialog_yes, new SaveChangesListener(this));
        confirmDialog.setNegativeButton(R.string.dialog_no, new DiscardChangesListener(this));
        confirmDialog.setNeutralButton(R.string.dialog_cancel, CancelDialogListener.INSTANCE);
        confirmDialog.create().show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        setContentView(R.layout.activity_file_editor);
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        textEditor = findViewById(R.id.text);
        documentUri = getIntent().getData();
        if (documentUri != null) {
            final String documentName = FileHelper.getDocumentNameFromUri(this, documentUri);
            if (documentName != null) {
                setTitle(documentName);
            } else {
                setTitle(documentUri.getLastPathSegment());
            }

            // 1024 × 1024 = 1048576 bytes; a null result falls back to the empty-file template
            // instead of the file's text.
            byte[] fileContents = FileHelper.readBytesFromUri(this, documentUri, 1024 * 1024); // 1Mb
            if (fileContents != null) {
                textEditor.setText(new String(fileContents, StandardCharsets.UTF_8));
            } else {
                textEditor.setText(R.string.file_editor_empty_file_template);
            }
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_editor, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.save:
                saveFile();
                return true;

            // The up arrow goes through onBackPressed so it shows the same confirm dialog.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Mode "wt" truncates before writing, so the file holds exactly the editor text as UTF-8. A
     * failure is logged and shown as a toast, and the activity stays open with the edits; a
     * successful save sets RESULT_OK and finishes.
     */
    public final void saveFile() {
        try {
            ContentResolver resolver = getContentResolver();
            try (OutputStream output = resolver.openOutputStream(documentUri, "wt")) {
                output.write(textEditor.getText().toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.file_editor_failed_to_save_file, Toast.LENGTH_LONG).show();
            return;
        }
        setResult(Activity.RESULT_OK);
        finish();
    }
}
